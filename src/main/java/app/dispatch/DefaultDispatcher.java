/*
 * Singleton coroutine dispatcher that hands every task to DefaultScheduler with the default task
 * context, not as a tail dispatch. A parallelism request that reaches the core pool size returns
 * this dispatcher, and a smaller one goes to the base class.
 */
package app.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;

final class DefaultDispatcher extends CoroutineDispatcher {
    public static final DefaultDispatcher INSTANCE = new DefaultDispatcher();

    private DefaultDispatcher() {
    }

    @Override
    public void dispatch(kotlin.coroutines.CoroutineContext context, Runnable runnable) {
        DefaultScheduler.INSTANCE.submit(runnable, SchedulerDefaults.defaultContext, false);
    }

    @Override
    public CoroutineDispatcher limitedParallelism(int parallelism) {
        LimitedDispatcherKt.checkParallelism(parallelism);
        // Example: with a core pool size of 8, a request for 64 returns this dispatcher, while a
        // request for 4 gets the base class's limited view.
        return parallelism >= SchedulerDefaults.corePoolSize ? this : super.limitedParallelism(parallelism);
    }
}
