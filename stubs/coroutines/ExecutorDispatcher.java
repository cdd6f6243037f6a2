// Stand-in for the coroutine library's executor coroutine dispatcher: a dispatcher that can be
// closed. It holds nothing itself, so its own close releases nothing; IoDispatcher overrides it.
package coroutines;

import java.io.Closeable;

public abstract class ExecutorDispatcher extends Dispatcher implements Closeable {
    @Override
    public void close() {
    }
}
