package unnamed;

import android.text.TextUtils;

public abstract class Strings {
    /** Same characters, case included; two nulls are the same. */
    public static boolean sameText(CharSequence first, CharSequence second) {
        // Any two CharSequence types with the same characters compare equal.
        return TextUtils.equals(first, second);
    }
}
