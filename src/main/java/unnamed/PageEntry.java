package unnamed;

/** One key and its value, for MapFactory.mapOf. */
public final class PageEntry {
    public final Object key;
    public final Object value;

    public PageEntry(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
