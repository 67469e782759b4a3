/*
 * Forwards download task callbacks (start, progress, completion and failure) from the Aria
 * scheduler to the matching methods on one MainActivity. The failure's exception is not passed on.
 */
package com.fenlalix.braincar;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class MainActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
    private MainActivity activity;

    @Override
    public void onTaskStart(DownloadTask t) {
        activity.taskStart(t);
    }

    @Override
    public void onTaskComplete(DownloadTask t) {
        activity.taskComplete(t);
    }

    @Override
    public void onTaskRunning(DownloadTask t) {
        activity.running(t);
    }

    @Override
    public void onTaskFail(DownloadTask t, Exception e) {
        activity.onTaskFail(t);
    }

    @Override
    public void setListener(Object o) {
        // Every forwarder dereferences this field, so it must be set before any callback arrives;
        // passing a non-MainActivity object throws ClassCastException.
        activity = (MainActivity) o;
    }
}
