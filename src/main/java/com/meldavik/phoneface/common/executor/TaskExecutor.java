package com.meldavik.phoneface.common.executor;

/**
 * Executor handle made by TaskExecutorBuilder; the liveness handler only builds one.
 */
public final class TaskExecutor {
    /**
     * Package-private, so instances come only from TaskExecutorBuilder.build().
     */
    TaskExecutor() {
    }
}
