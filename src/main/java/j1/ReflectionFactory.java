package j1;

/** The reflection factory that renders lambdas. */
public final class ReflectionFactory {
    public static final ReflectionFactory INSTANCE = new ReflectionFactory();
}
