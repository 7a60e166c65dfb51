package o1;

/** A context element that carries thread-local state into the coroutine's thread. */
public interface ThreadContextElement extends a1.CoroutineContextElement {
}
