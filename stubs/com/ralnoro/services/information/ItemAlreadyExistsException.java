/* Stand-in for the exception of the outside information service for a name already taken in a folder. */
package com.ralnoro.services.information;

import com.ralnoro.services.ServiceException;

/** A folder already holds an item of that name and type. */
public class ItemAlreadyExistsException extends ServiceException {
    private static final long serialVersionUID = 1L;

    public ItemAlreadyExistsException(String message) {
        super(message);
    }
}
