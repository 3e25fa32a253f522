// Stand-in for the maker's client library: one option of a bean, as described by @ValidateBean.
package com.welvitro.beans;

import java.beans.PropertyDescriptor;
import java.util.Arrays;

public class ValidateBeanProperty<T> implements Comparable<ValidateBeanProperty<T>> {

    /** Marks a boolean option, written as "y" or "n". Null for other options. */
    public static final String YES_NO = "y/n";

    public final String token;
    public final String label;
    public final String description;
    public final PropertyDescriptor beanProp;
    public final String booleanStyle;

    private final ValidateBean annotation;
    private final ValidateBean.ClientAffinity affinity;

    ValidateBeanProperty(PropertyDescriptor beanProp, ValidateBean annotation, ValidateBean.ClientAffinity affinity) {
        this.beanProp = beanProp;
        this.annotation = annotation;
        this.affinity = affinity;
        this.token = annotation.token();
        this.label = annotation.label();
        this.description = annotation.description();
        Class<?> type = beanProp.getPropertyType();
        this.booleanStyle = (Boolean.class.equals(type) || boolean.class.equals(type)) ? YES_NO : null;
    }

    public boolean isUndocumented() {
        return annotation.undocumented();
    }

    public boolean isPassword() {
        return annotation.password();
    }

    public boolean hasAffinity(ValidateBean.ClientAffinity.Client client) {
        return affinity == null || Arrays.asList(affinity.value()).contains(client);
    }

    String[] getScms() {
        return annotation.scms();
    }

    public int compareTo(ValidateBeanProperty<T> other) {
        return token.compareTo(other.token);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ValidateBeanProperty && token.equals(((ValidateBeanProperty<?>) obj).token);
    }

    @Override
    public int hashCode() {
        return token.hashCode();
    }

    @Override
    public String toString() {
        return token;
    }
}
