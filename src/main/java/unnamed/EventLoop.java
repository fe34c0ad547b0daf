package unnamed;

/**
 * A thread's loop. useCount counts users: 1 per plain use, 2^32 per unconfined one, so 2^32 or
 * more means an unconfined loop is active.
 */
public final class EventLoop {
    public long useCount;
    public TaskQueue unconfinedQueue;

    public void incrementUseCount(boolean unconfined) {
        // Unconfined users count in the upper 32 bits and plain ones in the lower. Example: two
        // plain users and one unconfined user give 2^32 + 2.
        useCount += unconfined ? 1L << 32 : 1L;
    }

    public void decrementUseCount(boolean unconfined) {
        // Each call must match an increment of the same kind, or one half borrows from the other.
        useCount -= unconfined ? 1L << 32 : 1L;
    }

    /** Runs the first queued unconfined task; false when there was none. */
    public boolean processUnconfinedEvent() {
        // When no queue has been made yet, there is nothing to run.
        DispatchedTask task = unconfinedQueue == null ? null : unconfinedQueue.pollFirst();
        if (task == null) return false;
        task.run();
        return true;
    }
}
