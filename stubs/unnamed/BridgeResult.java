package unnamed;

/** Stand-in for the engine's reply to one method call. */
public interface BridgeResult {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
