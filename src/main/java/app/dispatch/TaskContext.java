package app.dispatch;

/**
 * Hears the end of each task submitted with it.
 */
public interface TaskContext {
    void afterTask();
}
