/*
 * Supplies the step functions passed to a context fold, one object per opcode: each call takes the
 * accumulator so far and one element and returns the next accumulator. Opcode 1 merges an element
 * into an accumulated context, replacing any element with the same key and keeping a
 * ContinuationInterceptor outermost. Other opcodes build a display string, count elements, or pick
 * out ThreadContextElement entries. The opcode is fixed at construction and read on each invoke.
 */
package a1;

import kotlin.jvm.functions.Function2;

import o1.ThreadContextElement;

import t1.ThreadState;

/** Fold operations over context elements, selected by {@link #opcode}. */
public final class FoldOperation implements Function2<Object, Object, Object> {
    public final int opcode;

    public FoldOperation(int opcode) {
        this.opcode = opcode;
    }

    /**
     * The fold chosen by opcode: 0 joins strings, 1 combines contexts, 5 counts, 7 finds the
     * first ThreadContextElement.
     */
    @Override
    public final Object invoke(Object acc, Object element) {
        switch (this.opcode) {
            case 0: {
                String accString = (String) acc;
                CoroutineContextElement elementValue = (CoroutineContextElement) element;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(accString, "acc");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(elementValue, "element");
                // The first element gets no leading separator, so folding elements A then B from
                // "" gives "A" and then "A, B".
                if (accString.length() == 0) {
                    return elementValue.toString();
                }
                return accString + ", " + elementValue;
            }
            case 1: {
                CoroutineContext accContext = (CoroutineContext) acc;
                CoroutineContextElement elementValue = (CoroutineContextElement) element;
                CoroutineContext result = elementValue;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(accContext, "acc");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(result, "element");
                // Removing the element's own key first means a newer element replaces an older one
                // with the same key instead of sitting beside it.
                CoroutineContext left = accContext.minusKey(elementValue.getKey());
                EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
                // If nothing else remains, the element alone is the result, with no
                // CombinedContext wrapper.
                if (left != empty) {
                    // keep the interceptor outermost when combining
                    ContinuationInterceptorKey interceptorKey = ContinuationInterceptorKey.INSTANCE;
                    ContinuationInterceptor interceptor = (ContinuationInterceptor) left.get(interceptorKey);
                    if (interceptor == null) {
                        result = new CombinedContext(elementValue, left);
                    } else {
                        CoroutineContext remaining = left.minusKey(interceptorKey);
                        // When the interceptor was the only other element, the pair is just
                        // interceptor and element; otherwise the remaining elements sit under the
                        // new element and the interceptor wraps them all.
                        if (remaining == empty) {
                            result = new CombinedContext(interceptor, result);
                        } else {
                            result = new CombinedContext(interceptor, new CombinedContext(elementValue, remaining));
                        }
                    }
                }
                return result;
            }
            // Opcodes 2 and 3 both add the element to the accumulated context through plus.
            case 2:
                return ((CoroutineContext) acc).plus((CoroutineContextElement) element);
            case 3:
                return ((CoroutineContext) acc).plus((CoroutineContextElement) element);
            case 4: {
                Boolean accFlag = (Boolean) acc;
                accFlag.booleanValue();
                CoroutineContextElement elementValue = (CoroutineContextElement) element;
                // Returns the flag unchanged, whatever the element is.
                return accFlag;
            }
            case 5: {
                int count = (Integer) acc;
                CoroutineContextElement elementValue = (CoroutineContextElement) element;
                // Each element adds one, so folding three elements from 0 yields 3.
                return count + 1;
            }
            case 6: {
                CoroutineContextElement elementValue = (CoroutineContextElement) element;
                // Only ThreadContextElement elements change the accumulator; a non-Integer accumulator counts as
                // 1.
                if (elementValue instanceof ThreadContextElement) {
                    Integer count = acc instanceof Integer ? (Integer) acc : null;
                    int index = count != null ? count : 1;
                    // E.g. accumulator 0 with a ThreadContextElement returns that element;
                    // accumulator 2 returns 3; a non-Integer accumulator, such as an element
                    // stored earlier, counts as 1 and gives 2.
                    if (index == 0) {
                        acc = elementValue;
                    } else {
                        acc = index + 1;
                    }
                }
                return acc;
            }
            case 7: {
                ThreadContextElement found = (ThreadContextElement) acc;
                CoroutineContextElement elementValue = (CoroutineContextElement) element;
                // Keeps the first ThreadContextElement met; later elements never replace a found one.
                if (found == null) {
                    if (elementValue instanceof ThreadContextElement) {
                        found = (ThreadContextElement) elementValue;
                    } else {
                        found = null;
                    }
                }
                return found;
            }
            default: {
                // Any other opcode returns the ThreadState accumulator untouched.
                ThreadState state = (ThreadState) acc;
                CoroutineContextElement elementValue = (CoroutineContextElement) element;
                return state;
            }
        }
    }
}
