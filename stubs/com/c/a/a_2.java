// Stand-in for the crash-reporting kit (Crashlytics, obfuscated as com.c.a.a_2); records nothing.
package com.c.a;

public class a_2 {
    public a_2() {
    }

    public static void a(String key, boolean value) {
    }
}
