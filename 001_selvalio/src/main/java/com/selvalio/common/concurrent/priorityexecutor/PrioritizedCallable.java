package com.selvalio.common.concurrent.priorityexecutor;

import java.util.concurrent.Callable;

/**
 * A task that tells its priority to a {@link PrioritizedThreadPoolExecutor}.
 */
public interface PrioritizedCallable<V> extends Callable<V> {

    Priority getPriority();
}
