/*
 * Starts the program the way a servlet container would, from web.xml, waits for the initializer
 * bean to report itself initialised, and shuts the context down whether or not the checks pass.
 */
package com.ralnoro.analytics.modelmanager.server;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.analytics.modelmanager.TimeTracker;

import java.io.File;
import java.util.EventListener;

import javax.xml.parsers.DocumentBuilderFactory;

import jakarta.servlet.ServletContextEvent;
import jakarta.servlet.ServletContextListener;

import org.apache.logging.log4j.LogManager;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Document;

/** Starts the web application as the servlet container does: the listener and the context file of web.xml, whose thread initialises the program. */
class WebAppStartTest {

    @Test
    void webXmlBuildsTheContext() throws Exception {
        Document webXml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/webapp/WEB-INF/web.xml"));
        // Only the first listener-class and the first param-name and param-value pair of web.xml
        // are read.
        String listenerClass = webXml.getElementsByTagName("listener-class").item(0).getTextContent().trim();
        MockServletContext servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
        servletContext.addInitParameter(
                webXml.getElementsByTagName("param-name").item(0).getTextContent().trim(),
                webXml.getElementsByTagName("param-value").item(0).getTextContent().trim());

        // The listener class is loaded by name and built with its no-argument constructor, as a
        // container would do.
        EventListener listener = (EventListener) Class.forName(listenerClass).getDeclaredConstructor().newInstance();
        ((ServletContextListener) listener).contextInitialized(new ServletContextEvent(servletContext));
        try {
            assertTrue(LogManager.getLogger(TimeTracker.class.getName()).isDebugEnabled(), "the shipped log4j2.xml shows the call times");
            Initializer initializer = ApplicationContextProvider.getAppContext().getBean("initializer", Initializer.class);
            // Polls every 100 ms for up to 600 tries, about 60 seconds, because contextInitialized
            // returns before the initialisation it started has finished.
            for (int i = 0; i < 600 && !initializer.isInitialized(); i++) {
                Thread.sleep(100);
            }
            assertTrue(initializer.isInitialized(), "the listener's thread runs the program's initialisation");
        } finally {
            ((ServletContextListener) listener).contextDestroyed(new ServletContextEvent(servletContext));
        }
    }
}
