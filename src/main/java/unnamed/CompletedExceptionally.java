package unnamed;

/** A failure stored until a dispatched task resumes with it. */
public final class CompletedExceptionally {
    /**
     * DispatchedTask.run turns this into a Result before resuming.
     */
    public final Throwable cause;
    public final boolean handled;

    public CompletedExceptionally(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled;
    }
}
