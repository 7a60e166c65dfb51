/*
 * A single element acting as a whole context; subclasses give only the key and may override get
 * and minusKey, while fold, getKey and plus are final.
 */
package a1;

import kotlin.jvm.functions.Function2;

/**
 * Element of a context, keyed by key; lookup, key removal and combining all route through
 * L1.ElementDefaults.
 */
public abstract class AbstractCoroutineContextElement implements CoroutineContextElement {
    public final CoroutineContextKey key;

    public AbstractCoroutineContextElement(CoroutineContextKey key) {
        this.key = key;
    }

    @Override
    public final Object fold(Object initial, Function2<Object, Object, Object> operation) {
        // Folding a lone element is one step: the operation gets the initial value and this
        // element, e.g. counting with opcode 5 from 0 gives 1.
        return operation.invoke(initial, this);
    }

    @Override
    public final CoroutineContextKey getKey() {
        return key;
    }

    @Override
    public CoroutineContextElement get(CoroutineContextKey key) {
        return L1.ElementDefaults.get(this, key);
    }

    @Override
    public CoroutineContext minusKey(CoroutineContextKey key) {
        return L1.ElementDefaults.minusKey(this, key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return L1.ElementDefaults.plus(this, context);
    }
}
