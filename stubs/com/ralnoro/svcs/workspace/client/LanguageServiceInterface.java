/* Stand-in for the language service of the code-execution workspace client. */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.workspace.client.types.FlushLinesInputType;
import com.ralnoro.svcs.workspace.client.types.LinesResponseType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

/** Takes code and hands back the log and listing lines of the session. */
public interface LanguageServiceInterface {
    void submit(SubmitType submit);

    LinesResponseType flushLogLines(FlushLinesInputType request);

    LinesResponseType flushListLines(FlushLinesInputType request);

    void reset();

    void destroy();
}
