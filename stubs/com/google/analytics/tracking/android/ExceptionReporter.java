// Stand-in for the Google Analytics v3 crash reporter: reports nowhere and hands the exception on.
package com.google.analytics.tracking.android;

import android.content.Context;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler next;

    public ExceptionReporter(Tracker tracker, GAServiceManager manager,
            Thread.UncaughtExceptionHandler next, Context context) {
        this.next = next;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        if (next != null) {
            next.uncaughtException(thread, error);
        }
    }
}
