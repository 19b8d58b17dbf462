/*
 * Wraps an intercepted method call and times it with the wall clock. It logs the elapsed
 * milliseconds at debug level, with the target's class and method name, then returns the call's
 * result unchanged.
 */
package com.ralnoro.analytics.modelmanager;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeTracker implements MethodInterceptor {

  private static Logger logger = LogManager.getLogger(TimeTracker.class.getName());

  @Override
  public Object invoke(MethodInvocation invocation) throws Throwable {
    long start = System.currentTimeMillis();
    // If the call throws, the exception passes straight through and no time is logged.
    Object output = invocation.proceed();
    long elapsedTime = System.currentTimeMillis() - start;
    logger.debug("Method " + invocation.getThis().getClass().getName() 
        + "." + invocation.getMethod().getName() 
        + " execution time: " + elapsedTime + " milliseconds.");
    return output;
  }
}
