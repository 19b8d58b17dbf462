/*
 * Opens a local session for a user, keeps it locked, records who the user is, and answers
 * role-based capability checks. Either constructor validates its arguments and then obtains a
 * local user context. The first copies the user context of a remote session, found through the
 * current security context, into the local user service. The second takes a local user context
 * directly. The helper then opens a new local session for that user, locks it under LOCK_NAME, and
 * saves the person name, principal and domain. The lock stays held until destroy releases it
 * together with the session.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.ApplicationInfo;
import com.ralnoro.analytics.modelmanager.util.ResourceBundleHandler;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.security.ApplicationAuthorization;
import com.ralnoro.services.session.LockingException;
import com.ralnoro.services.session.SessionContextInterface;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.SimpleUserIdentity;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserIdentityInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.rmi.RemoteException;
import java.util.List;

public class SecurityContextHelper
{

    /**
     * Caller's user context; the first constructor sends it to the remote session service to look
     * up the session that matches the security context key.
     */
    private UserContextInterface            _secureUser;
    /**
     * When false, hasCapability allows every action without ever loading the action list.
     */
    private boolean                         _isRoleBasedSecurityEnabled;
    private SessionContextInterface         _localSessionContext;
    /**
     * Authorized actions for this application's name and version, loaded lazily by hasCapability
     * under the instance monitor and null until then or after a failed load.
     */
    private java.util.List<ApplicationAuthorization> _actions;
    /**
     * Token returned when the local session was locked; destroy needs it to unlock and clears it
     * afterwards.
     */
    private Object                          _localSessionContextLock;
    private static final String             LOCK_NAME = "WIP-JES-LOCK";
    private static final String className = SecurityContextHelper.class.getName();
    /**
     * The bundle name is this class's package plus ".Resources", giving
     * "com.ralnoro.analytics.modelmanager.server.Resources".
     */
    private static final String resourceBundleName = className.substring( 0, className.lastIndexOf( "." ) ) + ".Resources";
    /**
     * the identity of the person for user
     */
    private String _personIdentity;
    /**
    * the identity is the userPrincipal of the user (which is the key username)
    */
    private String _userPrincipal;
    /**
     * the identity is the domain of the user 
     */
    private String _userDomain;
    
    
    /**
     * Builds the local user context from the remote session that belongs to the security context
     * held by SecurityContextHolder.
     */
    public SecurityContextHelper( SessionServiceInterface remoteSessionService,
                                  SessionServiceInterface localSessionService,
                                  UserServiceInterface localUserService,
                                  UserContextInterface secureUser,
                                  boolean isRoleBasedSecurityEnabled )
        throws ServiceException
    {
        //validate if input value is not null
        if (remoteSessionService == null)
        {
        	throw new IllegalArgumentException(ResourceBundleHandler.getRBString("SecurityContextHelper.remoteSessionService.null.txt", resourceBundleName));
        }        
        if (localSessionService == null)
        {
        	throw new IllegalArgumentException(ResourceBundleHandler.getRBString("SecurityContextHelper.localSessionService.null.txt", resourceBundleName));
        }            
        if (localUserService == null)
        {
        	throw new IllegalArgumentException(ResourceBundleHandler.getRBString("SecurityContextHelper.localUserService.null.txt", resourceBundleName));
        }           
        if (secureUser == null)
        {
        	throw new IllegalArgumentException(ResourceBundleHandler.getRBString("SecurityContextHelper.secureUser.null.txt", resourceBundleName));
        }            
    	
        // Assigned before createUserContext because that lookup passes _secureUser to the remote
        // session service; assigning it afterwards would send null.
        _secureUser = secureUser; 
        UserContextInterface localUserContext = createUserContext(remoteSessionService, localUserService);
        // If opening or locking the local session fails, initSessionContext has already destroyed
        // it and thrown, so saveIdentity never runs on a half-built helper.
        initSessionContext(localSessionService, localUserContext);
        saveIdentity(localUserContext);        
        _isRoleBasedSecurityEnabled = isRoleBasedSecurityEnabled;
    }


    /**
     * Uses an existing local user context instead of copying one from a remote session, so no
     * security context or remote session service is involved.
     */
    public SecurityContextHelper( UserContextInterface localUserContext,
                                  SessionServiceInterface localSessionService,
                                  UserContextInterface secureUser,
                                  boolean isRoleBasedSecurityEnabled )
        throws ServiceException
    {
        //validate if input value is not null
        if (localUserContext == null)
        {
        	throw new IllegalArgumentException(ResourceBundleHandler.getRBString("SecurityContextHelper.localUserContext.null.txt", resourceBundleName));
        }        
        if (localSessionService == null)
        {
        	throw new IllegalArgumentException(ResourceBundleHandler.getRBString("SecurityContextHelper.localSessionService.null.txt", resourceBundleName));
        }                    
        if (secureUser == null)
        {
        	throw new IllegalArgumentException(ResourceBundleHandler.getRBString("SecurityContextHelper.secureUser.null.txt", resourceBundleName));
        }            
    	
        initSessionContext(localSessionService, localUserContext);
        saveIdentity(localUserContext);        
        // Assigning this after the session work is harmless here, since neither initSessionContext
        // nor saveIdentity reads _secureUser.
        _secureUser = secureUser;
        _isRoleBasedSecurityEnabled = isRoleBasedSecurityEnabled;
    }

    
    /**
     * Fetches the remote session keyed by the security context's key, serializes its user context
     * with toByteArray, and rebuilds it through the local user service, giving a local copy of the
     * same user.
     */
    private UserContextInterface createUserContext(SessionServiceInterface remoteSessionService, 
                                                   UserServiceInterface localUserService)
        throws ServiceException
    {
        UserContextInterface localUserContext = null;
        // A missing security context fails with SecurityContextServiceException before any remote
        // call is made.
        SecurityContext remoteSecurityContext = SecurityContextHolder.getSecurityContext(); 
        if (remoteSecurityContext == null)
        {
        	throw new SecurityContextServiceException(ResourceBundleHandler.getRBString("SecurityContextHelper.remoteSecurityContext.null.txt", resourceBundleName));
        }                    
        
        UserContextInterface remoteUserContext = null;
        // RemoteException and ServiceException from the lookup or the copy are captured here and
        // rethrown below as a single ServiceException wrapping the cause.
        Exception ex = null;
        
        try
        {
            SessionContextInterface remoteSessionContext = remoteSessionService.getSessionContext(_secureUser, 
                                                                                                  remoteSecurityContext.getKey());
            if (remoteSessionContext == null)
            {
            	throw new SecurityContextServiceException(ResourceBundleHandler.getRBString("SecurityContextHelper.remoteSecurityContext.obtain.failed.txt", resourceBundleName));
            }                               
            remoteUserContext = remoteSessionContext.getUserContext();
            localUserContext = localUserService.fromByteArray(remoteUserContext.toByteArray());
        }
        catch (RemoteException e)
        {
            ex = e;
        }
        catch (ServiceException e)
        {
            ex = e;
        }
        if (ex != null)
        {
            throw new ServiceException(ex);
        }
        
        return localUserContext;
    }
    

    /**
     * Opens a new local session for the given user and locks it under LOCK_NAME, storing both the
     * session and the lock token in fields so that destroy can release them.
     */
    private void initSessionContext(SessionServiceInterface localSessionService, UserContextInterface localUserContext)
        throws ServiceException
    {
        Exception ex = null;
        try
        {
            _localSessionContext = localSessionService.newSessionContext(localUserContext);
            if (_localSessionContext == null)
            {
            	throw new SecurityContextServiceException(ResourceBundleHandler.getRBString("SecurityContextHelper.localSessionContext.obtain.failed.txt", resourceBundleName));
            }
            // The lock is taken only after the null check, so a stored lock token always belongs
            // to a non-null session.
            _localSessionContextLock = _localSessionContext.lock(LOCK_NAME);
        }
        catch (ServiceException e)
        {
            ex = e;
        }
        catch (RemoteException e)
        {
            ex = e;
        }
        
        if (ex != null)
        {
            // the session made before a failed lock is not handed out, so it is destroyed here
            destroy();
            throw new ServiceException(ex);
        }
    }

    /**
     * This method saves identity related information for use later.
     *
     * @param localUserContext the UserContextInterface
     */
    private void saveIdentity(UserContextInterface localUserContext)
    {
        try {        
	        // The person record is optional; when getPerson returns null, _personIdentity stays
	        // null.
	        IdentityInterface identity = localUserContext.getPerson();
	        if (identity != null) {
	            _personIdentity = identity.getName();
	        }
	        List<UserIdentityInterface> identities = localUserContext.getIdentities(); 
	        // Only the first SimpleUserIdentity supplies the principal and domain. For identities
	        // [other, simple A, simple B], A's values are kept, and with no SimpleUserIdentity
	        // both stay null.
	        for (UserIdentityInterface userIdentity : identities) {
	            // find the first SimpleUserIdentity
	            if (userIdentity instanceof SimpleUserIdentity) {
	                _userPrincipal = (String) userIdentity.getPrincipal();
	                _userDomain = userIdentity.getDomain();
	                break;
	            }
	        }
        }
        /* swallow this exception, treat the failure to get identity info
         * as non-fatal
         */
        catch (RemoteException e) {
        }
    }


    /**
     * Unlocks first, then destroys the session in a finally block, so the session is destroyed
     * even when unlocking throws. Remote and locking errors are printed rather than thrown.
     * Clearing the session field makes any later call do nothing.
     */
    public void destroy()
    {
        if (_localSessionContext != null)
        {
            try
            {
                try
                {
                    if (_localSessionContextLock != null)
                    {
                        _localSessionContext.unlock(_localSessionContextLock);
                        _localSessionContextLock = null;
                    }
                }
                finally
                {
                    _localSessionContext.destroy();
                }
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (LockingException e)
            {
                e.printStackTrace();
            }
            _localSessionContext = null;
        }
    }


    /**
     * Returns null once destroy has run or before initSessionContext has stored a session.
     */
    public SessionContextInterface getLocalSessionContext()
    {
        return _localSessionContext;
    }

    
    /**
     * Asks the local session for its user context on every call and returns null after destroy; a
     * RemoteException is wrapped in ServiceException.
     */
    public UserContextInterface getLocalUserContext()
        throws ServiceException
    {
        UserContextInterface userContext = null;
        if (_localSessionContext != null)
        {
            try
            {
                userContext = _localSessionContext.getUserContext();
            }
            catch (RemoteException e)
            {
                throw new ServiceException(e);
            }
        }
        return userContext;
    }

    
    /**
     * With role-based security off, every action is allowed. Otherwise the action list is fetched
     * once and cached, and the action is allowed only if some entry's identifier equals it
     * exactly. For cached identifiers [a, b], "b" gives true and "c" gives false.
     */
    public boolean hasCapability(String action)
        throws ServiceException
    {
        boolean hasCapability = true;
        if (_isRoleBasedSecurityEnabled)
        {
            hasCapability = false;
            // Synchronizing on the helper lets concurrent first calls load the action list only
            // once; a failed load leaves _actions null, so the next call tries again.
            synchronized (this)
            {
                if (_actions == null)
                {
                    UserContextInterface localUserContext = getLocalUserContext();
                    Exception ex = null;
                    try
                    {
                        // Actions are requested under the application name and version joined by
                        // one space.
                        _actions = localUserContext.getActions(ApplicationInfo.NAME + " " + ApplicationInfo.VERSION );
                    }
                    catch(java.rmi.RemoteException e)
                    {
                        ex = e;
                    }
                    catch (ServiceException e)
                    {
                        ex = e;
                    }
            
                    if (ex != null)
                    {
                        throw new ServiceException(ex);
                    }
                }
            }
            for (ApplicationAuthorization applicationAction : _actions)
            {
                if (applicationAction.getActionIdentifier().equals(action))
                {
                    hasCapability = true;
                    break;
                }
            }
        }
        return hasCapability;
    }
    
    //getters for saved identity information
    
    public String getPersonIdentity() {
        // Null if the user had no person record, or if saveIdentity caught a RemoteException
        // before reading it.
        return _personIdentity;
    }
    
    public String getUserPrincipal() {
        // Taken from the first SimpleUserIdentity; null when the user had none.
        return _userPrincipal;
    }
    
    public String getUserDomain() {
        return _userDomain;
    }
}
