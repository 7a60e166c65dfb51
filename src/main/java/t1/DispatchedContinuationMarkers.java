package t1;

/** Markers for a dispatched continuation's state. */
public final class DispatchedContinuationMarkers {
    /** The state while a reusable continuation is being claimed. */
    public static final Object REUSABLE_CLAIMED = new Object();
}
