/*
 * Task that wraps a Runnable with its submission time and task context.
 */
package app.dispatch;

import kotlinx.coroutines.DebugStringsKt;

public final class SchedulerTask extends Task {
    public final Runnable block;

    public SchedulerTask(Runnable runnable, long time, TaskContext context) {
        super(time, context);
        this.block = runnable;
    }

    @Override
    public void run() {
        try {
            this.block.run();
        } finally {
            // This runs in finally, so the context's afterTask bookkeeping also happens when the
            // block throws.
            taskContext.afterTask();
        }
    }

    @Override
    public String toString() {
        // Example output: Task[Foo@1a2b, 1200, ctx].
        return "Task[" + DebugStringsKt.getClassSimpleName(this.block) + '@' + DebugStringsKt.getHexAddress(this.block) + ", " + this.submissionTime + ", " + this.taskContext + ']';
    }
}
