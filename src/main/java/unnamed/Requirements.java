package unnamed;

public abstract class Requirements {
    /** Always throws: a requirement of the caller did not hold. */
    public static void fail(String message) {
        // IllegalArgumentException is unchecked, so callers need no throws clause.
        throw new IllegalArgumentException(message);
    }
}
