/*
 * Stand-in for the language service of the code-execution engine. Nothing runs: the submitted
 * lines are kept and come back as the log, numbered as the engine echoes its source lines; the
 * listing is empty.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.saslog.client.types.LineTypeEnum;
import com.ralnoro.svcs.workspace.client.types.FlushLinesInputType;
import com.ralnoro.svcs.workspace.client.types.LinesResponseType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/** Keeps the submitted lines until they are flushed from the log. */
public class LanguageService implements LanguageServiceInterface {
    private final List<String> log = new ArrayList<String>();
    private int lineNumber = 0;

    public synchronized void submit(SubmitType submit) {
        String code = submit.getSourceLine() == null ? "" : submit.getSourceLine();
        for (String line : code.split("\r?\n")) {
            log.add(String.format("%-10d %s", ++lineNumber, line));
        }
    }

    public synchronized LinesResponseType flushLogLines(FlushLinesInputType request) {
        int count = request.getNumLinesRequested().min(BigInteger.valueOf(log.size())).intValue();
        List<String> taken = log.subList(0, count);
        LinesResponseType response = new LinesResponseType();
        for (String line : taken) {
            response.getLines().getLogLine().add(line);
            response.getLineTypes().getLineType().add(LineTypeEnum.SOURCE);
        }
        taken.clear();
        return response;
    }

    public LinesResponseType flushListLines(FlushLinesInputType request) {
        return new LinesResponseType();
    }

    public synchronized void reset() {
        log.clear();
    }

    public synchronized void destroy() {
        log.clear();
    }
}
