/* Stand-in for the flush request of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client.types;

import java.math.BigInteger;

/** How many log or listing lines to take at most. */
public class FlushLinesInputType {
    private BigInteger numLinesRequested;

    public BigInteger getNumLinesRequested() {
        return numLinesRequested;
    }

    public void setNumLinesRequested(BigInteger numLinesRequested) {
        this.numLinesRequested = numLinesRequested;
    }
}
