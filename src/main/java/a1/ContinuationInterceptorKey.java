package a1;

/** The key of the continuation interceptor. */
public final class ContinuationInterceptorKey implements CoroutineContextKey {
    public static final ContinuationInterceptorKey INSTANCE = new ContinuationInterceptorKey();
}
