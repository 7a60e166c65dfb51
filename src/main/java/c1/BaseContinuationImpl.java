package c1;

/** Base of the compiled continuations: completion receives the result. */
public abstract class BaseContinuationImpl implements a1.Continuation {
    public final a1.Continuation completion;

    public BaseContinuationImpl(a1.Continuation completion) {
        this.completion = completion;
    }

    /** Runs the body with the result it resumes with. */
    public abstract Object invokeSuspend(Object result);

    /** Releases the intercepted continuation; nothing is intercepted at this level. */
    public void releaseIntercepted() {
    }
}
