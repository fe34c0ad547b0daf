package unnamed;

import java.lang.reflect.Field;

/** What this Java runtime offers for direct memory access. */
public abstract class Platform {
    public static final boolean unsafeAvailable = findUnsafe();
    /** The processor reads words at any address: the architectures that do. */
    public static final boolean unsafeAligned = System.getProperty("os.arch", "").matches("amd64|x86_64|x86|i386|aarch64|arm64|ppc64le|s390x");

    private static boolean findUnsafe() {
        try {
            // Unsafe is not public API, so it is looked up by reflection. Any failure, including a
            // refusal by the runtime, answers false.
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            // theUnsafe is static, so get takes null.
            return field.get(null) != null;
        } catch (Throwable error) {
            return false;
        }
    }
}
