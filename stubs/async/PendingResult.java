// Stand-in for the ads SDK's pending result: get() waits for the value.
package async;

public interface PendingResult {
    Object get() throws InterruptedException;
}
