// Stand-in for the maker's client library: reads the @ValidateBean options of a bean and gets/sets them.
package com.welvitro.beans;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmUtils;

public class ValidateBeanUtils {

    private ValidateBeanUtils() {
    }

    /**
     * All options of the bean class, each with its own annotation.
     */
    static <T> List<ValidateBeanProperty<T>> getValidateBeanProperties(Class<T> beanClass) {
        List<ValidateBeanProperty<T>> result = new ArrayList<ValidateBeanProperty<T>>();
        BeanInfo info;
        try {
            info = Introspector.getBeanInfo(beanClass);
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        for (PropertyDescriptor prop : info.getPropertyDescriptors()) {
            Method getter = prop.getReadMethod();
            ValidateBean annotation = getter == null ? null : getter.getAnnotation(ValidateBean.class);
            if (annotation != null) {
                result.add(new ValidateBeanProperty<T>(prop, annotation, getter.getAnnotation(ValidateBean.ClientAffinity.class)));
            }
        }
        return result;
    }

    /**
     * The options of the bean class grouped by the SCM systems they belong to. SCM systems with no
     * options have no entry.
     */
    public static <T> SortedMap<IScmSystem, SortedSet<ValidateBeanProperty<T>>> getValidateBeanPropertiesByScm(Class<T> beanClass) {
        SortedMap<IScmSystem, SortedSet<ValidateBeanProperty<T>>> result = new TreeMap<IScmSystem, SortedSet<ValidateBeanProperty<T>>>(new Comparator<IScmSystem>() {
            public int compare(IScmSystem a, IScmSystem b) {
                return a.getToken().compareTo(b.getToken());
            }
        });
        for (ValidateBeanProperty<T> prop : getValidateBeanProperties(beanClass)) {
            for (String scmToken : prop.getScms()) {
                IScmSystem scmSystem = ScmUtils.getScmSystemFromToken(scmToken);
                if (scmSystem == null) {
                    continue;
                }
                SortedSet<ValidateBeanProperty<T>> props = result.get(scmSystem);
                if (props == null) {
                    props = new TreeSet<ValidateBeanProperty<T>>();
                    result.put(scmSystem, props);
                }
                props.add(prop);
            }
        }
        return result;
    }

    public static <T> Object get(ValidateBeanProperty<T> prop, T bean) {
        try {
            return prop.beanProp.getReadMethod().invoke(bean);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Sets the option from its text form. An empty text clears the option. Booleans take
     * "y"/"n" (or "true"/"false").
     */
    public static <T> void set(ValidateBeanProperty<T> prop, String value, T bean) throws IllegalArgumentException {
        Class<?> type = prop.beanProp.getPropertyType();
        Object converted;
        if (value == null || value.trim().length() == 0) {
            converted = null;
        } else if (String.class.equals(type)) {
            converted = value.trim();
        } else if (File.class.equals(type)) {
            converted = new File(value.trim());
        } else if (Boolean.class.equals(type)) {
            String text = value.trim().toLowerCase();
            if (text.equals("y") || text.equals("yes") || text.equals("true")) {
                converted = Boolean.TRUE;
            } else if (text.equals("n") || text.equals("no") || text.equals("false")) {
                converted = Boolean.FALSE;
            } else {
                throw new IllegalArgumentException("'" + value + "' is not y or n");
            }
        } else {
            throw new IllegalArgumentException("Unsupported option type " + type.getName());
        }
        try {
            prop.beanProp.getWriteMethod().invoke(bean, converted);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new IllegalArgumentException(e.getCause().getMessage(), e.getCause());
        }
    }
}
