/*
 * Builds TaskExecutor objects; the package-private constructor of TaskExecutor means nothing
 * outside this package can create one directly.
 */
package com.meldavik.phoneface.common.executor;

public final class TaskExecutorBuilder {
    public TaskExecutorBuilder() {
    }

    public TaskExecutor build() {
        return new TaskExecutor();
    }
}
