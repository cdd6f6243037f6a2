/*
 * Singleton that works both as a coroutine dispatcher and as a plain Executor. All work goes to
 * one view of DefaultDispatcher, limited by the kotlinx.coroutines.io.parallelism system property.
 */
package app.dispatch;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.internal.SystemPropsKt;

import java.util.concurrent.Executor;

public final class IoDispatcher extends ExecutorCoroutineDispatcher implements Executor {
    public static final IoDispatcher INSTANCE = new IoDispatcher();
    /**
     * The property must lie between 1 and Integer.MAX_VALUE. Its default is the larger of 64 and
     * the processor count, so 8 cores give 64 and 128 cores give 128.
     */
    private static final CoroutineDispatcher dispatcher = DefaultDispatcher.INSTANCE.limitedParallelism(SystemPropsKt.systemProp("kotlinx.coroutines.io.parallelism",
            kotlin.ranges.RangesKt.coerceAtLeast(64, SystemPropsKt.getAVAILABLE_PROCESSORS()), 1, Integer.MAX_VALUE));

    private IoDispatcher() {
    }

    @Override
    public Executor getExecutor() {
        return this;
    }

    @Override
    public void dispatch(kotlin.coroutines.CoroutineContext context, Runnable runnable) {
        dispatcher.dispatch(context, runnable);
    }

    @Override
    public void close() {
        // This instance is shared across the process, so closing it is refused.
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO");
    }

    @Override
    public void execute(Runnable runnable) {
        // Executor callers go through the same path as coroutine dispatch, with an empty context.
        dispatch(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, runnable);
    }

    @Override
    public String toString() {
        return "Dispatchers.IO";
    }
}
