/* Stand-in for the job scheduling service's list-of-strings type (lines of a job's log or listing). */
package com.ralnoro.modelmanager.ws.client.job.types;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StringList implements Serializable {
    private static final long serialVersionUID = 1L;
    private final List<String> item = new ArrayList<String>();

    public List<String> getItem() {
        return item;
    }
}
