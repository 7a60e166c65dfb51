package a1;

import i1.p_2;

import o1.g0_2;

import t1.w_2;

/** Fold operations over context elements, selected by {@link #b}. */
public final class b_2 implements p_2 {
    public final int b;

    public b_2(int opcode) {
        this.b = opcode;
    }

    /**
     * The fold chosen by b: 0 joins strings, 1 combines contexts, 5 counts, 7 finds the first
     * g0_2.
     */
    @Override
    public final Object e(Object acc, Object element) {
        switch (this.b) {
            case 0: {
                String accString = (String) acc;
                g_2 elementValue = (g_2) element;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(accString, "acc");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(elementValue, "element");
                // An empty accumulator means no element yet, so no separator: "", then A, then B
                // gives "A, B".
                if (accString.length() == 0) {
                    return elementValue.toString();
                }
                return accString + ", " + elementValue;
            }
            case 1: {
                i_2 accContext = (i_2) acc;
                g_2 elementValue = (g_2) element;
                i_2 result = elementValue;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(accContext, "acc");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "element");
                // Drop any element with the same key first, so the new element replaces it and is
                // never duplicated.
                i_2 left = accContext.s(elementValue.getKey());
                j_2 empty = j_2.b;
                // When the accumulator held only that key, the element alone is the result.
                if (left != empty) {
                    // keep the interceptor outermost when combining
                    e_2 interceptorKey = e_2.b;
                    f_2 interceptor = (f_2) left.m(interceptorKey);
                    if (interceptor == null) {
                        result = new c_2(elementValue, left);
                    } else {
                        i_2 remaining = left.s(interceptorKey);
                        // With only the interceptor left, the pair is just interceptor plus
                        // element.
                        if (remaining == empty) {
                            result = new c_2(interceptor, result);
                        } else {
                            result = new c_2(interceptor, new c_2(elementValue, remaining));
                        }
                    }
                }
                return result;
            }
            case 2:
                return ((i_2) acc).t((g_2) element);
            case 3:
                return ((i_2) acc).t((g_2) element);
            case 4: {
                Boolean accFlag = (Boolean) acc;
                // Unboxing throws on a null accumulator; otherwise the flag passes through
                // unchanged.
                accFlag.booleanValue();
                g_2 elementValue = (g_2) element;
                return accFlag;
            }
            case 5: {
                int count = (Integer) acc;
                g_2 elementValue = (g_2) element;
                // Counts every element: starting from 0 over three elements gives 3.
                return count + 1;
            }
            case 6: {
                g_2 elementValue = (g_2) element;
                // Only g0_2 elements change the accumulator; a non-Integer accumulator counts as
                // 1.
                if (elementValue instanceof g0_2) {
                    Integer count = acc instanceof Integer ? (Integer) acc : null;
                    int index = count != null ? count : 1;
                    if (index == 0) {
                        acc = elementValue;
                    } else {
                        acc = index + 1;
                    }
                }
                return acc;
            }
            case 7: {
                g0_2 found = (g0_2) acc;
                g_2 elementValue = (g_2) element;
                // Keeps the first g0_2 met; later elements never replace a found one.
                if (found == null) {
                    if (elementValue instanceof g0_2) {
                        found = (g0_2) elementValue;
                    } else {
                        found = null;
                    }
                }
                return found;
            }
            default: {
                w_2 state = (w_2) acc;
                g_2 elementValue = (g_2) element;
                return state;
            }
        }
    }
}
