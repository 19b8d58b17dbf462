/* Stand-in for the data service events profile of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client.types;

/** Which data events the caller listens for; the stand-in sends none. */
public class DataServiceEventsProfileType {
    public void setListeningForDataEvents(boolean listening) {
    }

    public void setListeningForDataMemberEvents(boolean listening) {
    }
}
