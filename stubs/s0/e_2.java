// Stand-in for the Flutter engine (not served, not rebuilt here): a method call.
package s0;

import java.util.Map;

import org.json.JSONObject;

public final class e_2 {
    /** The method name. */
    public final String h;
    /** The arguments: a map, a JSON object, another value or null. */
    public final Object i;

    public e_2(String method, Object arguments) {
        this.h = method;
        this.i = arguments;
    }

    /** The argument under key, or null when there is none. */
    public Object a(String key) {
        if (i instanceof Map) {
            return ((Map<?, ?>) i).get(key);
        }
        if (i instanceof JSONObject) {
            return ((JSONObject) i).opt(key);
        }
        return null;
    }
}
