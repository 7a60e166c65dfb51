package a1;

/** A continuation, running in its context. */
public interface Continuation {
    CoroutineContext getContext();
}
