package a1;

/** An element of a context: itself a context that holds only itself, under its key. */
public interface CoroutineContextElement extends CoroutineContext {
    CoroutineContextKey getKey();
}
