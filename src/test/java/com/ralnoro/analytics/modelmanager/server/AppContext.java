package com.ralnoro.analytics.modelmanager.server;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/** The application context of the web application, built once for the tests. */
public final class AppContext {
    private static ApplicationContext context;

    private AppContext() {
    }

    public static synchronized <T> T bean(String name, Class<T> type) {
        if (context == null) {
            context = new FileSystemXmlApplicationContext("file:src/main/webapp/WEB-INF/applicationContext.xml");
        }
        return context.getBean(name, type);
    }
}
