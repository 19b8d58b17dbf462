/* Stand-in for the services framework's context loader listener: Spring's own one. */
package com.ralnoro.svcs.springframework.servlet;

/** Builds the web application's Spring context from the context file that web.xml names. */
public class ContextLoaderListener extends org.springframework.web.context.ContextLoaderListener {
}
