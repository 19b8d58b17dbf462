/*
 * Looks up the foundation repository of the current local user through the injected
 * UserSessionFactory, returning null instead of throwing when no user context exists or the lookup
 * fails.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.services.information.RepositoryInterface;
import com.ralnoro.services.user.UserContextInterface;
import com.ralnoro.svcs.authentication.helper.UserSessionFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class attempt to get an object to the repository.
 */
public class FoundationRepositoryFactory {
    private final static String className = FoundationRepositoryFactory.class.getName();
    private static Logger       logger    = LogManager.getLogger(className);


    /**
     * Must be injected before getFoundationRepository is called; a null factory raises inside the
     * try and ends as a logged null result.
     */
    private UserSessionFactory userSessionFactory;

    public RepositoryInterface getFoundationRepository()
    {
        RepositoryInterface repo = null;

        try {
            UserContextInterface userContext = getUserSessionFactory().getLocalUser();

            // No local user means no repository: null is returned without logging, while a thrown
            // exception is logged as a warning and also yields null.
            if ( userContext == null )
                return repo;

            repo = userContext.getAuthServer().getFoundationRepository();
        } catch (Exception e) {
            logger.warn("getFoundationRepository() failed", e);
        }
        return repo;
    }
     
    public  UserSessionFactory getUserSessionFactory()
    {
        return userSessionFactory;
    }

    public  void setUserSessionFactory(UserSessionFactory userSessionFactory)
    {
        this.userSessionFactory = userSessionFactory;
    }

}
