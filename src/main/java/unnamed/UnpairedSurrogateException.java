package unnamed;

/** A high surrogate without its low one, or a low one alone, where UTF-8 was to be counted. */
public final class UnpairedSurrogateException extends IllegalArgumentException {
    public UnpairedSurrogateException(int index, int length) {
        // index is where the lone surrogate sits, and length is the length of the whole text.
        super("Unpaired surrogate at index " + index + " of " + length);
    }
}
