package app.dispatch;

import kotlinx.coroutines.internal.SystemPropsKt;

final class SchedulerDefaults {
    /** The context of tasks submitted without one: nothing listens for their end. */
    static final TaskContext defaultContext = () -> {
    };
    /**
     * Tasks the shared scheduler runs at once: it adds threads while all are busy, so blocking
     * tasks (IO) never starve. Any smaller limit, IO's max(64, processors) among them, needs a view.
     */
    static final int corePoolSize = Integer.MAX_VALUE;
    /** Idle threads the shared scheduler keeps: one per processor, at least two. */
    static final int keptWorkers = kotlin.ranges.RangesKt.coerceAtLeast(SystemPropsKt.getAVAILABLE_PROCESSORS(), 2);
    /** Milliseconds an idle worker beyond those kept waits for work before it ends. */
    static final long idleWorkerKeepAlive = 60_000L;

    private SchedulerDefaults() {
    }
}
