package o1;

/** A cancellable continuation that a dispatched continuation may hold as its state. */
public class CancellableContinuationImpl {
    /** Set once the continuation has been released from its dispatched owner. */
    public volatile boolean released;

    /** Releases it: it is no longer reused by the dispatched continuation. */
    public void releaseClaimedReusableContinuation() {
        released = true;
    }
}
