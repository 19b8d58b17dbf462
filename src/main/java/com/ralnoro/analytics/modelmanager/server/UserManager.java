/*
 * Reads the signed-in user's identity, signs a configured secure account on to the logon service,
 * and turns metadata-server Person and IdentityGroup objects into name checks and
 * AuthenticationEntry lists. The collaborators (configuration, URL generator, session factory and
 * repository factory) are injected through setters and must be set before the methods that use
 * them are called. Entry lookups go through a private helper that logs on as the secure user,
 * searches the repository, and then puts back the client that was in AuthenticationClientHolder
 * before, so callers keep their own session. A ServiceException from a repository search becomes
 * an empty list rather than an error.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.metadata.remote.IdentityGroup;
import com.ralnoro.services.ServiceException;
import com.ralnoro.services.information.Filter;
import com.ralnoro.services.information.OMIRepositoryInterface;
import com.ralnoro.services.information.metadata.IdentityGroupInterface;
import com.ralnoro.services.information.metadata.IdentityInterface;
import com.ralnoro.services.information.metadata.OMRIdentityGroup;
import com.ralnoro.services.information.metadata.OMRPerson;
import com.ralnoro.services.information.metadata.PersonInterface;
import com.ralnoro.services.information.metadata.RoleInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.client.AuthenticationException;
import com.ralnoro.svcs.authentication.client.AuthenticationServiceInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;
import com.ralnoro.svcs.config.client.UrlGeneratorInterface;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClient;
import com.ralnoro.svcs.security.authentication.client.AuthenticationClientHolder;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserManager {
	private static final String className = Initializer.class.getName();
	private static Logger logger = LogManager.getLogger(className);
	
	private Configuration configuration;
	private AuthenticationServiceInterface authenticationService;
	private UrlGeneratorInterface urlGenerator;
	private UserSessionFactory userSessionFactory;
	private FoundationRepositoryFactory foundationRepositoryFactory;
	
	/**
	 * Logs on with the secure user id and password from the configuration against the logon URL,
	 * then installs the new client in AuthenticationClientHolder in place of the one held there;
	 * if logon throws, the holder is left unchanged.
	 */
	public void login() throws AuthenticationException {
		String user = getConfiguration().getSecureUserId();
		String casUrl = urlGenerator.generateUrl("Logon Manager 9.4", "", "");
		AuthenticationClient authClient = new AuthenticationClient(casUrl);
		authClient.logon(user,
				getConfiguration().getPasswordOfSecureUser());
		AuthenticationClientHolder.set(authClient);
	}

	/**
	 * Builds the same logon URL that login uses, so the two match only while both pass the same
	 * three arguments.
	 */
	public String getCASLogonURL(){
		return urlGenerator.generateUrl("Logon Manager 9.4", "", "");
	}
	
	public String getUserDisplayName() throws ServiceException, RemoteException {
		UserContextInterface userContext = getUserSessionFactory().getLocalUser();
		return userContext.getPerson().getDisplayName();
	}
	
	public String getUserPersonName() throws ServiceException, RemoteException {
		UserContextInterface userContext = getUserSessionFactory().getLocalUser();
		IdentityInterface identity = userContext.getPerson();
		return identity.getName(); 
	}
	
	/**
	 * Unlike the two name getters, any failure reading the person is logged and rethrown
	 * unchecked, so callers need no checked-exception handling.
	 */
	public String getIdentifier() {
		UserContextInterface userContext = getUserSessionFactory().getLocalUser();

		try {
			IdentityInterface identity = userContext.getPerson();
			return identity.getIdentifier();
		} catch (Exception e) {
			logger.error("getIdentifier() failed", e);
			throw new RuntimeException(e);
		}

	}
	
	public List<PersonInterface> getPersons() throws RemoteException, ServiceException {
		return getOMRList("Person");
	}
	
	public List<IdentityGroup> getIdentityGroups() throws RemoteException, ServiceException {
		return getOMRList("IdentityGroup");
	}
	
	/**
	 * Returns the requested names that match no Person or IdentityGroup name, or null when every
	 * name matches, including for an empty input list. Matching is exact and case-sensitive, and
	 * an unknown name listed twice is reported twice. For example, with known names admin and
	 * sales, input [admin, Admin] returns [Admin].
	 */
	public List<String> validateUsers(List names) throws RemoteException {
		// RETURN List for bad names
		// return a null if all ok
		ArrayList<String> rtnVal = new ArrayList<String>();
		
		// Get list of PersonInterface and IdentityGroupInterface objects from Metadata
		List persons = null;
		List identityGroups = null;
		try {
			persons = getPersons();
			identityGroups = getIdentityGroups();
		} catch (ServiceException e) {
			
		}
		// Persons and groups share one set, so a name is accepted if it belongs to either kind.
		TreeSet<String> knownNames = new TreeSet<String>();
		// Iterate through Metadata Persons and IdentityGroups and create sorted treeset
		Iterator iter = persons.iterator();
		OMRPerson person = null;
		while (iter.hasNext()) {
			// The casts assume the repository returns OMRPerson and OMRIdentityGroup instances for
			// these types; any other object raises ClassCastException.
			person = (OMRPerson)iter.next();
			knownNames.add(person.getName());
		}
		
		iter = identityGroups.iterator();
		OMRIdentityGroup identityGroup = null;
		while (iter.hasNext()) {
			identityGroup = (OMRIdentityGroup)iter.next();
			knownNames.add(identityGroup.getName());
		}
		
		
		
		String name = null;
		iter = names.iterator();
		while(iter.hasNext()) {
			name = (String)iter.next();
			if (knownNames.contains(name)) continue;
			rtnVal.add(name);
		}
		// if no names then return null
		if (rtnVal.size() < 1 ) return null;
		// return list
		return rtnVal;
	}
	
	/**
	 * Keeps entries whose type equals the filter type. When the filter name is non-blank, the
	 * account must also contain that name as a substring: name "adm" keeps accounts admin and
	 * sysadm of that type. The untrimmed name is used for matching, so " adm" needs the leading
	 * space.
	 */
	public List<AuthenticationEntry> getAuthenticationEntries(AuthenticationFilter filter) throws RemoteException, ServiceException {
		List<AuthenticationEntry> rtnVal = new ArrayList<AuthenticationEntry>();
		// Each call performs a fresh secure logon and a full search for persons and groups.
		List<AuthenticationEntry> allEntries = getAuthenticationEntries();
		
		if(null != filter.getName() && filter.getName().trim().length() > 0) {
			for(AuthenticationEntry entry : allEntries) {
				if(entry.getType().equals(filter.getType())) {
					if(entry.getAccount().contains(filter.getName()))
						rtnVal.add(entry);
				}
			}
		} else {
			for(AuthenticationEntry entry : allEntries)
				if(entry.getType().equals(filter.getType()))
					rtnVal.add(entry);
		}
		
		return rtnVal;
	}
	
	/**
	 * Needs a non-blank filter name and returns the first entry of the filter type whose account
	 * equals that name exactly, persons before groups, else null. A blank or null name always
	 * gives null.
	 */
	public AuthenticationEntry getAuthenticationEntry(AuthenticationFilter filter) throws RemoteException, ServiceException {
		List<AuthenticationEntry> allEntries = getAuthenticationEntries();
		
		if(null != filter.getName() && filter.getName().trim().length() > 0)
			for(AuthenticationEntry entry : allEntries)
				if(entry.getType().equals(filter.getType()))
					if(entry.getAccount().equals(filter.getName()))
						return entry;
		
		return null;
	}
			
	/**
	 * simple method to get objects from the Metadata Server based upon type;
	 * returns an empty list if the repository cannot be searched
	 */
	@SuppressWarnings("unchecked")
	private List getOMRList(String type) throws RemoteException, ServiceException {

		try {
			OMIRepositoryInterface infoRepo = (OMIRepositoryInterface) 
					getFoundationRepositoryFactory().getFoundationRepository();
			
			Filter filter = new Filter();
			filter.setType(type);
	
			List list = infoRepo.search(filter);
			
			return list;
		} catch (ServiceException e) {
			// A ServiceException from getting the repository or from searching yields an empty
			// list, the same result as a search with no matches; a RemoteException still
			// propagates.
			return new ArrayList<Object>();
		} 
		
	}

	/**
	 * Builds one entry per Person (type User) and one per IdentityGroup (Role or Group), persons
	 * first, each with the name as its account plus the display name. The client held beforehand
	 * is captured, the secure logon runs, and the captured client is restored in finally even if
	 * the search throws. A failed logon is only logged, and the search still runs under the
	 * current client.
	 */
	@SuppressWarnings("unchecked")
	private List<AuthenticationEntry> getAuthenticationEntries() throws RemoteException, ServiceException {
		// log on as the secure user for the lookup, then restore the previous client
		AuthenticationClient authClient = AuthenticationClientHolder.get();
		try {
			login();
		} catch (AuthenticationException ae) {
			logger.error("login failed during fetching authentication entries", ae);
		}
		
		try {
			List<AuthenticationEntry> rtnVal = new ArrayList<AuthenticationEntry>();
		
			List<PersonInterface> personList = getOMRList("Person");
			List<IdentityGroupInterface> groupList = getOMRList("IdentityGroup");
		
			AuthenticationEntry entry;
		
			for(PersonInterface person : personList) {
				entry = new AuthenticationEntry();
				entry.setDisplayName(person.getDisplayName());
				entry.setAccount(person.getName());
				entry.setType(AuthenticationEntry.AuthenticationType.User);
				rtnVal.add(entry);
			}
		
			for(IdentityGroupInterface group : groupList) {
				entry = new AuthenticationEntry();
				entry.setAccount(group.getName());
				entry.setDisplayName(group.getDisplayName());
	
				// A group that implements RoleInterface is typed Role rather than Group.
				if(group instanceof RoleInterface)
					entry.setType(AuthenticationEntry.AuthenticationType.Role);
				else
					entry.setType(AuthenticationEntry.AuthenticationType.Group);
				rtnVal.add(entry);
			}
		
			return rtnVal;
		} finally {
			// Undoes the replacement made by login() so the caller's client is back in the holder.
			AuthenticationClientHolder.set(authClient);
		}
	}

	public AuthenticationServiceInterface getAuthenticationService() {
		return authenticationService;
	}

	public void setAuthenticationService(
			AuthenticationServiceInterface authenticationService) {
		this.authenticationService = authenticationService;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public UrlGeneratorInterface getUrlGenerator() {
		return urlGenerator;
	}

	public void setUrlGenerator(UrlGeneratorInterface urlGenerator) {
		this.urlGenerator = urlGenerator;
	}

	public UserSessionFactory getUserSessionFactory() {
		return userSessionFactory;
	}

	public void setUserSessionFactory(UserSessionFactory userSessionFactory) {
		this.userSessionFactory = userSessionFactory;
	}

	public FoundationRepositoryFactory getFoundationRepositoryFactory() {
		return foundationRepositoryFactory;
	}

	public void setFoundationRepositoryFactory(
			FoundationRepositoryFactory foundationRepositoryFactory) {
		this.foundationRepositoryFactory = foundationRepositoryFactory;
	}
}
