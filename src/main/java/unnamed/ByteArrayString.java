package unnamed;

import java.util.Arrays;

/** A byte string over its own array; equal to another with the same bytes. */
public final class ByteArrayString extends ByteString {
    private final byte[] bytes;

    /**
     * The array is kept as given, not copied. Changing it later changes this string and its hash.
     */
    public ByteArrayString(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public int size() {
        return bytes.length;
    }

    @Override
    public byte byteAt(int index) {
        return bytes[index];
    }

    @Override
    public boolean equals(Object other) {
        // Only another ByteArrayString can be equal, even when some other ByteString holds the
        // same bytes.
        return other instanceof ByteArrayString && Arrays.equals(bytes, ((ByteArrayString) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
