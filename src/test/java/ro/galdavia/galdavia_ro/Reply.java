package ro.galdavia.galdavia_ro;

import unnamed.BridgeResult;

/** Records how one call was answered: "success", an error code, or "notImplemented". */
final class Reply implements BridgeResult {
    String outcome;
    Object value;
    int answers;

    /** Sends a call on the activity's channel as the screens would. */
    static Reply send(MainActivity activity, String channel, String method, Object arguments) {
        Reply reply = new Reply();
        activity.engine.send("galdavia/" + channel, method, arguments, reply);
        return reply;
    }

    @Override public void success(Object result) { answer("success"); value = result; }

    @Override public void error(String errorCode, String errorMessage, Object errorDetails) { answer(errorCode); }

    @Override public void notImplemented() { answer("notImplemented"); }

    private void answer(String how) { outcome = how; answers++; }
}
