package t1;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A continuation handed to a dispatcher; its state may hold a reusable o1.g_2. */
public final class g_2 implements a1.d_2 {
    public static final AtomicReferenceFieldUpdater i = AtomicReferenceFieldUpdater.newUpdater(g_2.class, Object.class, "h");

    public volatile Object h;
    public final a1.d_2 b;

    public g_2(a1.d_2 continuation) {
        this.b = continuation;
    }

    @Override
    public final a1.i_2 getContext() {
        return b.getContext();
    }
}
