/*
 * Creates threads from the default thread factory. Each thread runs its task through a
 * PriorityRunnable of mode 0, which resets thread priority to the default before the task starts.
 */
package app.executor;

import java.util.Objects;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public final String threadName;
    public final ThreadFactory defaultFactory = Executors.defaultThreadFactory();

    public NamedThreadFactory(String threadName) {
        Objects.requireNonNull(threadName, "Name must not be null");

        this.threadName = threadName;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        PriorityRunnable wrapped = new PriorityRunnable(0, runnable);
        Thread thread = defaultFactory.newThread(wrapped);
        // Every thread gets the same name, since no counter or suffix is appended.
        thread.setName(this.threadName);
        return thread;
    }
}
