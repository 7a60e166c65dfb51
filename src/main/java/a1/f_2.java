package a1;

/** The continuation interceptor, kept outermost when contexts are combined (see b_2). */
public interface f_2 extends g_2 {
}
