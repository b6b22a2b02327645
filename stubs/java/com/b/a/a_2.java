// Stand-in for the logging library's Android log tool (com.b.a.a_2): writes to android.util.Log.
package com.b.a;

public class a_2 {

    public void println(int priority, String tag, String message) {
        android.util.Log.println(priority, tag, message);
    }
}
