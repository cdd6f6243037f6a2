/*
 * Dispatcher that owns its own TaskScheduler, built from the pool sizes, idle keep-alive and name
 * given to the constructor. dispatch, submit and the executor from getExecutor all pass runnables
 * to that one scheduler.
 */
package app.dispatch;

import kotlinx.coroutines.ExecutorCoroutineDispatcher;

import java.util.concurrent.Executor;

public class ThreadPoolDispatcher extends ExecutorCoroutineDispatcher {
    private final int corePoolSize;
    private final long idleWorkerKeepAlive;
    private final int maxPoolSize;
    private final String schedulerName;
    private TaskScheduler scheduler;

    public ThreadPoolDispatcher(int corePoolSize, int maxPoolSize, long idleWorkerKeepAlive, String schedulerName) {
        this.corePoolSize = corePoolSize;
        this.maxPoolSize = maxPoolSize;
        this.idleWorkerKeepAlive = idleWorkerKeepAlive;
        this.schedulerName = schedulerName;
        // createScheduler reads the four fields, so it has to run after they are assigned. If it
        // ran earlier, the scheduler would get zeros and a null name.
        this.scheduler = createScheduler();
    }

    private final TaskScheduler createScheduler() {
        return new TaskScheduler(this.corePoolSize, this.maxPoolSize, this.idleWorkerKeepAlive, this.schedulerName);
    }

    @Override
    public Executor getExecutor() {
        // Each call builds a new Executor that submits with the default task context, not as a
        // tail dispatch.
        return runnable -> submit(runnable, SchedulerDefaults.defaultContext, false);
    }

    /**
     * Releases nothing: the workers are daemons, and those beyond corePoolSize end when idle.
     */
    @Override
    public void close() {
    }

    @Override
    public void dispatch(kotlin.coroutines.CoroutineContext context, Runnable runnable) {
        // The coroutine context given to dispatch is not passed on to the scheduler.
        TaskScheduler.dispatchWithDefaults(this.scheduler, runnable, null, false, 6, null);
    }

    public final void submit(Runnable runnable, TaskContext context, boolean tailDispatch) {
        // The caller's context and tailDispatch flag reach the scheduler unchanged.
        this.scheduler.dispatch(runnable, context, tailDispatch);
    }
}
