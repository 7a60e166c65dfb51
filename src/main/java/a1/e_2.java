package a1;

/** The key of the continuation interceptor. */
public final class e_2 implements h_2 {
    public static final e_2 b = new e_2();
}
