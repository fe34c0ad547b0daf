/*
 * Resumable frame for Coroutine.doResume: invokeSuspend stores the incoming result, flags label
 * and re-enters doResume with this frame and the host coroutine.
 */
package unnamed;

public final class HostContinuation extends ContinuationBase {
    public Coroutine owner;
    public Scope context;
    public boolean started;
    public Object result;
    public int label;
    public final Coroutine host;

    public HostContinuation(Coroutine coroutine, Continuation continuation) {
        super(continuation);
        this.host = coroutine;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // ORing in Integer.MIN_VALUE sets only the top bit, leaving the low 31 bits of label
        // unchanged.
        this.label |= Integer.MIN_VALUE;
        return Coroutine.doResume(host, false, this);
    }
}
