package unnamed;

/** A coroutine that waits in its scope for a value; doResume is its suspend function. */
public class Coroutine {
    public final Scope scope;

    public Coroutine(Scope scope) {
        this.scope = scope;
    }

    /**
     * Hands its frame to the host's scope and suspends; resumed, it answers the value it was
     * resumed with. A frame marked resumed is taken up again instead of starting a new one.
     */
    public static Object doResume(Coroutine host, boolean started, Continuation continuation) {
        HostContinuation frame;
        // The top bit of label marks a frame handed back for resumption, and it is cleared before
        // use. Example: label 1 marked is Integer.MIN_VALUE + 1, which becomes 1 again.
        if (continuation instanceof HostContinuation && (((HostContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (HostContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new HostContinuation(host, continuation);
        }
        // A nonzero label means the frame has already suspended, so its stored result is the
        // answer.
        if (frame.label != 0) return frame.result;
        // The locals that outlive the suspension are kept in the frame.
        frame.owner = host;
        frame.context = host.scope;
        frame.started = started;
        // Label 1 records that the frame has suspended at its one suspension point.
        frame.label = 1;
        host.scope.await(frame);
        // The caller must stop here and wait for the frame to be resumed.
        return ContinuationBase.SUSPENDED;
    }
}
