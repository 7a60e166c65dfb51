package c1;

/** Marks a continuation that has completed; it has no context any more. */
public final class CompletedContinuation implements a1.Continuation {
    public static final CompletedContinuation INSTANCE = new CompletedContinuation();

    @Override
    public final a1.CoroutineContext getContext() {
        throw new IllegalStateException("This continuation is already complete");
    }
}
