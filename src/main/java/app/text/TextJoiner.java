/*
 * Static string helpers with no state; the class cannot be instantiated, and callers get either a
 * finished String or a StringBuilder to keep appending to.
 */
package app.text;

/**
 * Small string-building helpers shared by the widgets, parsers and notifications.
 */
public final class TextJoiner {

    private TextJoiner() {
    }

    /** Joins the parts in order, e.g. ("a", " - ", "b") gives "a - b". */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        // An empty parts array gives an empty string, and a null element is appended as the text
        // null.
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /** A builder holding first then second, for callers that append more. */
    public static StringBuilder joinToBuilder(String first, String second) {
        return new StringBuilder(first).append(second);
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }

    /** The prefix followed by the number, e.g. (5, "temp_") gives "temp_5". */
    public static String buildResourceName(int number, String prefix) {
        return prefix + number;
    }

    /** Appends the value, then the suffix, and returns the whole text. */
    public static String finish(StringBuilder sb, String suffix, int value) {
        // The value is appended before the suffix, which is the reverse of the parameter order: a
        // builder holding "t=" with suffix " C" and value 5 gives "t=5 C".
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
