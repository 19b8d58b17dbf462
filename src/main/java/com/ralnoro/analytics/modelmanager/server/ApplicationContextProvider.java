package com.ralnoro.analytics.modelmanager.server;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Spring calls setApplicationContext when it creates this bean, which publishes the context in a
 * static field. getAppContext returns null before that.
 */
public class ApplicationContextProvider implements ApplicationContextAware {
    
    private static ApplicationContext ctx;

    /**
     * Stores the Spring ApplicationContext for static access.
     */
    public static void setAppContext(ApplicationContext applicationContext){
        ctx = applicationContext;
    }

    /**
     * Get access to the Spring ApplicationContext from everywhere in your Application.
     */
    public static ApplicationContext getAppContext() {
        return ctx;
    }

    @Override
    public void setApplicationContext(ApplicationContext ctx) throws BeansException {
        // Delegates so the static field is set the same way by Spring or by direct calls.
        setAppContext(ctx); 
    }

}
