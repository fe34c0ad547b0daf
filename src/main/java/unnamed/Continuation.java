package unnamed;

/** Resumed once with the outcome of a suspension: a value, or a Result holding the failure. */
public interface Continuation {
    CoroutineContext getContext();

    /**
     * An argument of type Result means failure. Any other value, null included, is a success.
     */
    void resumeWith(Object result);
}
