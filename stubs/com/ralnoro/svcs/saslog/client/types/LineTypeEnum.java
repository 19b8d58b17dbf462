/* Stand-in for the line types of the code-execution engine's log client. */
package com.ralnoro.svcs.saslog.client.types;

/** The type of one line of the engine's log or listing. */
public enum LineTypeEnum {
    NORMAL, HIGHLIGHTE, TITLE, FOOTNOTE, ERROR, WARNING, NOTE, MESSAGE, BYLINE, SOURCE
}
