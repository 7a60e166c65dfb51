/*
 * Makes one element act as a context holding only itself: lookup and key removal match its own
 * key, and merging folds the other context onto it.
 */
package L1;

import a1.CoroutineContext;
import a1.CoroutineContextElement;
import a1.CoroutineContextKey;
import a1.EmptyCoroutineContext;
import a1.FoldOperation;

/** Lookup, key removal and combining for a single context element. */
public final class ElementDefaults {
    private ElementDefaults() {
    }

    public static CoroutineContextElement get(CoroutineContextElement element, CoroutineContextKey key) {
        return element.getKey().equals(key) ? element : null;
    }

    public static CoroutineContext minusKey(CoroutineContextElement element, CoroutineContextKey key) {
        return element.getKey().equals(key) ? EmptyCoroutineContext.INSTANCE : element;
    }

    public static CoroutineContext plus(CoroutineContextElement element, CoroutineContext context) {
        // Each folded element replaces any with its key, so plus(A, B) with equal keys gives B; an
        // empty context returns the element unchanged.
        return context == EmptyCoroutineContext.INSTANCE ? element : (CoroutineContext) context.fold(element, new FoldOperation(1));
    }
}
