package unnamed;

/** Text helpers of the protocol-buffer and coroutine pieces. */
public abstract class Encoder {
    /** Quotes and backslashes escaped, \n \r \t named, other bytes outside ASCII text in octal. */
    public static String escapeBytes(ByteString bytes) {
        StringBuilder text = new StringBuilder(bytes.size());
        for (int i = 0; i < bytes.size(); i++) {
            // Masking with 0xFF gives values 0 to 255, so neither the switch nor the octal digits
            // see a negative byte.
            int b = bytes.byteAt(i) & 0xFF;
            switch (b) {
                case '\n': text.append("\\n"); break;
                case '\r': text.append("\\r"); break;
                case '\t': text.append("\\t"); break;
                case '"': case '\'': case '\\': text.append('\\').append((char) b); break;
                default:
                    // Printable ASCII from 0x20 to 0x7E stays as it is. Other bytes become three
                    // octal digits: 0x00 gives \000 and 0xFF gives \377.
                    if (b >= 0x20 && b < 0x7f) text.append((char) b);
                    else text.append('\\').append(b >>> 6).append((b >>> 3) & 7).append(b & 7);
            }
        }
        return text.toString();
    }

    /** Class name and identity, for debug text. */
    public static String describe(Object value) {
        // value must not be null.
        return value.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(value));
    }
}
