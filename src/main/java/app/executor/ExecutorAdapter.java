/*
 * Adapts a Handler or another Executor to the Executor interface. The no-arg constructor targets
 * the main looper and the Looper constructor targets that looper. Kinds 0 to 2 post the runnable
 * to the Handler, while any other kind wraps it in a PriorityRunnable of mode 1, so its exceptions
 * are logged rather than propagated.
 */
package app.executor;

import android.os.Handler;
import android.os.Looper;


import java.util.concurrent.Executor;

public final class ExecutorAdapter implements Executor {
    // 0: looper handler, 1: main looper handler, 2: plain Handler, otherwise a wrapped Executor
    public final int kind;

    public final Object target;

    public ExecutorAdapter() {
        this.kind = 1;
        this.target = new Handler(Looper.getMainLooper());
    }

    public ExecutorAdapter(Looper looper) {
        this.kind = 0;
        this.target = new Handler(looper);
    }

    /**
     * The target must match the kind: a Handler for 0 to 2, an Executor otherwise, or execute
     * throws ClassCastException.
     */
    public ExecutorAdapter(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            case 0:
                ((Handler) this.target).post(runnable);
                break;
            case 1:
                ((Handler) this.target).post(runnable);
                break;
            case 2:
                ((Handler) this.target).post(runnable);
                break;
            default:
                PriorityRunnable wrapped = new PriorityRunnable(1, runnable);
                ((Executor) this.target).execute(wrapped);
                break;
        }
    }
}
