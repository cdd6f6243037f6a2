package app.dispatch;

import coroutines.Dispatcher;
import coroutines.ExecutorDispatcher;
import util.SystemProps;

import java.util.concurrent.Executor;

public final class IoDispatcher extends ExecutorDispatcher implements Executor {
    public static final IoDispatcher INSTANCE = new IoDispatcher();
    /**
     * The parallelism comes from the kotlinx.coroutines.io.parallelism property, with a default
     * derived from 64 and the processor count. It is a limited view over DefaultDispatcher, so it
     * shares that scheduler's threads.
     */
    private static final Dispatcher dispatcher = DefaultDispatcher.INSTANCE.limitedParallelism(SystemProps.getIntProperty("kotlinx.coroutines.io.parallelism",
            ranges.Ranges.atLeast(64, SystemProps.availableProcessors()), 0, 0, 12, null));

    private IoDispatcher() {
    }

    @Override
    public void dispatch(execution.ExecutionContext context, Runnable runnable) {
        dispatcher.dispatch(context, runnable);
    }

    @Override
    public void close() {
        // This is a shared singleton, so closing it always throws.
        throw new IllegalStateException("Cannot be invoked on Dispatchers.IO".toString());
    }

    @Override
    public void execute(Runnable runnable) {
        // Plain Executor callers supply no context, so the empty context is used.
        dispatch(execution.EmptyContext.INSTANCE, runnable);
    }

    @Override
    public String toString() {
        return "Dispatchers.IO";
    }
}
