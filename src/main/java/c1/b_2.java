package c1;

/** Marks a continuation that has completed; it has no context any more. */
public final class b_2 implements a1.d_2 {
    public static final b_2 b = new b_2();

    @Override
    public final a1.i_2 getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }
}
