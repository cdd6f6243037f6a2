// Stand-in for the coroutine library's coroutine dispatcher: runs tasks somewhere, and gives
// views of itself limited in how many tasks they run at once.
package coroutines;

import execution.ExecutionContext;

import java.util.ArrayDeque;

public abstract class Dispatcher {
    public abstract void dispatch(ExecutionContext context, Runnable runnable);

    /**
     * A view that runs at most parallelism of its tasks at once on this dispatcher; the others
     * wait in order until a running one finishes.
     */
    public Dispatcher limitedParallelism(int parallelism) {
        return new Limited(parallelism);
    }

    private final class Limited extends Dispatcher {
        private final int parallelism;
        private final ArrayDeque<Runnable> waiting = new ArrayDeque<>();
        private int running;

        Limited(int parallelism) {
            this.parallelism = parallelism;
        }

        @Override
        public void dispatch(ExecutionContext context, Runnable runnable) {
            synchronized (waiting) {
                if (running == parallelism) {
                    waiting.add(() -> start(context, runnable));
                    return;
                }
                running++;
            }
            start(context, runnable);
        }

        private void start(ExecutionContext context, Runnable runnable) {
            Dispatcher.this.dispatch(context, () -> {
                try {
                    runnable.run();
                } finally {
                    // The finished task's slot goes to the next waiting one, if any.
                    Runnable next;
                    synchronized (waiting) {
                        next = waiting.poll();
                        if (next == null) {
                            running--;
                        }
                    }
                    if (next != null) {
                        next.run();
                    }
                }
            });
        }
    }
}
