package unnamed;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Sets in the order given, and the coroutine context installed on the running thread. */
public abstract class SetFactory {
    /** The context of the continuation running on this thread now; null outside any. */
    public static final ThreadLocal<Object> threadContext = new ThreadLocal<>();

    @SafeVarargs
    public static <T> Set<T> setOf(T... elements) {
        // Duplicates collapse into the first one, and the order of first appearance is kept.
        return new LinkedHashSet<>(Arrays.asList(elements));
    }

    /** What a continuation in this context installs on its thread while it runs: the context. */
    public static Object createThreadContext(CoroutineContext context) {
        return context;
    }

    /** Installs the element and answers what was installed before, for restoreContext. */
    public static Object enterContext(CoroutineContext context, Object countOrElement) {
        Object previous = threadContext.get();
        // Each call must be paired with restoreContext given the returned value, so nested
        // continuations unwind in reverse order.
        threadContext.set(countOrElement);
        return previous;
    }

    public static void restoreContext(CoroutineContext context, Object previous) {
        // previous may be null, which leaves no context installed.
        threadContext.set(previous);
    }
}
