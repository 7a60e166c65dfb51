package a1;

import i1.p_2;

import java.io.Serializable;

public final class j_2 implements i_2, Serializable {
    /**
     * Single shared empty context; other code compares against it with !=, so no other instance
     * should exist.
     */
    public static final j_2 b = new j_2();

    @Override
    public final Object e(Object initial, p_2 operation) {
        return initial;
    }

    @Override
    public final int hashCode() {
        return 0;
    }

    @Override
    public final g_2 m(h_2 key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        return null;
    }

    @Override
    public final i_2 s(h_2 key) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(key, "key");
        return this;
    }

    @Override
    public final i_2 t(i_2 context) {
        // Combining with the empty context gives the other context as is.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        return context;
    }

    @Override
    public final String toString() {
        return "EmptyCoroutineContext";
    }

    /** Deserializing gives back the shared instance, so the != checks still hold. */
    private Object readResolve() {
        return b;
    }
}
