/*
 * Caches Runtime's available processor count once, when the class is initialized.
 */
package unnamed;

public abstract class ProcessorCount {
    public static final int availableProcessors;

    static {
        availableProcessors = Runtime.getRuntime().availableProcessors();
    }
}
