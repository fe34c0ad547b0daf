package unnamed;

/** The UTF-8 encoder Utf8 picks: mode 1 uses unsafe memory access, mode 0 plain arrays. */
public final class EncoderImpl extends Encoder {
    public final int mode;

    public EncoderImpl(int mode) {
        this.mode = mode;
    }
}
