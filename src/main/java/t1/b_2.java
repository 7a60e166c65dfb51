package t1;

/** Markers for a dispatched continuation's state. */
public final class b_2 {
    /** The state while a reusable continuation is being claimed. */
    public static final Object c = new Object();
}
