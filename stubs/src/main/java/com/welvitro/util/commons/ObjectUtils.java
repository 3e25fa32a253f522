// Stand-in for the maker's utility library: null-safe object helpers.
package com.welvitro.util.commons;

public class ObjectUtils {

    private ObjectUtils() {
    }

    public static <T> T defaultIfNull(T object, T defaultValue) {
        return object != null ? object : defaultValue;
    }

    /** "" for null. */
    public static String toString(Object object) {
        return object == null ? "" : object.toString();
    }

    public static String toString(Object object, String nullDefault) {
        return object == null ? nullDefault : object.toString();
    }
}
