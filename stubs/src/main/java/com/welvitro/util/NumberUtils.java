// Stand-in for the maker's utility library: number parsing.
package com.welvitro.util;

public class NumberUtils {

    private NumberUtils() {
    }

    /** The number in the text, or the default for null or text that is not an integer. */
    public static int parseInteger(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
