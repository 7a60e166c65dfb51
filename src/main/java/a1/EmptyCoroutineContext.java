/*
 * Represents a coroutine context that holds no elements, as one shared instance. Folding returns
 * the initial value untouched, lookups find nothing, removing a key returns this same object, and
 * adding a context yields that context unchanged. Other code compares contexts to INSTANCE by
 * identity, so the empty case is recognised by reference rather than by equals.
 */
package a1;

import java.io.Serializable;

import kotlin.jvm.functions.Function2;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public final Object fold(Object initial, Function2<Object, Object, Object> operation) {
        return initial;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final CoroutineContextElement get(CoroutineContextKey key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContextKey key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    /** Deserializing gives back the shared instance, so the != checks still hold. */
    private Object readResolve() {
        return INSTANCE;
    }
}
