// Stand-in for the crash-reporting kit (Crashlytics); records nothing.
package com.crashlytics.android;

public class Crashlytics {
    public Crashlytics() {
    }

    /**
     * Does nothing here; Crashlytics attaches the key and value to later crash reports.
     */
    public static void setBool(String key, boolean value) {
    }
}
