/*
 * Holds a context as a left-leaning chain: get searches from the last element back, fold visits
 * the left side first so elements come in added order, and minusKey rebuilds only what changes.
 */
package a1;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

/** A context of two or more elements: left holds the earlier ones, element the last. */
public final class CombinedContext implements CoroutineContext, Serializable {
    public final CoroutineContextElement element;
    public final CoroutineContext left;

    public CombinedContext(CoroutineContextElement element, CoroutineContext left) {
        this.element = element;
        this.left = left;
    }

    @Override
    public final Object fold(Object initial, Function2<Object, Object, Object> operation) {
        return operation.invoke(left.fold(initial, operation), element);
    }

    @Override
    public final CoroutineContextElement get(CoroutineContextKey key) {
        CoroutineContextElement found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContextKey key) {
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        // Returning this when nothing was removed keeps identity, which this very test relies on
        // one level up.
        if (newLeft == left) {
            return this;
        }
        // If removal emptied the left side, the last element stands alone rather than paired with
        // the empty context.
        return newLeft == EmptyCoroutineContext.INSTANCE ? element : new CombinedContext(element, newLeft);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return context == EmptyCoroutineContext.INSTANCE ? this : (CoroutineContext) context.fold(this, new FoldOperation(1));
    }

    @Override
    public final String toString() {
        // Opcode 0 joins the elements with commas, e.g. [A, B].
        return "[" + fold("", new FoldOperation(0)) + "]";
    }
}
