package unnamed;

public abstract class ThreadLocalEventLoop {
    /**
     * Each thread gets its own loop, created on first use.
     */
    private static final ThreadLocal<EventLoop> loops = ThreadLocal.withInitial(EventLoop::new);

    /** This thread's loop, made on first use. */
    public static EventLoop currentEventLoop() {
        return loops.get();
    }
}
