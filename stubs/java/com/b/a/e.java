// Stand-in for the logging library's facade (com.b.a.e in the app's obfuscated imports):
// init(tag) -> settings, debug a(..), error b(..) and a(Throwable, ..), info c(..).
// Messages are formatted with String.format and written to android.util.Log.
package com.b.a;

public final class e {

    static final Settings SETTINGS = new Settings();

    private e() {
    }

    /** Sets the log tag and returns the settings to chain. */
    public static Settings a(String tag) {
        SETTINGS.tag = tag;
        return SETTINGS;
    }

    /** Debug message. */
    public static void a(String message, Object... args) {
        SETTINGS.log(android.util.Log.DEBUG, null, message, args);
    }

    /** Error message with the exception that caused it. */
    public static void a(Throwable throwable, String message, Object... args) {
        SETTINGS.log(android.util.Log.ERROR, throwable, message, args);
    }

    /** Error message. */
    public static void b(String message, Object... args) {
        SETTINGS.log(android.util.Log.ERROR, null, message, args);
    }

    /** Info message. */
    public static void c(String message, Object... args) {
        SETTINGS.log(android.util.Log.INFO, null, message, args);
    }
}
