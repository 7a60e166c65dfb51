// Stand-in for the Flutter engine (not served, not rebuilt here): a method channel.
package s0;

import B.j_2;

import F0.b_2;

import N0.k_2;

import O0.l;
import O0.q_2;

public final class m_2 {
    public final j_2 a;
    public final String b;
    public final q_2 c;

    public m_2(j_2 messenger, String name) {
        this(messenger, name, q_2.a);
    }

    public m_2(j_2 messenger, String name, q_2 codec) {
        this.a = messenger;
        this.b = name;
        this.c = codec;
    }

    public m_2(b_2 executor, String name, q_2 codec) {
        this(executor.k, name, codec);
    }

    /** Looks up the engine's injected services; this stand-in has none to look up. */
    public static void f() {
    }

    /** Sets the handler that Dart's calls on this channel reach. */
    public void j(l handler) {
        a.setMethodCallHandler(b, handler);
    }

    /** Sends a call to the Dart side. No Dart runs here, so the callback is never answered. */
    public void g(String method, Object arguments, k_2 callback) {
        a.send(b, new e_2(method, arguments));
    }
}
