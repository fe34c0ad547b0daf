package unnamed;

/** Stand-in for the engine's handler of the calls arriving on one channel. */
public interface BridgeMethodHandler {
    void onMethodCall(BridgeCall call, BridgeResult result);
}
