/*
 * A suspend lambda continuation that records its arity and, while it has no completion, prints as
 * its function interface.
 */
package c1;

import j1.ReflectionFactory;

import kotlin.jvm.internal.FunctionBase;

public abstract class SuspendLambda extends ContinuationImpl implements FunctionBase<Object> {
    public final int arity;

    /**
     * ContinuationImpl takes the context from completion, so it stays null when completion is
     * null.
     */
    public SuspendLambda(int arity, a1.Continuation completion) {
        super(completion);
        this.arity = arity;
    }

    @Override
    public final int getArity() {
        return arity;
    }

    @Override
    public final String toString() {
        // Without a completion, the text is the class's first generic interface, e.g.
        // kotlin.jvm.functions.Function2<...>; with one, Object's default text is used.
        if (completion == null) {
            ReflectionFactory.INSTANCE.getClass();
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
