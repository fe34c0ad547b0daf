package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the engine's host activity (Flutter's embedding is not served here): it starts the
 * engine side of the bridge and lets the app register its channels on it.
 */
public class BridgeActivity extends Activity {
    public final BridgeEngine engine = new BridgeEngine();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureBridge(engine);
    }

    /** Called once the engine runs; the app creates its channels here. */
    public void configureBridge(BridgeEngine engine) {
    }
}
