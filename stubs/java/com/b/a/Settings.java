// Stand-in for the logging library's settings object, as returned by com.b.a.e.a(tag):
// log level b(c_2), method count b(int), method offset d(int), log tool a(a_2).
package com.b.a;

public final class Settings {

    String tag = "PRETTYLOGGER";
    c_2 level = c_2.FULL;
    int methodCount = 2;
    int methodOffset = 0;
    a_2 tool = new a_2();

    Settings() {
    }

    public Settings b(c_2 logLevel) {
        level = logLevel;
        return this;
    }

    public Settings b(int count) {
        methodCount = count < 0 ? 0 : count;
        return this;
    }

    public Settings d(int offset) {
        methodOffset = offset;
        return this;
    }

    public Settings a(a_2 logTool) {
        tool = logTool;
        return this;
    }

    void log(int priority, Throwable throwable, String message, Object... args) {
        if (level == c_2.NONE) {
            return;
        }
        String text = message == null ? "" : message;
        if (args != null && args.length > 0) {
            try {
                text = String.format(text, args);
            } catch (java.util.IllegalFormatException ignored) {
                // keeps the message as written
            }
        }
        if (throwable != null) {
            text = text + " : " + android.util.Log.getStackTraceString(throwable);
        }
        tool.println(priority, tag, text);
    }
}
