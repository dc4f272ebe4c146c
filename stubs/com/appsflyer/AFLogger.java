/*
 * Stand-in for the AppsFlyer SDK's logger (AppsFlyer Android SDK 6.x): only its log level, which
 * the stand-in SDK takes in setLogLevel.
 */
package com.appsflyer;

public class AFLogger {
    public enum LogLevel {
        VERBOSE
    }
}
