/*
 * Checked exception whose message is the database string given to its constructor, or no message
 * when built without arguments.
 */
package com.ralnoro.analytics.modelmanager.server;

import java.io.Serializable;

public class UnknownDatabaseExcpetion extends Exception implements Serializable
{
  private static final long serialVersionUID = 41;

  public UnknownDatabaseExcpetion(final String database)
  {
    super(database);
  }

  public UnknownDatabaseExcpetion()
  {
    super();
  }
}
