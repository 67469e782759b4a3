package com.fenlalix.braincar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.fenlalix.braincar.utils.CrashHandlerUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 20: the crash handler that MyApplication installs.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /** An uncaught exception on a worker thread is written to files/crash and handed on to the previous handler. */
    @Test
    public void uncaughtExceptionIsRecordedAndPassedOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertSame(CrashHandlerUtils.getInstance(), installed);
        Thread.UncaughtExceptionHandler previous = ReflectionHelpers.getField(installed, "defaultHandler");
        List<Throwable> passedOn = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
        try {
            // As MyApplication.onCreate does, with a handler of the test's in place before it; a second start in
            // the same process must keep that handler, not chain the crash handler to itself.
            CrashHandlerUtils.getInstance().init(app, "YOUR_CRASH_APP_ID");
            CrashHandlerUtils.getInstance().init(app, "YOUR_CRASH_APP_ID");
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, "worker");
            worker.start();
            worker.join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            CrashHandlerUtils.getInstance().init(app, "YOUR_CRASH_APP_ID");
        }
        assertEquals(1, passedOn.size());
        assertEquals("boom", passedOn.get(0).getMessage());
        File[] records = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, records.length);
        String record = new String(Files.readAllBytes(records[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(record, record.contains("YOUR_CRASH_APP_ID") && record.contains("thread: worker")
                && record.contains("java.lang.IllegalStateException: boom"));
    }
}
