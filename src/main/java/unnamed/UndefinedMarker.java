package unnamed;

/** Marks a continuation that holds no stored result. */
public abstract class UndefinedMarker {
    /**
     * Compared by identity. It differs from null, which can be a real result.
     */
    public static final Object value = new Object();
}
