/*
 * Stand-in for the language service of the code-execution engine. Nothing runs: the submitted
 * lines are kept and come back as the log, numbered as the engine echoes its source lines: none
 * after options nosource until options source; the listing is empty.
 */
package com.ralnoro.svcs.workspace.client;

import com.ralnoro.svcs.saslog.client.types.LineTypeEnum;
import com.ralnoro.svcs.workspace.client.types.FlushLinesInputType;
import com.ralnoro.svcs.workspace.client.types.LinesResponseType;
import com.ralnoro.svcs.workspace.client.types.SubmitType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Keeps the submitted lines until they are flushed from the log. */
public class LanguageService implements LanguageServiceInterface {
    private static final Pattern SOURCE_OPTION = Pattern.compile("(?i)\\boptions\\s[^;]*?\\b(no)?source\\b");
    private final List<String> log = new ArrayList<String>();
    private int lineNumber = 0;
    private boolean source = true;

    public synchronized void submit(SubmitType submit) {
        String code = submit.getSourceLine() == null ? "" : submit.getSourceLine();
        for (String line : code.split("\r?\n")) {
            lineNumber++;
            if (source) {
                log.add(String.format("%-10d %s", lineNumber, line));
            }
            Matcher option = SOURCE_OPTION.matcher(line);
            if (option.find()) {
                source = option.group(1) == null;
            }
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
