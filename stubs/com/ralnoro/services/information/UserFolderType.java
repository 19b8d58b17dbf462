/* Stand-in for the user folder types of the outside information service. */
package com.ralnoro.services.information;

/** The kind of a user's folder: MYFOLDER is the home folder. */
public enum UserFolderType {
    MYFOLDER
}
