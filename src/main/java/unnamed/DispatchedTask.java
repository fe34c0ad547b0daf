package unnamed;

/** A resumption that can run later, on a dispatcher or in an event loop's queue. */
public abstract class DispatchedTask implements Runnable {
    public int resumeMode;

    protected DispatchedTask(int resumeMode) {
        this.resumeMode = resumeMode;
    }

    public abstract ContinuationDelegate getDelegate();

    /** The stored outcome, handed out once. */
    public abstract Object takeState();

    /** Resumes the delegate with the taken state; a stored failure arrives as a failure. */
    @Override
    public void run() {
        // The state is taken first so it is handed out only once.
        Object state = takeState();
        try {
            // A stored failure becomes a Result, which is the failure form resumeWith expects.
            getDelegate().resumeWith(state instanceof CompletedExceptionally ? new Result(((CompletedExceptionally) state).cause) : state);
        } catch (Throwable error) {
            handleException(error);
        }
    }

    /** A resumption must not throw: what it throws goes to the thread's uncaught handler. */
    public void handleException(Throwable error) {
        Thread thread = Thread.currentThread();
        // The wrapper names this task in its message, and the original error becomes its cause.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, new InternalException("Fatal exception in coroutines machinery for " + this, error));
    }
}
