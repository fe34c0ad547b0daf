package unnamed;

import java.util.Arrays;

/** Fields that a message did not know, by tag, in the order read; tags[i] goes with values[i]. */
public final class UnknownFieldSet {
    /** Shared by every message without unknown fields; never changes. */
    public static final UnknownFieldSet defaultInstance = new UnknownFieldSet(0, new int[0], new Object[0], false);
    /**
     * The first count slots are in use. Slots from count onward are spare.
     */
    public int count;
    public int[] tags;
    public Object[] values;
    public boolean isMutable;

    public UnknownFieldSet(int count, int[] tags, Object[] values, boolean isMutable) {
        this.count = count;
        this.tags = tags;
        this.values = values;
        this.isMutable = isMutable;
    }

    public void addField(int tag, Object value) {
        // The shared default instance is immutable, so adding to it throws.
        if (!isMutable) throw new UnsupportedOperationException();
        if (count == tags.length) {
            // The arrays grow to at least 8 and then double: 0, 8, 16, 32.
            tags = Arrays.copyOf(tags, Math.max(8, count * 2));
            // values stays the same length as tags, so the indices keep matching.
            values = Arrays.copyOf(values, tags.length);
        }
        tags[count] = tag;
        values[count] = value;
        count++;
    }
}
