/*
 * Checks how coroutine contexts combine, replace and fold their elements by key, which context
 * each continuation kind reports, and how an intercepted continuation is released. Contexts are
 * built from plain elements under the two shared keys, from thread elements with fresh keys, and
 * from an interceptor under the interceptor key. The release test races a second thread against
 * releaseIntercepted to show that the claimed marker is waited out.
 */
package a1;

import static org.junit.Assert.*;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class CoroutineContextTest {
    /**
     * Anonymous subclasses give each key a distinct identity; T below makes a fresh key for each
     * instance, so two T elements never replace each other.
     */
    static final CoroutineContextKey KA = new CoroutineContextKey() {}, KB = new CoroutineContextKey() {};

    static class E extends AbstractCoroutineContextElement {
        final String n;
        E(CoroutineContextKey k, String n) { super(k); this.n = n; }
        public String toString() { return n; }
    }
    static class T extends E implements o1.ThreadContextElement { T(String n) { super(new CoroutineContextKey() {}, n); } }
    static class I extends E implements ContinuationInterceptor { I() { super(ContinuationInterceptorKey.INSTANCE, "I"); } }
    static class L extends c1.SuspendLambda implements Function2<Object, Object, Object> {
        L(Continuation c) { super(2, c); }
        public Object invokeSuspend(Object r) { return r; }
        public Object invoke(Object a, Object b) { return null; }
    }
    /**
     * The lambda supplies getContext, so this completion reports c and does nothing else.
     */
    static Continuation done(CoroutineContext c) { return () -> c; }

    E a = new E(KA, "A"), b = new E(KB, "B");

    @Test public void contextAlgebra() {
        CoroutineContext ab = a.plus(b);
        assertSame(a, ab.get(KA));
        assertSame(b, ab.get(KB));
        assertSame(b, ab.minusKey(KA));
        assertEquals("[A, B]", ab.toString());
        assertSame(a, EmptyCoroutineContext.INSTANCE.plus(a));
        assertSame(a, a.plus(EmptyCoroutineContext.INSTANCE));
        assertSame(EmptyCoroutineContext.INSTANCE, a.minusKey(KA));
    }

    @Test public void replacesSameKey() {
        E a2 = new E(KA, "A2");
        // Adding an element whose key is already present drops the old one and puts the new one
        // last, so A moves from first place to after B.
        CoroutineContext c = a.plus(b).plus(a2);
        assertEquals("[B, A2]", c.toString());
        assertSame(a2, c.get(KA));
    }

    @Test public void interceptorStaysOutermost() {
        I i = new I();
        // Whatever order the elements are added in, the interceptor is rendered after every other
        // element.
        assertEquals("[A, I]", i.plus(a).toString());
        CoroutineContext c = a.plus(i).plus(b);
        assertEquals("[A, B, I]", c.toString());
        assertSame(i, c.get(ContinuationInterceptorKey.INSTANCE));
    }

    @Test public void folds() {
        T t1 = new T("T1"), t2 = new T("T2");
        CoroutineContext abt = a.plus(b).plus(t1), tat = t1.plus(a).plus(t2);
        // Operation 0 joins the names with a comma and a space, and operation 5 counts the three
        // elements. Operation 6 yields the single thread element itself, 2 when there are two, and
        // 0 when there are none. Operation 7 gives T1 from T1, A, T2, and null when there is no
        // thread element.
        assertEquals("A, B, T1", abt.fold("", new FoldOperation(0)));
        assertEquals("[A, B]", new FoldOperation(1).invoke(a, b).toString());
        assertEquals("[A, B]", new FoldOperation(2).invoke(a, b).toString());
        assertEquals("[A, B]", new FoldOperation(3).invoke(a, b).toString());
        assertEquals(false, abt.fold(false, new FoldOperation(4)));
        assertEquals(3, abt.fold(0, new FoldOperation(5)));
        assertSame(t1, abt.fold(0, new FoldOperation(6)));
        assertEquals(2, tat.fold(0, new FoldOperation(6)));
        assertEquals(0, a.plus(b).fold(0, new FoldOperation(6)));
        assertSame(t1, tat.fold(null, new FoldOperation(7)));
        assertNull(a.plus(b).fold(null, new FoldOperation(7)));
    }

    @Test public void continuations() throws Exception {
        assertSame(b, new b1.SuspendFunctionContinuation(null, b).getContext());
        assertSame(a, new L(done(a)).getContext());
        assertTrue(new L(null).toString().startsWith("Function2<"));
        Exception x = new Exception();
        Object fail = ResultKt.createFailure(x);
        // Both kinds return a plain result unchanged and rethrow the very exception held in a
        // failure result.
        for (c1.BaseContinuationImpl c : new c1.BaseContinuationImpl[] {new b1.RestrictedSuspendFunctionContinuation(done(EmptyCoroutineContext.INSTANCE)), new b1.SuspendFunctionContinuation(null, a)}) {
            assertEquals("v", c.invokeSuspend("v"));
            try { c.invokeSuspend(fail); fail(); } catch (Exception e) { assertSame(x, e); }
        }
    }

    @Test public void restrictedNeedsEmptyContext() {
        assertSame(EmptyCoroutineContext.INSTANCE, new b1.RestrictedSuspendFunctionContinuation(done(EmptyCoroutineContext.INSTANCE)).getContext());
        assertThrows(IllegalArgumentException.class, () -> new b1.RestrictedSuspendFunctionContinuation(done(a)));
        assertSame(EmptyCoroutineContext.INSTANCE, new b1.RestrictedSuspendFunctionContinuation(null).getContext());
    }

    @Test public void releaseIntercepted() throws Exception {
        b1.SuspendFunctionContinuation c = new b1.SuspendFunctionContinuation(null, a.plus(new I()));
        t1.DispatchedContinuation g = new t1.DispatchedContinuation(c);
        o1.CancellableContinuationImpl st = new o1.CancellableContinuationImpl();
        g.reusableContinuation = t1.DispatchedContinuationMarkers.REUSABLE_CLAIMED;
        c.intercepted = g;
        // The state stays at the claimed marker for about 100 ms before the cancellable
        // continuation is published, so releaseIntercepted has to wait for it; st.released being
        // true after join shows that it did.
        Thread th = new Thread(() -> { try { Thread.sleep(100); } catch (InterruptedException e) {} g.reusableContinuation = st; });
        th.start();
        c.releaseIntercepted();
        th.join();
        assertTrue(st.released);
        assertSame(c1.CompletedContinuation.INSTANCE, c.intercepted);
    }

    @Test public void fileOpenOptionsEmpty() {
        assertEquals(0, app.files.FileOpenOptions.EMPTY_OPTIONS.length);
    }
}
