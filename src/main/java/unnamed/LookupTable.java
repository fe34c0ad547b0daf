package unnamed;

import java.util.HashMap;

/** Values looked up by their number. */
public final class LookupTable extends HashMap<Integer, Object> {
    /**
     * The capacity is only the starting size. The table grows past it.
     */
    public LookupTable(int capacity) {
        super(capacity);
    }
}
