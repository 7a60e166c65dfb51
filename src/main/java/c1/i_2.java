package c1;

import j1.o_2;

public abstract class i_2 extends c_2 implements j1.e_2 {
    public final int e;

    public i_2(int arity, a1.d_2 completion) {
        super(completion);
        this.e = arity;
    }

    @Override
    public final int a() {
        return e;
    }

    @Override
    public final String toString() {
        if (b == null) {
            o_2.a.getClass();
            // render the lambda by its function interface, without the package prefix
            String rendered = getClass().getGenericInterfaces()[0].toString();
            if (rendered.startsWith("kotlin.jvm.functions.")) {
                // 21 is the length of "kotlin.jvm.functions.", so
                // "kotlin.jvm.functions.Function2<...>" becomes "Function2<...>".
                rendered = rendered.substring(21);
            }
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rendered, "renderLambdaToString(...)");
            return rendered;
        }
        return super.toString();
    }
}
