/*
 * Runs a wrapped task in one of two modes. Mode 0 first sets the thread priority to 0, the
 * default, and lets exceptions escape. Any other mode catches Exception and logs it under the tag
 * Executor.
 */
package app.executor;

import android.util.Log;

public final class PriorityRunnable implements Runnable {
    public final int mode;

    public final Runnable task;

    public PriorityRunnable(int mode, Runnable task) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                android.os.Process.setThreadPriority(0);

                this.task.run();
                break;
            default:
                try {
                    this.task.run();
                } catch (Exception exception) {
                    Log.e("Executor", "Background execution failure.", exception);
                }
                break;
        }
    }
}
