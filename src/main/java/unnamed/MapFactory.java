package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapFactory {
    /** A map in the entries' order; a later entry with the same key replaces the earlier value. */
    public static Map mapOf(ValuePair... entries) {
        // A replaced key keeps the position of its first entry.
        Map map = new LinkedHashMap<>();
        for (ValuePair entry : entries) map.put(entry.key, entry.value);
        return map;
    }
}
