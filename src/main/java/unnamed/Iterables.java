/*
 * Adapts an iterator for for-each use, and copies an iterable into a new ArrayList in iteration
 * order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class Iterables {
    /** Iterable once, over the given iterator. */
    public static <T> Iterable<T> asIterable(Iterator<T> iterator) {
        // Every iterator() call returns the same iterator, so a second pass finds nothing left.
        return () -> iterator;
    }

    public static <T> List<T> toList(Iterable<T> items) {
        List<T> list = new ArrayList<>();
        for (T item : items) list.add(item);
        return list;
    }
}
