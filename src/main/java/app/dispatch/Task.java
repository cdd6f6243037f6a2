package app.dispatch;

/**
 * A unit of work for TaskScheduler: when it was submitted, and the context to tell when it ends.
 */
public abstract class Task implements Runnable {
    public final long submissionTime;
    public final TaskContext taskContext;

    public Task(long submissionTime, TaskContext taskContext) {
        this.submissionTime = submissionTime;
        this.taskContext = taskContext;
    }
}
