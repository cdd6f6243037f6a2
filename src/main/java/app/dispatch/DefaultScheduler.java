package app.dispatch;

/**
 * The shared scheduler that DefaultDispatcher (and through it IoDispatcher) submits to.
 */
final class DefaultScheduler extends ThreadPoolDispatcher {
    static final DefaultScheduler INSTANCE = new DefaultScheduler();

    private DefaultScheduler() {
        super(SchedulerDefaults.keptWorkers, SchedulerDefaults.corePoolSize, SchedulerDefaults.idleWorkerKeepAlive, "DefaultDispatcher");
    }
}
