/*
 * Static logging facade that prefixes each message with the caller's file, line and method. It
 * writes each message to Android logcat and to the FL file logger under one shared tag. Verbose,
 * debug and info output depend on HiddenMenuData.USE_LOG_ENABLED, while warn and error always
 * print. It also keeps a single start time for measuring elapsed time, forwards messages and
 * exceptions to Firebase Crashlytics, and formats timestamps.
 */
package com.landario.common;

import com.bosphere.filelogger.FL;
import com.landario.hiddenmenu.HiddenMenuData;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Log {
    public static String TAG = "BleLobbyP";

    /**
     * Caller fields are written by captureStackFrame and read right after in printLog. Because
     * printLog is synchronized, one call's values cannot be overwritten by another thread before
     * they are formatted.
     */
    private static String callerFile = "";
    private static String callerMethod = "";
    private static int callerLine = 0;
    /**
     * Only one measurement runs at a time: a second start overwrites the first. An end call with
     * no start returns the whole current epoch time, because this starts at 0.
     */
    private static long startTimeMillis = 0;

    private enum LogLevel {
        VERBOSE,DEBUG,INFO, WARN, ERROR }

    private static void captureStackFrame(int depth) {
        StackTraceElement[] stackTraceElements = (new Throwable()).getStackTrace();
        callerFile = stackTraceElements[depth].getFileName();
	callerMethod=stackTraceElements[depth].getMethodName();
        callerLine = stackTraceElements[depth].getLineNumber();
    }

    private static synchronized void printLog(LogLevel level, String msg) {
        captureCaller();
        String log = "(" + callerFile + ":" +
                callerLine + "), " + callerMethod + "(), " + msg;

        switch (level) {
            case VERBOSE:
                android.util.Log.v(TAG, log);
		FL.v(TAG, log);
                break;
	    case DEBUG:
                android.util.Log.d(TAG, log);
		FL.d(TAG, log);
                break;
            case INFO:
                android.util.Log.i(TAG, log);
		FL.i(TAG, log);
                break;
            case WARN:
                android.util.Log.w(TAG, log);
		FL.w(TAG, log);
                break;
            case ERROR:
                android.util.Log.e(TAG, log);
		FL.e(TAG, log);
                break;
            default:
                break;
        }
    }

    public static void printStackTrace() {
    }

    public static void v(String msg) {
        if (HiddenMenuData.USE_LOG_ENABLED) {
	    printLog(LogLevel.VERBOSE, msg);
	}
    }

    public static void v() {
        // do nothing
    }

    public static void d(String msg) {
        if (HiddenMenuData.USE_LOG_ENABLED) {
            printLog(LogLevel.DEBUG, msg);
        }
    }

    public static void d() {
        if (HiddenMenuData.USE_LOG_ENABLED) {
            printLog(LogLevel.DEBUG, "");
        }
    }

    public static void i(String msg) {
        if (HiddenMenuData.USE_LOG_ENABLED) {
            printLog(LogLevel.INFO, msg);
        }
    }

    public static void i() {
        if (HiddenMenuData.USE_LOG_ENABLED) {
            printLog(LogLevel.INFO, "");
        }
    }

    public static void w(String msg) {
        printLog(LogLevel.WARN, msg);
    }

    public static void w() {
        printLog(LogLevel.WARN, "");
    }

    public static void e(String msg) {
        printLog(LogLevel.ERROR, msg);
    }

    public static void e(Throwable throwable) {
        // The full stack trace text becomes the message, so it is filed as an error with the
        // caller prefix like any other entry.
        printLog(LogLevel.ERROR, android.util.Log.getStackTraceString(throwable));
    }

    public static void e() {
        printLog(LogLevel.ERROR, "");
    }

    private static void captureCaller() {
        // Depth 4 skips captureStackFrame (0), captureCaller (1), printLog (2) and the public
        // level method (3), so frame 4 is the code that called Log. Reaching printLog through any
        // other number of frames would shift this.
        captureStackFrame(4);
    }

    // 실행시간 측정
    public static void startExecutionTimeMeasure() {
        startTimeMillis = System.currentTimeMillis();
    }

    // 시간 측정 종료 후 실행시간 반환
    public static long endExecutionTimeMeasure() {
        long endTimeMillis = System.currentTimeMillis();
        return endTimeMillis - startTimeMillis;
    }

    public static void firebaseLog(String log) {
        FirebaseCrashlytics.getInstance().log(log);
    }

    public static void firebaseRecord(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static String formatTime(long time) {
        // A new formatter is built on each call, so concurrent callers share no SimpleDateFormat
        // state. The weekday and AM/PM marker follow the device's default locale.
        SimpleDateFormat simpleDateFormat =
                new SimpleDateFormat("yy/MM/dd EEE aaa HH:mm:ss.SSS", Locale.getDefault());
        return simpleDateFormat.format(new Date(time));
    }
}
