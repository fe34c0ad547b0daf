package unnamed;

/** One key and its value, for MapFactory.mapOf. */
public final class ValuePair {
    /**
     * A null key is allowed, since LinkedHashMap accepts one null key.
     */
    public final Object key;
    public final Object value;

    public ValuePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
