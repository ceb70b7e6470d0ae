/*
 * Runs upload work on a fixed-size thread pool whose tasks are ordered by a three-level priority,
 * and maps each request to its future so it can be cancelled. execute wraps the runnable in
 * UploadWorkExecutor, submits it and records the future; when the task ends, normally or by
 * exception, it removes its own entry; cancel removes the entry and cancels the future with
 * interruption. setMaxWorkers resizes the pool at run time. A counter tracks map entries for debug
 * logs, and a separate ".stats" logger records queue wait and run time per task.
 */
package com.selvalio.vaporstore2.client.impl.upload.work.common;

import com.selvalio.common.concurrent.NamedThreadFactory;
import com.selvalio.common.concurrent.priorityexecutor.PrioritizedCallable;
import com.selvalio.common.concurrent.priorityexecutor.PrioritizedThreadPoolExecutor;
import com.selvalio.common.concurrent.priorityexecutor.Priority;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A thread pool of maxWorkers threads to execute upload work.
 * Can be constructed for uploads, upload file (part) uploads, etc.
 *
 */
public class UploadWorkExecutorService {

    private static final Logger logger = LoggerFactory.getLogger(UploadWorkExecutorService.class);

    private final String name;
    /**
     * Mutable; changed only inside synchronized setMaxWorkers.
     */
    private int maxWorkers;

    private final PrioritizedThreadPoolExecutor executorService;

    /**
     * A second execute with an equal request replaces the earlier future and logs an error, so
     * only the latest future is kept here.
     */
    private final ConcurrentMap<UploadWorkRequest, Future<Void>> requestsInProgress;
    /**
     * Used only in debug messages; incremented on a fresh insert and decremented only when cancel
     * or completion actually removes an entry.
     */
    private final AtomicInteger debugRequestCounter;

    /**
     * Constant true, so a stats line is written for every task that ends with a result or an
     * Exception.
     */
    private static final boolean LOG_USAGE_STATS = true;
    private final Logger usageStatsLogger;

    public UploadWorkExecutorService(String name, int maxWorkers) {

        if (maxWorkers < 1) {
            throw new IllegalArgumentException();
        }

        this.name = name;
        this.maxWorkers = maxWorkers;

        // Core and maximum size are both maxWorkers, with a 30 second keep-alive; threads are
        // named from name plus "-thread-".
        executorService = new PrioritizedThreadPoolExecutor(maxWorkers, maxWorkers, 30, TimeUnit.SECONDS, new NamedThreadFactory(name + "-thread-"));

        requestsInProgress = new ConcurrentHashMap<>();

        debugRequestCounter = new AtomicInteger();
        usageStatsLogger = LoggerFactory.getLogger(UploadWorkExecutorService.class.getCanonicalName() + ".stats");

        logger.debug("{} created, maxWorkers = {}", name, maxWorkers);
    }

    /**
     * Synchronized with uploadWorkCompleted, so a task that finishes at once still finds its future
     * in the map.
     */
    public synchronized void execute(UploadWorkRequest request, UploadWorkPriority priority, Runnable workExecutor) {

        if (request == null) {
            throw new NullPointerException();
        }
        if (workExecutor == null) {
            throw new NullPointerException();
        }

        logger.debug("{} accepts execution of {} with priority of {}", name, request, priority);

        // The task's finally calls uploadWorkCompleted, which needs this lock, so even a task that
        // ends at once waits until the put below is done.
        Future<Void> future = executorService.submit(new UploadWorkExecutor(request, getPriority(priority), workExecutor));

        if (requestsInProgress.put(request, future) != null) {
            logger.error("Request submited multiple times: {}", request);
        } else {
            logger.debug("{} added request, queue size: {}", name, debugRequestCounter.incrementAndGet());
        }
    }

