package unnamed;

public abstract class Utf8 {
    public static final Encoder encoder;

    static {
        Encoder encoder2;
        if (Platform.unsafeAvailable && Platform.unsafeAligned && !PlatformCheck.isJavaVm()) {
            encoder2 = new EncoderImpl(1);
        } else {
            encoder2 = new EncoderImpl(0);
        }
        encoder = encoder2;
    }

    /**
     * Counts UTF-8 bytes: 1 for ASCII, 2 below 0x800, 3 otherwise, 4 per surrogate pair. An
     * unpaired surrogate throws.
     */
    public static int utf8Length(String sequence) {
        int i;
        int length = sequence.length();
        int i2 = 0;
        while (i2 < length && sequence.charAt(i2) < 128) {
            i2++;
        }
        int i3 = length;
        while (true) {
            if (i2 >= length) {
                // The count wraps below length only when it exceeded int range.
                if (i3 < length) {
                    throw new IllegalArgumentException("UTF-8 length does not fit in int: " + (i3 + 4294967296L));
                }
                return i3;
            }
            char charAt = sequence.charAt(i2);
            if (charAt < 2048) {
                // (127 - c) >>> 31 is 1 when c > 127, else 0; 'é' (0xE9) adds 1 for 2 bytes in
                // total.
                i3 += (127 - charAt) >>> 31;
                i2++;
            } else {
                int length2 = sequence.length();
                int i4 = 0;
                while (i2 < length2) {
                    char charAt2 = sequence.charAt(i2);
                    if (charAt2 < 2048) {
                        i = (127 - charAt2) >>> 31;
                    } else {
                        i = 2;
                        if ('\ud800' <= charAt2 && charAt2 <= '\udfff') {
                            if (Character.codePointAt(sequence, i2) >= 65536) {
                                // Skips the low surrogate, so the pair counts 2 + 2 = 4 bytes.
                                i2++;
                            } else {
                                throw new UnpairedSurrogateException(i2, length2);
                            }
                        }
                    }
                    i4 += i;
                    i2++;
                }
                i3 += i4;
            }
        }
    }
}
