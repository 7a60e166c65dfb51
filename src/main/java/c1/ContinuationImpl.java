package c1;

public abstract class ContinuationImpl extends BaseContinuationImpl {
    public transient a1.Continuation intercepted;
    public final a1.CoroutineContext context;

    public ContinuationImpl(a1.Continuation completion, a1.CoroutineContext context) {
        super(completion);
        this.context = context;
    }

    @Override
    public a1.CoroutineContext getContext() {
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        return context;
    }

    @Override
    public void releaseIntercepted() {
        a1.Continuation intercepted = this.intercepted;
        // Nothing to release when intercepted is null or this instance; only the reset below runs.
        if (intercepted != null && intercepted != this) {
            a1.CoroutineContextElement element = getContext().get(a1.ContinuationInterceptorKey.INSTANCE);
            kotlin.jvm.internal.Intrinsics.checkNotNull(element);
            a1.ContinuationInterceptor interceptor = (a1.ContinuationInterceptor) element;
            t1.DispatchedContinuation dispatched = (t1.DispatchedContinuation) intercepted;
            // wait while the state still holds the marker value
            do {
            } while (t1.DispatchedContinuation.REUSABLE_CONTINUATION.get(dispatched) == t1.DispatchedContinuationMarkers.REUSABLE_CLAIMED);
            // Re-read after the wait; only a CancellableContinuationImpl state is released.
            Object state = t1.DispatchedContinuation.REUSABLE_CONTINUATION.get(dispatched);
            o1.CancellableContinuationImpl cancellable;
            if (state instanceof o1.CancellableContinuationImpl) {
                cancellable = (o1.CancellableContinuationImpl) state;
            } else {
                cancellable = null;
            }
            if (cancellable != null) {
                cancellable.releaseClaimedReusableContinuation();
            }
        }
        // Always reset, whether or not a release happened above.
        this.intercepted = CompletedContinuation.INSTANCE;
    }

    public ContinuationImpl(a1.Continuation completion) {
        // Takes the completion's context; a null completion leaves context null.
        this(completion, completion != null ? completion.getContext() : null);
    }
}
