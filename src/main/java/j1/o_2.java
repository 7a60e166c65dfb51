package j1;

/** The reflection factory that renders lambdas. */
public final class o_2 {
    public static final o_2 a = new o_2();
}
