package unnamed;

/** A failed outcome as passed to resumeWith; any other value is a success. */
public final class Result {
    public final Throwable exception;

    public Result(Throwable exception) {
        this.exception = exception;
    }

    public static Throwable exceptionOrNull(Object result) {
        // The answer is null for any success, including a success whose value is null.
        return result instanceof Result ? ((Result) result).exception : null;
    }
}
