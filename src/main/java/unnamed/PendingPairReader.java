/*
 * Reads the head of the holder's queue without removing it and splits it on '!' into a KeyPair, or
 * returns null.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.ref.WeakReference;

public final class PendingPairReader {
    public static WeakReference instanceRef;
    public Holder holder;

    public final synchronized KeyPair peekPair() {
        String head;
        synchronized (this.holder.queue) {
            head = this.holder.queue.peek();
        }
        // An empty or absent head yields null.
        if (TextUtils.isEmpty(head)) {
            return null;
        }
        // A limit of -1 keeps trailing empty strings, so "a!" gives ("a", "") and yields a pair,
        // while "a!b!c" gives three parts and yields null.
        String[] parts = head.split("!", -1);
        if (parts.length != 2) {
            return null;
        }
        return new KeyPair(parts[0], parts[1]);
    }
}
