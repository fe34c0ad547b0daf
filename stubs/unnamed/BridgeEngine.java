package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the engine's side of the method channels: it delivers a call sent by the screens
 * to the handler registered on that channel.
 */
public final class BridgeEngine {
    public final Map<String, BridgeMethodHandler> handlers = new HashMap<>();

    /** Sends a call as the screens would; a channel without a handler answers notImplemented. */
    public void send(String channel, String method, Object arguments, BridgeResult result) {
        BridgeMethodHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new BridgeCall(method, arguments), result);
        }
    }
}
