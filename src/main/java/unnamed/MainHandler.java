/*
 * Handler bound to a given Looper, optionally with a Callback; the constructor taking an int calls
 * Looper.getMainLooper() but does not use the int.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {
    public MainHandler(Looper looper, int i) {
        super(looper);
        Looper.getMainLooper();
    }

    public MainHandler(Looper looper) {
        super(looper);
    }

    public MainHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}
