package o1;

/** A context element that carries thread-local state into the coroutine's thread. */
public interface g0_2 extends a1.g_2 {
}
