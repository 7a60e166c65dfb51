// Stand-in for the Flutter engine (not served, not rebuilt here): a method-call handler.
package O0;

import N0.k_2;

import s0.e_2;

public interface l {
    void b(e_2 call, k_2 result);
}
