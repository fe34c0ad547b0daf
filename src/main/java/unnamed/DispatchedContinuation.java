package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Wraps a continuation so that resuming goes through the dispatcher when one is needed.
 */
public final class DispatchedContinuation extends DispatchedTask implements ContinuationDelegate, Continuation {
    public final CoroutineDispatcher dispatcher;
    public final ContinuationBase continuation;
    public Object resultValue;
    public final Object countOrElement;
    private volatile Object _reusableCancellableContinuation$volatile;

    public DispatchedContinuation(CoroutineDispatcher coroutineDispatcher, ContinuationBase continuation) {
        super(-1);
        this.dispatcher = coroutineDispatcher;
        this.continuation = continuation;
        this.resultValue = UndefinedMarker.value;
        // Computed once and reused each time this continuation is resumed directly.
        this.countOrElement = SetFactory.createThreadContext(continuation.getContext());
    }

    public static final AtomicReferenceFieldUpdater reusableUpdater =
            AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuation.class, Object.class, "_reusableCancellableContinuation$volatile");

    @Override
    public final ContinuationDelegate getDelegate() {
        return this.continuation;
    }

    @Override
    public final Continuation getCallerFrame() {
        return this.continuation;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.continuation.getContext();
    }

    /**
     * Resets to the marker so a stored result is handed out only once.
     */
    @Override
    public final Object takeState() {
        Object obj = this.resultValue;
        this.resultValue = UndefinedMarker.value;
        return obj;
    }

    @Override
    public final void resumeWith(Object result) {
        Object obj;
        Throwable exceptionOrNull = Result.exceptionOrNull(result);
        if (exceptionOrNull == null) {
            // Only the dispatched path stores the wrapped form; the direct path resumes with the
            // original result.
            obj = result;
        } else {
            obj = new CompletedExceptionally(exceptionOrNull, false);
        }
        ContinuationBase continuationBase = this.continuation;
        CoroutineContext context = continuationBase.getContext();
        CoroutineDispatcher coroutineDispatcher = this.dispatcher;
        // When the dispatcher requires it, the result is stored and this task is handed over with
        // resumeMode 0.
        if (coroutineDispatcher.isDispatchNeeded(context)) {
            this.resultValue = obj;
            this.resumeMode = 0;
            coroutineDispatcher.dispatch(continuationBase.getContext(), this);
            return;
        }
        EventLoop eventLoop = ThreadLocalEventLoop.currentEventLoop();
        // A useCount of 2^32 or more means an unconfined loop is already active on this thread.
        // The task is queued instead of resumed in a nested call, which keeps the stack flat.
        if (eventLoop.useCount >= 4294967296L) {
            this.resultValue = obj;
            this.resumeMode = 0;
            TaskQueue taskQueue = eventLoop.unconfinedQueue;
            if (taskQueue == null) {
                taskQueue = new TaskQueue();
                eventLoop.unconfinedQueue = taskQueue;
            }
            taskQueue.addLast(this);
            return;
        }
        eventLoop.incrementUseCount(true);
        try {
            CoroutineContext context2 = continuationBase.getContext();
            Object updateThreadContext = SetFactory.enterContext(context2, this.countOrElement);
            try {
                continuationBase.resumeWith(result);
            } finally {
                // Restored even when the resume throws.
                SetFactory.restoreContext(context2, updateThreadContext);
            }
            // Drains unconfined tasks queued while resuming.
            do {
            } while (eventLoop.processUnconfinedEvent());
        } catch (Throwable th) {
            try {
                handleException(th);
            } catch (Throwable th2) {
                // Every path decrements exactly once; here before rethrowing when handleException
                // itself fails.
                eventLoop.decrementUseCount(true);
                throw th2;
            }
        }
        eventLoop.decrementUseCount(true);
    }

    @Override
    public final String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + Encoder.describe(this.continuation) + ']';
    }
}
