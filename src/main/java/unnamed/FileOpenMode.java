/*
 * Four file open modes, each carrying an int value from 0 to 3, plus a LookupTable built once when
 * the enum loads.
 */
package unnamed;

public enum FileOpenMode {
    OPEN(0),
    OPEN_MULTIPLE(1),
    SAVE(2),
    UNKNOWN(3);

    public final int value;
    public static final LookupTable lookup;

    FileOpenMode(int value) {
        this.value = value;
    }

    static {
        lookup = new LookupTable(15);
    }
}
