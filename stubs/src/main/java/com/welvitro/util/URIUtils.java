// Stand-in for the maker's utility library: URL helpers.
package com.welvitro.util;

import java.net.MalformedURLException;
import java.net.URL;

public class URIUtils {

    private URIUtils() {
    }

    /** The relative part appended to the base URL with one '/' between them. */
    public static URL appendUrl(URL base, String relative) throws MalformedURLException {
        if (base == null) {
            throw new MalformedURLException("No server URL is configured");
        }
        return new URL(PathUtils.joinPaths(base.toExternalForm(), relative, '/'));
    }
}
