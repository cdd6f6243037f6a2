package app.dispatch;

import coroutines.Dispatcher;
import util.Parallelism;

final class DefaultDispatcher extends Dispatcher {
    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    private DefaultDispatcher() {
    }

    @Override
    public void dispatch(execution.ExecutionContext context, Runnable runnable) {
        DefaultScheduler.INSTANCE.submit(runnable, SchedulerDefaults.defaultContext, false);
    }

    @Override
    public Dispatcher limitedParallelism(int parallelism) {
        // Rejects invalid limits before any dispatcher is returned.
        Parallelism.check(parallelism);
        // A limit of at least corePoolSize restricts nothing, so the dispatcher returns itself.
        // Smaller limits get a wrapper.
        return parallelism >= SchedulerDefaults.corePoolSize ? this : super.limitedParallelism(parallelism);
    }
}
