package a1;

import kotlin.jvm.functions.Function2;

/**
 * fold folds elements, get looks up by key, minusKey removes a key, plus combines two contexts.
 */
public interface CoroutineContext {
    Object fold(Object initial, Function2<Object, Object, Object> operation);

    CoroutineContextElement get(CoroutineContextKey key);

    CoroutineContext minusKey(CoroutineContextKey key);

    CoroutineContext plus(CoroutineContext context);
}
