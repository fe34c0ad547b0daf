package unnamed;

/** The two halves of a "key!value" entry. */
public final class KeyPair {
    /**
     * first is the key half and second the value half.
     */
    public final String first;
    public final String second;

    public KeyPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
