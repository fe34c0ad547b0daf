/*
 * Holds process-wide singletons: one shared instance, one Registry, and one atomically swappable
 * untyped reference.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class Holder2 {

    public static final Holder2 INSTANCE = new Holder2();

    public static final Registry REGISTRY = new Registry();

    public final AtomicReference value = new AtomicReference<>();
}
