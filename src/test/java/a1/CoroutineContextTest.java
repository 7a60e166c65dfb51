package a1;

import static org.junit.Assert.*;

import kotlin.ResultKt;
import kotlin.jvm.functions.Function2;
import org.junit.Test;

public class CoroutineContextTest {
    static final h_2 KA = new h_2() {}, KB = new h_2() {};

    static class E extends a_2 {
        final String n;
        E(h_2 k, String n) { super(k); this.n = n; }
        public String toString() { return n; }
    }
    static class T extends E implements o1.g0_2 { T(String n) { super(new h_2() {}, n); } }
    static class I extends E implements f_2 { I() { super(e_2.b, "I"); } }
    static class L extends c1.i_2 implements Function2<Object, Object, Object> {
        L(d_2 c) { super(2, c); }
        public Object k(Object r) { return r; }
        public Object invoke(Object a, Object b) { return null; }
    }
    static d_2 done(i_2 c) { return () -> c; }

    E a = new E(KA, "A"), b = new E(KB, "B");

    @Test public void contextAlgebra() {
        i_2 ab = a.t(b);
        assertSame(a, ab.m(KA));
        assertSame(b, ab.m(KB));
        assertSame(b, ab.s(KA));
        assertEquals("[A, B]", ab.toString());
        assertSame(a, j_2.b.t(a));
        assertSame(a, a.t(j_2.b));
        assertSame(j_2.b, a.s(KA));
    }

    @Test public void replacesSameKey() {
        E a2 = new E(KA, "A2");
        i_2 c = a.t(b).t(a2);
        assertEquals("[B, A2]", c.toString());
        assertSame(a2, c.m(KA));
    }

    @Test public void interceptorStaysOutermost() {
        I i = new I();
        assertEquals("[A, I]", i.t(a).toString());
        i_2 c = a.t(i).t(b);
        assertEquals("[A, B, I]", c.toString());
        assertSame(i, c.m(e_2.b));
    }

    @Test public void folds() {
        T t1 = new T("T1"), t2 = new T("T2");
        i_2 abt = a.t(b).t(t1), tat = t1.t(a).t(t2);
        assertEquals("A, B, T1", abt.e("", new b_2(0)));
        assertEquals("[A, B]", new b_2(1).e(a, b).toString());
        assertEquals("[A, B]", new b_2(2).e(a, b).toString());
        assertEquals("[A, B]", new b_2(3).e(a, b).toString());
        assertEquals(false, abt.e(false, new b_2(4)));
        assertEquals(3, abt.e(0, new b_2(5)));
        assertSame(t1, abt.e(0, new b_2(6)));
        assertEquals(2, tat.e(0, new b_2(6)));
        assertEquals(0, a.t(b).e(0, new b_2(6)));
        assertSame(t1, tat.e(null, new b_2(7)));
        assertNull(a.t(b).e(null, new b_2(7)));
    }

    @Test public void continuations() throws Exception {
        assertSame(b, new b1.e_2(null, b).getContext());
        assertSame(a, new L(done(a)).getContext());
        assertTrue(new L(null).toString().startsWith("Function2<"));
        Exception x = new Exception();
        Object fail = ResultKt.createFailure(x);
        for (c1.a_2 c : new c1.a_2[] {new b1.d_2(done(j_2.b)), new b1.e_2(null, a)}) {
            assertEquals("v", c.k("v"));
            try { c.k(fail); fail(); } catch (Exception e) { assertSame(x, e); }
        }
    }

    @Test public void restrictedNeedsEmptyContext() {
        assertSame(j_2.b, new b1.d_2(done(j_2.b)).getContext());
        assertThrows(IllegalArgumentException.class, () -> new b1.d_2(done(a)));
        assertSame(j_2.b, new b1.d_2(null).getContext());
    }

    @Test public void releaseIntercepted() throws Exception {
        b1.e_2 c = new b1.e_2(null, a.t(new I()));
        t1.g_2 g = new t1.g_2(c);
        o1.g_2 st = new o1.g_2();
        g.h = t1.b_2.c;
        c.d = g;
        Thread th = new Thread(() -> { try { Thread.sleep(100); } catch (InterruptedException e) {} g.h = st; });
        th.start();
        c.m();
        th.join();
        assertTrue(st.b);
        assertSame(c1.b_2.b, c.d);
    }

    @Test public void fileOpenOptionsEmpty() {
        assertEquals(0, app.files.FileOpenOptions.EMPTY_OPTIONS.length);
    }
}
