package com.ralnoro.analytics.modelmanager.core.types;

/** The kinds of report that a report template makes; a template names its kind in its type. */
public enum ReportType {
    DYNAMIC_LIFT,
    INTERVAL_TARGET_REPOT,
    PD_REPORT,
    USER_DEFINED
}
