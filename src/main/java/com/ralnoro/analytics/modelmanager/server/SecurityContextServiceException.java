/*
 * Carries a localized message when the security helper cannot obtain a remote security context or
 * a session context.
 */
package com.ralnoro.analytics.modelmanager.server;

import com.ralnoro.analytics.modelmanager.core.I18nClientShowableServiceException;

public class SecurityContextServiceException
    extends I18nClientShowableServiceException
{
    private static final long serialVersionUID = 310L;

    /** 
     * Constructor to instantiate exception undercode control.
     * @param msg
     */
    public SecurityContextServiceException( String msg )
    {
        super(msg);
    }
}
