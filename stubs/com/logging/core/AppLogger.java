// Stand-in for the debug logger the app was built with (shipped obfuscated, e.g. com.c.a.a_2),
// which is not on Maven Central. Writes to Logcat, tagged with the calling class and method.
package com.logging.core;

import android.util.Log;

import java.util.Arrays;

public class AppLogger {

    /**
     * Logs that the calling method was reached.
     */
    public static void log() {
        StackTraceElement caller = caller();
        Log.d(tag(caller), where(caller));
    }

    /**
     * Logs the message (String.valueOf) with the calling method.
     */
    public static void log(Object message) {
        StackTraceElement caller = caller();
        Log.d(tag(caller), where(caller) + ": " + message);
    }

    /**
     * Logs the calling method with the stack trace that led to it.
     */
    public static void trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        Throwable trace = new Throwable("trace");
        trace.setStackTrace(Arrays.copyOfRange(stack, 1, stack.length));
        Log.d(tag(stack[1]), where(stack[1]), trace);
    }

    /**
     * The frame of the method that called log; [0] is this method, [1] the log method.
     */
    private static StackTraceElement caller() {
        return new Throwable().getStackTrace()[2];
    }

    private static String tag(StackTraceElement caller) {
        String className = caller.getClassName();
        return className.substring(className.lastIndexOf('.') + 1);
    }

    private static String where(StackTraceElement caller) {
        return caller.getMethodName() + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
    }
}