    /**
     * Not synchronized; the ConcurrentMap remove is atomic, so cancel and completion never both
     * remove the same entry and the counter drops once. If the task is already running, its
     * finally later finds no entry and logs the cancelled case.
     */
    public void cancel(UploadWorkRequest request) {

        if (request == null) {
            throw new NullPointerException();
        }

        logger.debug("{} accepts cancellation of {}", name, request);

        Future<Void> future = requestsInProgress.remove(request);

        if (future != null) {
            future.cancel(true);

            logger.debug("{} request cancelled, queue size: {}", name, debugRequestCounter.decrementAndGet());
        }
    }

    public synchronized void setMaxWorkers(int maxWorkers) {

        if (maxWorkers < 1) {
            throw new IllegalArgumentException();
        }

        if (this.maxWorkers == maxWorkers) {
            return;
        }

        // Order keeps core never above max at any step: growing 4 to 8 raises max first, then
        // core; shrinking 8 to 4 lowers core first, then max.
        if (this.maxWorkers < maxWorkers) {
            // Need to grow

            executorService.setMaximumPoolSize(maxWorkers);
            executorService.setCorePoolSize(maxWorkers);

        } else {
            // Need to shrink

            executorService.setCorePoolSize(maxWorkers);
            executorService.setMaximumPoolSize(maxWorkers);
        }

        this.maxWorkers = maxWorkers;

        logger.info("{} maxWorkers set to = {}", name, maxWorkers);
    }

    /**
     * Runs on the pool thread from the task's finally block.
     */
    private synchronized void uploadWorkCompleted(UploadWorkRequest request) {

        if (requestsInProgress.remove(request) != null) {
            logger.debug("{} completed request {}, queue size: {}", name, request, debugRequestCounter.decrementAndGet());
        } else {
            // It is valid in the case when execution of task completed after it is cancelled

            logger.debug("{} completed request {}, but it's already cancelled", name, request);
        }
    }

    private Priority getPriority(UploadWorkPriority priority) {

        // Order of levels is upload, file, part; e.g. UploadWorkPriority(2, 5, 1) becomes [2, 5,
        // 1].
        return new Priority(new int[]{
                priority.getUploadPriority(),
                priority.getUploadFilePriority(),
                priority.getUploadFilePartPriority()
        });

    }

    @Override
    public String toString() {
        return "UploadWorkExecutorService [name=" + name + "]";
    }

    /**
     * Adapts a plain Runnable to the pool's prioritized callable, carrying the priority and timing
     * data for the stats log.
     */
    private class UploadWorkExecutor implements PrioritizedCallable<Void> {

        private final UploadWorkRequest request;
        private final Priority priority;
        private final Runnable executor;

        private final long creationTime;
        private long executionStartTime;

        private UploadWorkExecutor(UploadWorkRequest request, Priority priority, Runnable executor) {
            this.request = request;
            this.priority = priority;
            this.executor = executor;

            // Taken at submission, so executionStartTime minus this is the time spent queued, in
            // milliseconds.
            creationTime = System.nanoTime() / 1000000;
        }

        @Override
        public Void call() throws Exception {
            try {
                logger.debug("{} starts execution of {} with priority of {}", name, request, priority);

                executionStartTime = System.nanoTime() / 1000000;
                executor.run();

                if (LOG_USAGE_STATS) {
                    // Tab-separated fields: name, queue wait ms, run time ms, 1 for success,
                    // request.
                    usageStatsLogger.debug("{}\t{}\t{}\t{}\t{}", name, executionStartTime - creationTime, (System.nanoTime() / 1000000) - executionStartTime, 1, request);
                }

                return null;
            } catch (Exception ex) {
                if (LOG_USAGE_STATS) {
                    // Same fields with 0 for failure; the exception is rethrown so the future
                    // completes exceptionally.
                    usageStatsLogger.debug("{}\t{}\t{}\t{}\t{}", name, executionStartTime - creationTime, (System.nanoTime() / 1000000) - executionStartTime, 0, request);
                }

                throw ex;
            } finally {
                // Runs on every exit path, including Errors that skip both stats lines, so the
                // entry never outlives the task.
                uploadWorkCompleted(request);
            }
        }

        @Override
        public Priority getPriority() {
            return priority;
        }

    }

}
