// Stand-in for the Flutter engine (not served, not rebuilt here): a forwarder to its owner.
// As a Dart executor's messenger it hands messages to the executor; made with an owner that
// handles method calls, it is a handler that hands each call to that owner.
package B;

import F0.b_2;

import N0.k_2;

import O0.l;

import s0.e_2;

public final class j_2 implements l {
    public final Object a;
    public final int b;

    public j_2(Object owner, int variant) {
        this.a = owner;
        this.b = variant;
    }

    public void setMethodCallHandler(String channel, l handler) {
        ((b_2) a).setMethodCallHandler(channel, handler);
    }

    public void send(String channel, e_2 call) {
        ((b_2) a).send(channel, call);
    }

    @Override
    public void b(e_2 call, k_2 result) {
        ((l) a).b(call, result);
    }
}
