package unnamed;

public abstract class Numbers {
    /** The decimal value of text, or null when it is not a whole number that fits a long. */
    public static Long toLongOrNull(String text) {
        try {
            // A leading sign is accepted. Spaces, a decimal point, overflow or null all give null.
            return Long.parseLong(text);
        } catch (NumberFormatException error) {
            return null;
        }
    }
}
