/*
 * Runs submitted callables in a thread pool whose work queue is a PriorityBlockingQueue.
 * newTaskFor wraps each callable in a task that carries its Priority and a submission number from
 * a shared counter, and the queue orders waiting tasks by comparing these. Only tasks that wait in
 * the queue are ordered this way. A task handed straight to a newly created thread runs at once.
 */
package com.selvalio.common.concurrent.priorityexecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Thread pool for {@link PrioritizedCallable}s: queued tasks run highest priority first (the
 * smallest {@link Priority}), and tasks of equal priority in the order they were submitted.
 */
public class PrioritizedThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Shared by all submitting threads; getAndIncrement gives each task a distinct, rising number
     * that starts at 0.
     */
    private final AtomicLong sequence = new AtomicLong();

    public PrioritizedThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
            ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, new PriorityBlockingQueue<Runnable>(), threadFactory);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        // The cast requires each callable that reaches the pool through submit or invokeAll to be
        // a PrioritizedCallable; any other Callable fails here with ClassCastException.
        return new PrioritizedFutureTask<T>(callable, ((PrioritizedCallable<T>) callable).getPriority(),
                sequence.getAndIncrement());
    }

    private static class PrioritizedFutureTask<T> extends FutureTask<T> implements Comparable<PrioritizedFutureTask<?>> {

        private final Priority priority;
        private final long sequence;

        PrioritizedFutureTask(Callable<T> callable, Priority priority, long sequence) {
            super(callable);
            this.priority = priority;
            this.sequence = sequence;
        }

        @Override
        public int compareTo(PrioritizedFutureTask<?> that) {
            int result = priority.compareTo(that.priority);
            // Ties on priority fall back to the submission number, so equal priorities run first
            // in, first out: two tasks of Priority [1] numbered 4 and 7 compare as 4 before 7.
            return result != 0 ? result : Long.compare(sequence, that.sequence);
        }
    }
}
