package o1;

/** A cancellable continuation that a dispatched continuation may hold as its state. */
public class g_2 {
    /** Set once the continuation has been released from its dispatched owner. */
    public volatile boolean b;

    /** Releases it: it is no longer reused by the dispatched continuation. */
    public void n() {
        b = true;
    }
}
