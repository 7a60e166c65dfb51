// Stand-in for the Flutter engine (not served, not rebuilt here): the Dart executor.
// No Dart runs: calls sent to Dart are kept in sent, and handlers registered per channel are kept
// in handlers, where a launcher or a test plays Dart by handing them calls.
package F0;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import B.j_2;

import O0.l;

import s0.e_2;

public class b_2 {
    /** The messenger of this executor. */
    public final j_2 k = new j_2(this, 0);
    /** Method-call handlers by channel name. */
    public final Map<String, l> handlers = new HashMap<>();
    /** Calls sent to Dart, in order, each under its channel name. */
    public final List<Map.Entry<String, e_2>> sent = new ArrayList<>();

    public void setMethodCallHandler(String channel, l handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, e_2 call) {
        sent.add(new AbstractMap.SimpleImmutableEntry<>(channel, call));
    }
}
