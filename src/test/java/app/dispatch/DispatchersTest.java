/*
 * Checks which pool runs a task by its thread's name, which TaskScheduler builds from the
 * scheduler name plus "-worker-" and a count. It also checks that IO cannot be closed, that a
 * parallelism limit caps concurrent blocking work, and that a SchedulerTask tells its context
 * after its block, even when the block throws.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import kotlin.coroutines.EmptyCoroutineContext;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/** The dispatchers and their scheduler. */
public class DispatchersTest {

    /** The name of the thread a task handed to submit runs on. */
    private static String threadOf(Consumer<Runnable> submit) throws Exception {
        CompletableFuture<String> name = new CompletableFuture<>();
        submit.accept(() -> name.complete(Thread.currentThread().getName()));
        // The 5-second bound turns a task that never runs into a TimeoutException instead of a
        // hung test.
        return name.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void ioRunsOnTheSharedPoolAndCannotBeClosed() throws Exception {
        // DefaultScheduler passes "DefaultDispatcher" as its name, so this prefix shows that IO
        // runs on the shared pool.
        assertTrue(threadOf(IoDispatcher.INSTANCE::execute).startsWith("DefaultDispatcher-worker-"));
        assertTrue(threadOf(r -> IoDispatcher.INSTANCE.dispatch(EmptyCoroutineContext.INSTANCE, r)).startsWith("DefaultDispatcher-worker-"));
        assertThrows(IllegalStateException.class, IoDispatcher.INSTANCE::close);
        assertEquals("Dispatchers.IO", IoDispatcher.INSTANCE.toString());
    }

    @Test
    public void threadPoolRunsOnItsOwnNamedThreads() throws Exception {
        ThreadPoolDispatcher pool = new ThreadPoolDispatcher(1, 2, 1000, "TestPool");
        assertTrue(threadOf(r -> pool.dispatch(EmptyCoroutineContext.INSTANCE, r)).startsWith("TestPool-worker-"));
        CountDownLatch after = new CountDownLatch(1);
        // after::countDown is the task's context, so the latch shows that afterTask ran once the
        // task ended.
        assertTrue(threadOf(r -> pool.submit(r, after::countDown, false)).startsWith("TestPool-worker-"));
        assertTrue(after.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void limitsBelowTheCorePoolSizeCapTheSharedPoolAsIoDoes() throws Exception {
        DefaultDispatcher d = DefaultDispatcher.INSTANCE;
        assertThrows(IllegalArgumentException.class, () -> d.limitedParallelism(0));
        // A limit equal to corePoolSize, Integer.MAX_VALUE, caps nothing, so the dispatcher itself
        // comes back.
        assertSame(d, d.limitedParallelism(SchedulerDefaults.corePoolSize));
        // more blocking tasks than IO's parallelism: the rest wait until one ends
        int cap = Math.max(64, Runtime.getRuntime().availableProcessors());
        AtomicInteger running = new AtomicInteger(), most = new AtomicInteger();
        // Twenty tasks more than the cap, each blocked on release, so at most cap should run at
        // once while the rest queue.
        CountDownLatch release = new CountDownLatch(1), done = new CountDownLatch(cap + 20);
        for (int i = 0; i < cap + 20; i++) {
            IoDispatcher.INSTANCE.execute(() -> {
                most.accumulateAndGet(running.incrementAndGet(), Math::max);
                try {
                    release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                running.decrementAndGet();
                done.countDown();
            });
        }
        // Polls up to 100 times at 50 ms for the cap to fill, then waits 200 ms more so that any
        // task past the cap has time to start and push running above it.
        for (int i = 0; i < 100 && running.get() < cap; i++) Thread.sleep(50);
        Thread.sleep(200);
        assertEquals(cap, running.get());
        release.countDown();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // most keeps the largest count ever seen, so this fails if the cap was passed at any
        // moment, not only at the check above.
        assertEquals(cap, most.get());
    }

    @Test
    public void schedulerTaskTellsItsContextAfterTheBlock() {
        List<String> heard = new ArrayList<>();
        new SchedulerTask(() -> heard.add("block"), 0, () -> heard.add("after")).run();
        assertEquals(List.of("block", "after"), heard);
        SchedulerTask failing = new SchedulerTask(() -> {
            throw new IllegalStateException("boom");
        }, 0, () -> heard.add("after"));
        // This block throws, yet "after" is still appended before the exception reaches
        // assertThrows.
        assertThrows(IllegalStateException.class, failing::run);
        assertEquals(List.of("block", "after", "after"), heard);
    }
}
