package com.crashlytics.android;

/**
 * Stand-in for the crash-report kit that MainApplication starts. It reports nothing.
 */
public class Crashlytics {
}
