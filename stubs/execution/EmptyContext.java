// Stand-in for the coroutine library's empty coroutine context: the context of a task that
// brings none (IoDispatcher.execute uses it).
package execution;

public final class EmptyContext implements ExecutionContext {
    public static final EmptyContext INSTANCE = new EmptyContext();

    private EmptyContext() {
    }
}
