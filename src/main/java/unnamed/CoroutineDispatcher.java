package unnamed;

/** Decides where resumed continuations run; handed in by the code that builds them. */
public abstract class CoroutineDispatcher {
    public abstract boolean isDispatchNeeded(CoroutineContext context);

    public abstract void dispatch(CoroutineContext context, Runnable block);
}
