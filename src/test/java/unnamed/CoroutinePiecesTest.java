/*
 * Tests small pieces of a coroutine runtime and some helpers around it. A DispatchedContinuation
 * is built over a stub dispatcher that either records blocks or asks for direct resumption. The
 * tests check where results go, how the thread's event-loop count and queue change, how the
 * thread-local context is entered and restored, and where exceptions end up. The remaining tests
 * cover a host coroutine that hands its frame to a scope, an indexed task, a queue reader that
 * peeks a key pair, and a web-client adapter.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoroutinePiecesTest {
    /**
     * An empty context whose identity is checked when the thread-local value is read inside a
     * resumption.
     */
    private final CoroutineContext context = new CoroutineContext() {};
    private final List<Object> seen = new ArrayList<>();
    private final List<Runnable> dispatched = new ArrayList<>();
    private final EventLoop loop = ThreadLocalEventLoop.currentEventLoop();

    @After
    public void resetThread() {
        loop.useCount = 0;
        loop.unconfinedQueue = null;
        SetFactory.threadContext.remove();
    }

    /**
     * A completion with a fixed context that passes each resume result to the callback.
     */
    private Continuation completion(Consumer<Object> onResume) {
        return new Continuation() {
            @Override public CoroutineContext getContext() { return context; }
            @Override public void resumeWith(Object result) { onResume.accept(result); }
        };
    }

    private DispatchedContinuation continuation(boolean dispatchNeeded, Consumer<Object> onResume) {
        CoroutineDispatcher dispatcher = new CoroutineDispatcher() {
            // dispatchNeeded chooses the path. True sends the block to dispatch, where it is only
            // stored for the test to run; false makes resumeWith resume directly.
            @Override public boolean isDispatchNeeded(CoroutineContext context) { return dispatchNeeded; }
            @Override public void dispatch(CoroutineContext context, Runnable block) { dispatched.add(block); }
        };
        return new DispatchedContinuation(dispatcher, new ContinuationBase(completion(onResume)) {
            // invokeSuspend returns its input, so each result passes straight through to the
            // completion.
            @Override public Object invokeSuspend(Object result) { return result; }
        });
    }

    @Test
    public void dispatchedResumeStoresResultAndItsTaskResumesOnce() {
        DispatchedContinuation continuation = continuation(true, seen::add);
        // The caller frame must be the wrapped continuation itself.
        assertSame(continuation.continuation, continuation.getCallerFrame());
        continuation.resumeWith("value");
        assertTrue(seen.isEmpty());
        // With dispatch needed, resumeWith does not reach the completion; the continuation itself
        // is handed to the dispatcher as the block.
        assertEquals(List.of(continuation), dispatched);
        dispatched.get(0).run();
        assertEquals(List.of("value"), seen);
        // After its task has run, the stored state has been taken, and takeState yields the
        // undefined marker.
        assertSame(UndefinedMarker.value, continuation.takeState());

        IllegalStateException failure = new IllegalStateException();
        // A failure is resumed wrapped in Result, and exceptionOrNull recovers the same exception
        // object.
        continuation.resumeWith(new Result(failure));
        dispatched.get(1).run();
        assertSame(failure, Result.exceptionOrNull(seen.get(1)));
    }

    @Test
    public void directResumeRunsInTheLoopWithContextEnteredThenRestored() {
        SetFactory.threadContext.set("outer");
        continuation(false, result -> {
            seen.add(result);
            seen.add(SetFactory.threadContext.get());
            seen.add(loop.useCount);
        }).resumeWith("value");
        // Inside the resumption the thread-local holds this test's context, and the loop count
        // reads 1L << 32. Afterwards the outer value and a count of 0 come back.
        assertEquals(List.of("value", context, 1L << 32), seen);
        assertEquals("outer", SetFactory.threadContext.get());
        assertEquals(0, loop.useCount);
    }

    @Test
    public void resumeInsideAnActiveLoopIsQueuedAndDrainedAfterwards() {
        DispatchedContinuation inner = continuation(false, seen::add);
        // The inner resume happens while the outer loop is active, so it is queued, and "outer" is
        // recorded before "inner". Both have run by the time the outer resumeWith returns.
        continuation(false, result -> {
            inner.resumeWith("inner");
            seen.add(result);
        }).resumeWith("outer");
        assertEquals(List.of("outer", "inner"), seen);
        assertEquals(0, loop.useCount);
    }

    @Test
    public void exceptionWhileResumingGoesToHandleExceptionWithCountBalanced() {
        Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler previous = thread.getUncaughtExceptionHandler();
        RuntimeException boom = new RuntimeException("boom");
        DispatchedContinuation continuation = continuation(false, result -> {
            throw boom;
        });
        SetFactory.threadContext.set("outer");
        try {
            // The first handler only records the error, so the failure arrives as an
            // InternalException wrapping the thrown exception, while the context and count are
            // restored.
            thread.setUncaughtExceptionHandler((t, error) -> seen.add(error));
            continuation.resumeWith("value");
            assertSame(boom, ((InternalException) seen.get(0)).getCause());
            assertEquals("outer", SetFactory.threadContext.get());
            assertEquals(0, loop.useCount);

            // The second handler rethrows, so resumeWith propagates the InternalException, yet the
            // loop count still returns to 0.
            thread.setUncaughtExceptionHandler((t, error) -> {
                throw (RuntimeException) error;
            });
            InternalException thrown = assertThrows(InternalException.class, () -> continuation.resumeWith("value"));
            assertSame(boom, thrown.getCause());
            assertEquals(0, loop.useCount);
        } finally {
            // The previous handler is restored in finally so later tests on this thread keep it.
            thread.setUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void hostFrameGoesToTheScopeAndIsReusedWhenResumed() {
        List<Continuation> awaiting = new ArrayList<>();
        Coroutine host = new Coroutine(awaiting::add);
        // The host stores its frame in the list and doResume reports SUSPENDED. Resuming that
        // frame delivers the value to the completion and adds no second frame.
        assertSame(ContinuationBase.SUSPENDED, Coroutine.doResume(host, false, completion(seen::add)));
        awaiting.get(0).resumeWith("value");
        assertEquals(List.of("value"), seen);
        assertEquals(1, awaiting.size());
    }

    @Test
    public void indexedTaskRunsItsTaskWithItsIndex() {
        // The consumer receives the task's index, 7.
        new IndexedTask(seen::add, 7).run();
        assertEquals(List.of(7), seen);
    }

    @Test
    public void peekPairReadsAHeadWithExactlyOneBangWithoutRemovingIt() {
        PendingPairReader reader = new PendingPairReader();
        reader.holder = new Holder();
        ArrayDeque<String> queue = reader.holder.queue;
        // peekPair returns null for an empty queue, for a head without "!" and for a head with
        // two; only an exactly-one-"!" head such as "a!b" splits into "a" and "b".
        assertNull(reader.peekPair());
        for (String head : new String[] {"ab", "a!b!"}) {
            queue.clear();
            queue.add(head);
            assertNull(head, reader.peekPair());
        }
        queue.clear();
        queue.addAll(List.of("a!b", "c!d"));
        KeyPair pair = reader.peekPair();
        assertEquals("a", pair.first);
        assertEquals("b", pair.second);
        // Peeking leaves the queue unchanged.
        assertEquals(List.of("a!b", "c!d"), new ArrayList<>(queue));
    }

    @Test
    public void clientAdapterLoadsInItsViewWhatTheOwnersClientDoesNotTake() {
        WebView own = new WebView(RuntimeEnvironment.getApplication());
        WebView other = new WebView(RuntimeEnvironment.getApplication());
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The owner's client claims only URLs whose host is taken.example.
                return request.getUrl().getHost().equals("taken.example");
            }
        };
        ClientAdapter adapter = new ClientAdapter(new WebViewHolder(client), own);
        // When the owner's client takes the URL, the adapter returns true and its own view loads
        // nothing.
        assertTrue(adapter.shouldOverrideUrlLoading(other, request("https://taken.example/")));
        assertNull(shadowOf(own).getLastLoadedUrl());
        // Otherwise the adapter loads the URL in its own view, not in the view it was called with,
        // and still returns true.
        assertTrue(adapter.shouldOverrideUrlLoading(other, request("https://free.example/page")));
        assertEquals("https://free.example/page", shadowOf(own).getLastLoadedUrl());
    }

    private static WebResourceRequest request(String url) {
        // Only getUrl matters to the adapter here; the other members return fixed values.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
