package a1;

/** The continuation interceptor, kept outermost when contexts are combined (see FoldOperation). */
public interface ContinuationInterceptor extends CoroutineContextElement {
}
