package app.dispatch;

import util.SystemProps;

final class SchedulerDefaults {
    /** The context of tasks submitted without one: nothing listens for their end. */
    static final TaskContext defaultContext = () -> {
    };
    /** Threads kept for the shared scheduler: one per processor, at least two. */
    static final int corePoolSize = ranges.Ranges.atLeast(SystemProps.availableProcessors(), 2);
    /** The shared scheduler adds threads while all are busy, so blocking tasks (IO) never starve. */
    static final int maxPoolSize = Integer.MAX_VALUE;
    /** Milliseconds an idle worker waits for work before it ends. */
    static final long idleWorkerKeepAlive = 60_000L;

    private SchedulerDefaults() {
    }
}
