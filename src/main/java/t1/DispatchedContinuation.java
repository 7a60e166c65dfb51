/*
 * Wraps a continuation for dispatch. Its context is always the wrapped continuation's, and the
 * volatile reusableContinuation slot holds either a claim marker or a reusable cancellable
 * continuation.
 */
package t1;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A continuation handed to a dispatcher; its state may hold a reusable CancellableContinuationImpl. */
public final class DispatchedContinuation implements a1.Continuation {
    /**
     * The updater is built by field name, so it must stay in step with the volatile Object field
     * below.
     */
    public static final AtomicReferenceFieldUpdater REUSABLE_CONTINUATION = AtomicReferenceFieldUpdater.newUpdater(DispatchedContinuation.class, Object.class, "reusableContinuation");

    public volatile Object reusableContinuation;
    public final a1.Continuation continuation;

    public DispatchedContinuation(a1.Continuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public final a1.CoroutineContext getContext() {
        return continuation.getContext();
    }
}
