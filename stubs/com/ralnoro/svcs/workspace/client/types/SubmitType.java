/* Stand-in for the submit request of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client.types;

/** The code to submit to a language service. */
public class SubmitType {
    private String sourceLine;

    public String getSourceLine() {
        return sourceLine;
    }

    public void setSourceLine(String sourceLine) {
        this.sourceLine = sourceLine;
    }
}
