/* Stand-in for the locking failure of the outside session service. */
package com.ralnoro.services.session;

import com.ralnoro.services.ServiceException;

/** A session lock could not be taken or released. */
public class LockingException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public LockingException(String message) {
        super(message);
    }
}
