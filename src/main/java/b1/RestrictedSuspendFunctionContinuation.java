/*
 * A restricted suspend continuation whose body only rethrows a failed result and otherwise hands
 * it back; the base class requires an empty completion context.
 */
package b1;

import c1.RestrictedContinuationImpl;

import kotlin.ResultKt;

public final class RestrictedSuspendFunctionContinuation extends RestrictedContinuationImpl {
    @Override
    public final Object invokeSuspend(Object result) {
        // Result goes through ResultKt.throwOnFailure first, then is returned unchanged.
        ResultKt.throwOnFailure(result);
        return result;
    }

    public RestrictedSuspendFunctionContinuation(a1.Continuation completion) {
        super(completion);
    }
}
