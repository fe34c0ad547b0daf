package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/** Shared entries by key, safe across threads. */
public final class Registry extends ConcurrentHashMap<Object, Object> {
}
