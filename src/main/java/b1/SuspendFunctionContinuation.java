/*
 * A suspend continuation whose body only rethrows a failed result and otherwise hands it back,
 * carrying the given context for the base class.
 */
package b1;

import a1.CoroutineContext;

import kotlin.ResultKt;

public final class SuspendFunctionContinuation extends c1.ContinuationImpl {
    @Override
    public final Object invokeSuspend(Object result) {
        // Result goes through ResultKt.throwOnFailure first, then is returned unchanged.
        ResultKt.throwOnFailure(result);
        return result;
    }

    public SuspendFunctionContinuation(a1.Continuation completion, CoroutineContext context) {
        super(completion, context);
    }
}
