/*
 * Starts the Spring web context through the parent listener, then runs the initializer bean on a
 * separate thread so that context start-up returns without waiting for it.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.svcs.springframework.servlet.ContextLoaderListener;

import jakarta.servlet.ServletContextEvent;

import org.apache.logging.log4j.LogManager;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class ModelManagerContextLoaderListener extends ContextLoaderListener {
	private RemoteModelManagementImpl remoteModelManagement;
	
	public void setRemoteModelManagement(RemoteModelManagementImpl remoteModelManagement) {
		this.remoteModelManagement = remoteModelManagement;
	}

	@Override
	public void contextInitialized(final ServletContextEvent event) {
		super.contextInitialized(event);
		// getRequiredWebApplicationContext throws if no context is registered, and that exception,
		// like any from init, surfaces only on this thread, not in contextInitialized.
		Thread initializerThread = new Thread(new Runnable(){
			@Override
			public void run() {
				WebApplicationContextUtils.getRequiredWebApplicationContext(event.getServletContext())
					.getBean("initializer", Initializer.class).init();
				LogManager.getLogger(Initializer.class).info("Initializer finished");
			}
		});
		initializerThread.start();		
	}
	
	@Override
	public void contextDestroyed(ServletContextEvent event) {
		super.contextDestroyed(event);
	}
}
