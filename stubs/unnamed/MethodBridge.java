package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's method channel: one named channel between the app and the screens.
 * What the app invokes on it is recorded in the order it was sent.
 */
public final class MethodBridge {
    public final BridgeEngine engine;
    public final String name;
    public final List<BridgeCall> invoked = new ArrayList<>();

    public MethodBridge(BridgeEngine engine, String name) {
        this.engine = engine;
        this.name = name;
    }

    public void setMethodCallHandler(BridgeMethodHandler handler) {
        engine.handlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments, BridgeResult callback) {
        // Only recorded; Flutter's channel sends it onward.
        invoked.add(new BridgeCall(method, arguments));
    }
}
