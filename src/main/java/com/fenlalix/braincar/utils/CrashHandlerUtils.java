package com.fenlalix.braincar.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Catches uncaught exceptions: each crash is logged and written with its stack trace to
 * files/crash/crash_<time>.txt, then handed on to the handler that was the default before init.
 */
public class CrashHandlerUtils implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandlerUtils";
    private static CrashHandlerUtils instance;

    private Context context;
    private String appId;
    private Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandlerUtils() {
    }

    public static synchronized CrashHandlerUtils getInstance() {
        if (instance == null) {
            instance = new CrashHandlerUtils();
        }
        return instance;
    }

    /**
     * Installs this handler as the default one. appId names the app in each crash record. A second
     * init (a new Application in the same process, as in tests) keeps the handler found first, so
     * this one never becomes its own successor.
     */
    public void init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace));
        String time = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.US).format(new Date());
        Log.e(TAG, "uncaught exception in thread " + thread.getName() + "\n" + stackTrace);
        File dir = new File(context.getFilesDir(), "crash");
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "crash_" + time + ".txt"))) {
            writer.write("appId: " + appId + "\ntime: " + time + "\nthread: " + thread.getName() + "\n\n");
            writer.write(stackTrace.toString());
        } catch (Exception e) {
            Log.e(TAG, "crash record not written", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
