package a1;

/** The key of a context element. */
public interface CoroutineContextKey {
}
