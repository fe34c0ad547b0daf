package unnamed;

/** An immutable run of bytes. */
public abstract class ByteString2 {
    public static final ByteString2 EMPTY = new ByteArrayString(new byte[0]);

    public abstract int size();

    public abstract byte byteAt(int index);
}
