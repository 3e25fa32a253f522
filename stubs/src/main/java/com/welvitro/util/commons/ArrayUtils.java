// Stand-in for the maker's utility library: null-safe array helpers.
package com.welvitro.util.commons;

import java.lang.reflect.Array;

public class ArrayUtils {

    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    private ArrayUtils() {
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /** 0 for null. */
    public static int getLength(Object array) {
        return array == null ? 0 : Array.getLength(array);
    }

    public static boolean contains(Object[] array, Object item) {
        if (array == null) {
            return false;
        }
        for (Object o : array) {
            if (o == null ? item == null : o.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /** A new array with the elements of both; null counts as empty. */
    @SafeVarargs
    public static <T> T[] addAll(T[] first, T... second) {
        if (first == null) {
            return second == null ? null : second.clone();
        }
        if (second == null) {
            return first.clone();
        }
        T[] result = java.util.Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
