package unnamed;

import java.util.Map;

/** Stand-in for the engine's method call: a method name and its arguments. */
public final class BridgeCall {
    public final String method;
    public final Object arguments;

    public BridgeCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument of a map of arguments; null when absent or when there are none. */
    public Object argument(String key) {
        // Unlike Flutter, JSONObject arguments throw.
        return arguments == null ? null : ((Map) arguments).get(key);
    }
}
