package a1;

import i1.p_2;

/**
 * e folds elements, m looks up by key, s removes a key, t combines two contexts.
 */
public interface i_2 {
    Object e(Object initial, p_2 operation);

    g_2 m(h_2 key);

    i_2 s(h_2 key);

    i_2 t(i_2 context);
}
