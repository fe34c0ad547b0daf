package unnamed;

import java.util.ArrayDeque;

/** Unconfined tasks waiting for the thread's event loop, first in first out. */
public final class TaskQueue extends ArrayDeque<DispatchedTask> {
}
