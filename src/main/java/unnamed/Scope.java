package unnamed;

/** Keeps a suspended frame and resumes it with a value later; handed in by the coroutine's maker. */
public interface Scope {
    /**
     * The frame may be resumed later or at once. doResume answers SUSPENDED after this call either
     * way.
     */
    void await(Continuation frame);
}
