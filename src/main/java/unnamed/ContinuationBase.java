package unnamed;

/**
 * The frame of a suspend function: resuming it runs invokeSuspend, and an outcome other than
 * SUSPENDED goes on to the completion.
 */
public abstract class ContinuationBase implements ContinuationDelegate {
    /** Answered by invokeSuspend when the function suspended again. */
    public static final Object SUSPENDED = new Object();
    public final Continuation completion;

    protected ContinuationBase(Continuation completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    @Override
    public CoroutineContext getContext() {
        // Every frame of a chain shares its completion's context.
        return completion.getContext();
    }

    @Override
    public Continuation getCallerFrame() {
        return completion;
    }

    @Override
    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
        } catch (Throwable error) {
            // A throw from the body becomes a failed outcome, so the completion is still resumed.
            outcome = new Result(error);
        }
        // SUSPENDED is compared by identity. A suspended frame is resumed later by whoever holds
        // it.
        if (outcome != SUSPENDED) completion.resumeWith(outcome);
    }
}
