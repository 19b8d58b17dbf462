/*
 * Hands out local user contexts for the caller's security context, building each one through a
 * SecurityContextHelper from the four injected services. getLocalUserContext keeps one context per
 * security-context key in a map and reuses it on later calls, while getNewUserContext always
 * builds a fresh one outside the map.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.services.ServiceException;
import com.ralnoro.services.session.SessionServiceInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.services.user.UserServiceInterface;
import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocalUserContextFactory {
	
	private SessionServiceInterface remoteSessionService;
	private SessionServiceInterface localSessionService;
	private UserServiceInterface localUserService;
	private UserContextInterface securedUser;	
	
	/**
	 * Keyed by SecurityContext.getKey(); entries are destroyed only in bulk, when the map is
	 * flushed.
	 */
	private HashMap<String, UserContextInterface> localUserContextMap = new HashMap<String, UserContextInterface>();
	
	private static final String className = RemoteModelManagementImpl.class.getName();
	private static Logger logger = LogManager.getLogger(className);

	public UserContextInterface getLocalUserContext(){
		try {
			SecurityContext securityContext = SecurityContextHolder.getSecurityContext();
			// With no security context there is no key, so null is returned and nothing is cached.
			if( null == securityContext){
				return null;
			}
			String key = securityContext.getKey();
			if(localUserContextMap.get(key) != null)
				return localUserContextMap.get(key);
			
			//drop all cached contexts once the cache grows past 50 entries
			if(localUserContextMap.size()>50){
				for(Map.Entry<String, UserContextInterface> entry : localUserContextMap.entrySet()){
					entry.getValue().destroy();
				}
				localUserContextMap.clear();
			}
			
			SecurityContextHelper securityContextHelper = new SecurityContextHelper(getRemoteSessionService(),getLocalSessionService(),getLocalUserService(),getSecuredUser(), false);
			UserContextInterface rtnVal = securityContextHelper.getLocalUserContext();
			localUserContextMap.put(key, rtnVal);
			return rtnVal;
		} catch (Exception e) {
			logger.error("getLocalUserContext() failed", e);
			// Any failure, including one from the helper, is logged and rethrown unchecked, and
			// the put above is never reached, so a failed build leaves no entry in the map.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * The returned context is not kept in the map, so nothing here destroys it.
	 */
	public UserContextInterface getNewUserContext(){
		try {
			SecurityContextHelper securityContextHelper = new SecurityContextHelper(getRemoteSessionService(),getLocalSessionService(),getLocalUserService(),getSecuredUser(), false);
			return securityContextHelper.getLocalUserContext();
		} catch (ServiceException e) {
			logger.error("getLocalUserContext() failed", e);
			throw new RuntimeException(e);
		}
	}
	
	public SessionServiceInterface getRemoteSessionService() {
		return remoteSessionService;
	}
	
	public void setRemoteSessionService(SessionServiceInterface sessionServiceInterface) {
		this.remoteSessionService = sessionServiceInterface;
	}
	
	public SessionServiceInterface getLocalSessionService() {
		return localSessionService;
	}

	public void setLocalSessionService(SessionServiceInterface sessionServiceInterface) {
		this.localSessionService = sessionServiceInterface;
	}

	public UserServiceInterface getLocalUserService() {
		return localUserService;
	}

	public void setLocalUserService(UserServiceInterface userServiceInterface) {
		this.localUserService = userServiceInterface;
	}

	public UserContextInterface getSecuredUser() {
		return securedUser;
	}

	public void setSecuredUser(UserContextInterface userContextInterface) {
		this.securedUser = userContextInterface;
	}
	
}
