package com.welvitro.collaborator.resourcebundlers;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Localized strings of the core plug-in, read from messages.properties in this package.
 */
public class Messages {
    private static final String BUNDLE_NAME = "com.welvitro.collaborator.resourcebundlers.messages";

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * A missing key gives the key between '!' marks.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * The text of the key with {0}, {1}, ... replaced by the arguments.
     */
    public static String getString(String key, Object[] args) {
        return MessageFormat.format(getString(key), args);
    }
}
