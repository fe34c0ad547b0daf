package unnamed;

import java.util.ArrayDeque;

/** The queue of pending "key!value" entries that PendingPairReader reads; lock on it to touch it. */
public final class Holder {
    /**
     * ArrayDeque takes no locks of its own, and it refuses null entries.
     */
    public final ArrayDeque<String> queue = new ArrayDeque<>();
}
