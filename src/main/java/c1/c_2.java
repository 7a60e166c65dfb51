package c1;

public abstract class c_2 extends a_2 {
    public transient a1.d_2 d;
    public final a1.i_2 c;

    public c_2(a1.d_2 completion, a1.i_2 context) {
        super(completion);
        c = context;
    }

    @Override
    public a1.i_2 getContext() {
        a1.i_2 context = c;
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        return context;
    }

    @Override
    public void m() {
        a1.d_2 intercepted = d;
        // Nothing to release when d is null or this instance; only the reset below runs.
        if (intercepted != null && intercepted != this) {
            a1.g_2 element = getContext().m(a1.e_2.b);
            kotlin.jvm.internal.Intrinsics.checkNotNull(element);
            a1.f_2 interceptor = (a1.f_2) element;
            t1.g_2 dispatched = (t1.g_2) intercepted;
            // wait while the state still holds the marker value
            do {
            } while (t1.g_2.i.get(dispatched) == t1.b_2.c);
            // Re-read after the wait; only a state of type o1.g_2 gets n() called.
            Object state = t1.g_2.i.get(dispatched);
            o1.g_2 cancellable;
            if (state instanceof o1.g_2) {
                cancellable = (o1.g_2) state;
            } else {
                cancellable = null;
            }
            if (cancellable != null) {
                cancellable.n();
            }
        }
        // Always reset, whether or not a release happened above.
        d = b_2.b;
    }

    public c_2(a1.d_2 completion) {
        // Takes the completion's context; a null completion leaves c null.
        this(completion, completion != null ? completion.getContext() : null);
    }
}
