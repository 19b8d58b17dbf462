/*
 * Checked exception whose message is the user string given to its constructor, or no message when
 * built without arguments.
 */
package com.ralnoro.analytics.modelmanager.server;

import java.io.Serializable;

public class UserCredentialException extends Exception implements Serializable
{
  private static final long serialVersionUID = 41;

  public UserCredentialException(final String user)
  {
    super(user);
  }

  public UserCredentialException()
  {
    super();
  }
}
