package com.netease.mcount;

/**
 * Log levels of the config's log_level. The order is the severity order: DISABLED first and the
 * most verbose last, since a level is enabled when the configured ordinal is at least its own.
 */
public enum LogLevel {
    /**
     * Adding or moving a constant shifts the ordinals. With WARNING (3) configured, INFO (4) is
     * off.
     */
    DISABLED,
    FATAL,
    ERROR,
    WARNING,
    INFO
}
