package unnamed;

/** A continuation that is one frame of a chain of callers. */
public interface ContinuationDelegate extends Continuation {
    /**
     * The continuation this frame resumes when it finishes.
     */
    Continuation getCallerFrame();
}
