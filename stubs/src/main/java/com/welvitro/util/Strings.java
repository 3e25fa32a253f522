// Stand-in for the maker's utility library: string helpers.
package com.welvitro.util;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Strings {

    /** Wraps a string in single quotes. */
    public static final Function<String, String> SINGLE_QUOTE_FUNCTION = new Function<String, String>() {
        public String apply(String s) {
            return "'" + s + "'";
        }
    };

    private Strings() {
    }

    /**
     * Splits at white space (spaces, tabs, new lines); a double-quoted part is kept as one token
     * (or part of one) without its quotes, e.g. {@code -r "a b"} gives {@code -r}, {@code a b}.
     */
    public static String[] parseStringTokens(String text) {
        List<String> tokens = new ArrayList<String>();
        if (text == null) {
            return new String[0];
        }
        StringBuilder current = new StringBuilder();
        boolean inToken = false;
        boolean inQuotes = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"') {
                inQuotes = !inQuotes;
                inToken = true;
            } else if (Character.isWhitespace(c) && !inQuotes) {
                if (inToken) {
                    tokens.add(current.toString());
                    current.setLength(0);
                    inToken = false;
                }
            } else {
                current.append(c);
                inToken = true;
            }
        }
        if (inToken) {
            tokens.add(current.toString());
        }
        return tokens.toArray(new String[tokens.size()]);
    }

    /** True when the string has a character that is not white space. */
    public static boolean containsData(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Joins as in a sentence: "'a'", "'a' and 'b'", "'a', 'b' and 'c'" (with "or" instead of
     * "and" when {@code and} is false).
     */
    public static String joinHumanReadable(List<String> items, Function<String, String> format, boolean and) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                result.append(i == items.size() - 1 ? (and ? " and " : " or ") : ", ");
            }
            result.append(format.apply(items.get(i)));
        }
        return result.toString();
    }
}
