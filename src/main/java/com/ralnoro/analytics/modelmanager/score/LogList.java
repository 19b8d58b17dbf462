/*
 * Wraps a session log either as raw text or as parallel arrays of lines and their line types taken
 * from a LinesResponseType. getLogText builds plain text from the lines on first use, and
 * containsErrors and containsWarnings scan the line types. toString renders each line with a
 * one-letter type tag through getLineWithAttribute. The two arrays are paired by index, so line i
 * is described by type i.
 */
package com.ralnoro.analytics.modelmanager.score;

import com.ralnoro.svcs.saslog.client.types.LineTypeEnum;
import com.ralnoro.svcs.workspace.client.types.LinesResponseType;

import java.io.Serializable;
import java.util.List;

public class LogList implements Serializable
{
    static final long serialVersionUID = 3L;
    /**
     * Lines and their types are paired by position, and both arrays are empty for the two
     * text-based constructors.
     */
    private String[] m_strings;
    private LineTypeEnum[] m_lineTypesEnums;
    private String logText;

    // ------------------------- Constructors

    public LogList()
    {
        m_strings = new String[0];
        m_lineTypesEnums = new LineTypeEnum[0];
        logText = "";
    }

    public LogList( String log )
    {
        m_strings = new String[0];
        m_lineTypesEnums = new LineTypeEnum[0];
        // The lines stay empty here, so toString returns this text as given.
        logText = log;
    }

    public LogList( LinesResponseType linesResponse )
    {
        // logText is left empty so that getLogText assembles the text from the lines on its first
        // call.
        logText = "";
        linesResponse.getCarriageControls().getCarriageControl();
        List<LineTypeEnum> lineTypes = linesResponse.getLineTypes().getLineType();
        // Both lists are copied to arrays in response order, which keeps line and type positions
        // aligned.
        m_lineTypesEnums = lineTypes.toArray(new LineTypeEnum[lineTypes.size()]);

        List<String> lines = linesResponse.getLines().getLogLine();
        m_strings = lines.toArray(new String[lines.size()]);
    }

    // --------------------------- Methods and Functions

    public String[] getLogLines()
    {
        return m_strings;
    }

    public String getLogText()
    {
        // The lines are joined once, each followed by a newline, and the result is cached; for
        // lines "a" and "b" this gives "a\nb\n".
        if (logText == "") {
            StringBuffer sb = new StringBuffer();
            for (String str : m_strings){
                sb.append(str).append('\n');
            }
            logText = sb.toString();
        }
        return logText;
    }

    public boolean containsErrors()
    {
        boolean sasErrors = false;
        // With no line types the method returns false without looking at the line text.
        if (m_lineTypesEnums.length < 1)
            return sasErrors;

        for (LineTypeEnum aLineType : m_lineTypesEnums) {
            if (aLineType == LineTypeEnum.ERROR) {
                sasErrors = true;
                break;
            }
        }
        
        if (m_strings.length < 1)
            return sasErrors;

        // A line starting with EP_PUBERR= also counts as an error, even when no line is typed
        // ERROR.
        for (String logContent : m_strings) {
        	if (logContent.startsWith("EP_PUBERR="))
        		return true;
        }
        
        return sasErrors;
    }

    public boolean containsWarnings()
    {
    	boolean sasWarnings = false;
        // Only line types are checked; the text of the lines is not searched for warnings.
        if (m_lineTypesEnums.length < 1)
            return sasWarnings;

        for (LineTypeEnum aLineType : m_lineTypesEnums) {
            if (aLineType == LineTypeEnum.WARNING) {
                sasWarnings = true;
                break;
            }
        }
        
        return sasWarnings;
    }

    /**
     * Each line is prefixed with its type letter. With no line types, every line is tagged NORMAL.
     * With no lines, the plain log text is returned.
     */
    public String toString()
    {
        String text = logText;

        // When lines are present, the tagged rendering replaces logText; for line "x" of type
        // ERROR the output is " ex" followed by a newline.
        if (m_strings.length > 0)
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i<m_strings.length; i++){
                LineTypeEnum type = LineTypeEnum.NORMAL;
                if (m_lineTypesEnums.length > 0){
                    // Types are read by the same index as the lines, so type i tags line i.
                    type = m_lineTypesEnums[i];
                }
                sb.append(getLineWithAttribute(type, m_strings[i])).append('\n');
            }
            text = sb.toString();
        }

        return text;
    }

    public static String getLineWithAttribute(LineTypeEnum type, String line)
    {
        StringBuffer sb = new StringBuffer();
        // Every rendered line starts with a space and one tag letter, then the line text.
        sb.append(' ');
        switch (type) {
            case HIGHLIGHTE:
                sb.append('h');
                break;
            case TITLE:
                sb.append('t');
                break;
            case FOOTNOTE:
                sb.append('f');
                break;
            case ERROR:
                sb.append('e');
                break;
            case WARNING:
                sb.append('w');
                break;
            case NOTE:
                sb.append('n');
                break;
            case MESSAGE:
                sb.append('m');
                break;
            case BYLINE:
                sb.append('b');
                break;
            case SOURCE:
                sb.append('s');
                break;
            // Types that have no case of their own, NORMAL among them, get the letter d.
            default:
                sb.append('d');
                break;
        }
        sb.append(line);
        return sb.toString();
    }
}
