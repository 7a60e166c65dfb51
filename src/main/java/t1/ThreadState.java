package t1;

/** The thread-local state gathered while a context's elements are folded. */
public final class ThreadState {
}
