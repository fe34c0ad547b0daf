package unnamed;

/** An immutable run of bytes. */
public abstract class ByteString {
    /**
     * One shared string of size 0.
     */
    public static final ByteString EMPTY = new ByteArrayString(new byte[0]);

    public abstract int size();

    public abstract byte byteAt(int index);
}
