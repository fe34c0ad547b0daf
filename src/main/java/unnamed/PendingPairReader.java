package unnamed;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.regex.Pattern;

public final class PendingPairReader {
    public static WeakReference instanceRef;
    public Holder holder;

    /**
     * Reads the queue head without removing it, under the queue's lock. Returns null when the head
     * is empty or lacks exactly one "!"; "a!b" gives ("a", "b").
     */
    public final synchronized KeyPair peekPair() {
        Holder obj = this.holder;
        String str = null;
        synchronized (((ArrayDeque) obj.queue)) {
            str = (String) ((ArrayDeque) obj.queue).peek();
        }
        Pattern pattern = KeyPair.pattern;
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        String[] split = str.split("!", -1);
        if (split.length != 2) {
            return null;
        }
        return new KeyPair(split[0], split[1]);
    }
}
