package c1;

import a1.EmptyCoroutineContext;

public abstract class RestrictedContinuationImpl extends BaseContinuationImpl {
    public RestrictedContinuationImpl(a1.Continuation completion) {
        super(completion);
        // Any completion with a non-empty context is rejected, matching getContext, which always
        // returns the empty one. A null completion (the initial lambda object) is not checked.
        if (completion != null && completion.getContext() != EmptyCoroutineContext.INSTANCE) {
            throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
        }
    }

    @Override
    public final a1.CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
