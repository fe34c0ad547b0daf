/*
 * Computes the UTF-8 byte length of a string without encoding it, and picks the encoder at class
 * load: variant 1 when unsafe access is available and aligned and PlatformCheck.isJavaVm() is
 * false, otherwise variant 0.
 */
package unnamed;

public abstract class Utf8 {
    public static final Encoder encoder;

    static {
        if (Platform.unsafeAvailable && Platform.unsafeAligned && !PlatformCheck.isJavaVm()) {
            encoder = new EncoderImpl(1);
        } else {
            encoder = new EncoderImpl(0);
        }
    }

    public static int utf8Length(String sequence) {
        int extra;
        int length = sequence.length();
        int index = 0;
        // Leading ASCII characters are skipped, since count starts at the char length and already
        // gives them one byte each.
        while (index < length && sequence.charAt(index) < 128) {
            index++;
        }
        int count = length;
        while (true) {
            if (index >= length) {
                // The count only drops below length if the int sum wrapped around; adding 2^32 in
                // the message shows the real length.
                if (count < length) {
                    throw new IllegalArgumentException("UTF-8 length does not fit in int: " + (count + 4294967296L));
                }
                return count;
            }
            char c = sequence.charAt(index);
            if (c < 2048) {
                // (127 - c) >>> 31 is 1 when c is above 127 and 0 otherwise, so "é" (U+00E9)
                // counts 1 + 1 = 2 bytes.
                count += (127 - c) >>> 31;
                index++;
            } else {
                // Once a character of 2048 or more is seen, this inner loop handles the rest of
                // the string, and the outer loop then returns.
                int restExtra = 0;
                while (index < length) {
                    char next = sequence.charAt(index);
                    if (next < 2048) {
                        extra = (127 - next) >>> 31;
                    } else {
                        // Characters from 2048 up add 2, so "€" (U+20AC) counts 3 bytes. For a
                        // valid surrogate pair the high half adds 2 and its low half is skipped,
                        // giving 2 + 2 = 4 bytes for the pair.
                        extra = 2;
                        if (Character.MIN_SURROGATE <= next && next <= Character.MAX_SURROGATE) {
                            if (Character.codePointAt(sequence, index) >= Character.MIN_SUPPLEMENTARY_CODE_POINT) {
                                index++;
                            } else {
                                // A lone surrogate throws instead of being counted.
                                throw new UnpairedSurrogateException(index, length);
                            }
                        }
                    }
                    restExtra += extra;
                    index++;
                }
                count += restExtra;
            }
        }
    }
}
