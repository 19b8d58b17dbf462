package com.ralnoro.analytics.modelmanager.core.types;

/** Whether a scoring task is a test run or scores production data. */
public enum ScoringTaskType {
    TEST,
    PRODUCTION
}
