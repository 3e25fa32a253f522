// Stand-in for the maker's utility library: equals, hashCode and toString over all fields.
package com.welvitro.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses compare, hash and print by the values of their instance fields.
 */
public abstract class DeepObject {

    private List<Field> fields() {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = getClass(); c != DeepObject.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isSynthetic()) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private Object[] values() {
        List<Field> fields = fields();
        Object[] values = new Object[fields.size()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = fields.get(i).get(this);
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && Arrays.deepEquals(values(), ((DeepObject) other).values());
    }

    @Override
    public int hashCode() {
        return Arrays.deepHashCode(values());
    }

    @Override
    public String toString() {
        List<Field> fields = fields();
        Object[] values = values();
        StringBuilder result = new StringBuilder(getClass().getSimpleName()).append('[');
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                result.append(", ");
            }
            result.append(fields.get(i).getName()).append('=').append(values[i]);
        }
        return result.append(']').toString();
    }
}
