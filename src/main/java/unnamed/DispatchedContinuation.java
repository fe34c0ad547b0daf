/*
 * Wraps a continuation so that resuming it goes through a dispatcher. resumeWith takes one of
 * three paths: hand itself to the dispatcher, append itself to the current thread's event loop
 * queue, or resume the inner continuation directly on this stack. On the first two paths the state
 * is parked in resultValue, and takeState hands it over once. countOrElement is captured from the
 * context at construction and is used to enter and restore thread context around each direct
 * resume.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class DispatchedContinuation extends DispatchedTask implements ContinuationDelegate, Continuation {
    public final CoroutineDispatcher dispatcher;
    public final ContinuationBase continuation;
    public Object resultValue;
    public final Object countOrElement;
    /**
     * Accessed atomically through reusableUpdater, which is built over this field's name, so
     * renaming the field breaks the updater at class load.
     */
    private volatile Object _reusableCancellableContinuation$volatile;

    public DispatchedContinuation(CoroutineDispatcher dispatcher, ContinuationBase continuation) {
        super(-1);
        this.dispatcher = dispatcher;
        this.continuation = continuation;
        // Starts as the undefined marker, so takeState called before any resume returns that
        // marker.
        this.resultValue = UndefinedMarker.value;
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

    @Override
    public final Object takeState() {
        // One-shot read: the field is reset to the marker, so a second call without a new resume
        // returns the marker instead of stale state.
        Object state = this.resultValue;
        this.resultValue = UndefinedMarker.value;
        return state;
    }

    @Override
    public final void resumeWith(Object result) {
        Object state;
        // Only the queued paths store a wrapped state; a failure becomes CompletedExceptionally
        // there, while the direct path below passes the raw result to the inner continuation.
        Throwable exception = Result.exceptionOrNull(result);
        if (exception == null) {
            state = result;
        } else {
            state = new CompletedExceptionally(exception, false);
        }
        CoroutineContext context = this.continuation.getContext();
        // The state is stored before dispatch so that the task run by the dispatcher can read it
        // through takeState.
        if (this.dispatcher.isDispatchNeeded(context)) {
            this.resultValue = state;
            this.resumeMode = 0;
            this.dispatcher.dispatch(context, this);
            return;
        }
        EventLoop eventLoop = ThreadLocalEventLoop.currentEventLoop();
        // When the loop's use count has reached 4294967296 (2^32), the continuation is appended to
        // the loop's unconfined queue instead of being resumed on this stack; the queue is created
        // on first use.
        if (eventLoop.useCount >= 4294967296L) {
            this.resultValue = state;
            this.resumeMode = 0;
            TaskQueue taskQueue = eventLoop.unconfinedQueue;
            if (taskQueue == null) {
                taskQueue = new TaskQueue();
                eventLoop.unconfinedQueue = taskQueue;
            }
            taskQueue.addLast(this);
            return;
        }
        // This increment is matched by a decrement on both exits: after normal completion at the
        // end, and before rethrowing when handleException itself fails.
        eventLoop.incrementUseCount(true);
        try {
            // Thread context is entered only around the inner resume and is restored in finally,
            // even when the resume throws.
            Object previousContext = SetFactory.enterContext(context, this.countOrElement);
            try {
                this.continuation.resumeWith(result);
            } finally {
                SetFactory.restoreContext(context, previousContext);
            }
            // Drains the events queued while resuming, until processUnconfinedEvent reports that
            // there is nothing left.
            do {
            } while (eventLoop.processUnconfinedEvent());
        } catch (Throwable error) {
            // Errors from the resume or from draining are routed to handleException instead of
            // escaping.
            try {
                handleException(error);
            } catch (Throwable handlerError) {
                eventLoop.decrementUseCount(true);
                throw handlerError;
            }
        }
        eventLoop.decrementUseCount(true);
    }

    @Override
    public final String toString() {
        return "DispatchedContinuation[" + this.dispatcher + ", " + Encoder.describe(this.continuation) + ']';
    }
}
