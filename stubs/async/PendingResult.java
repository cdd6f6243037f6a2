package async;

// Stand-in for the ads SDK's pending result: get() waits for the value.
public interface PendingResult {
    Object get() throws InterruptedException;
}
