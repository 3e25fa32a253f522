// Stand-in for the maker's utility library: path helpers and the default working directory.
package com.welvitro.util;

import java.io.File;

public class PathUtils {

    private static File defaultWorkingDirectory;

    private PathUtils() {
    }

    /** Null restores the process's working directory. */
    public static synchronized void setDefaultWorkingDirectory(File directory) {
        defaultWorkingDirectory = directory;
    }

    public static synchronized File getDefaultWorkingDirectory() {
        return defaultWorkingDirectory != null ? defaultWorkingDirectory : new File(System.getProperty("user.dir"));
    }

    /**
     * The path of target relative to base ("" for base itself), with the platform's separator.
     * When target is not under base it is given with ".." steps if allowParentSteps is true, else
     * as its absolute path.
     */
    public static String getRelativePath(File base, File target, boolean allowParentSteps) {
        String basePath = base.getAbsoluteFile().toPath().normalize().toString();
        String targetPath = target.getAbsoluteFile().toPath().normalize().toString();
        java.nio.file.Path relative = new File(basePath).toPath().relativize(new File(targetPath).toPath());
        if (!allowParentSteps && relative.startsWith("..")) {
            return targetPath;
        }
        return relative.toString();
    }

    /** Joins two parts with exactly one separator between them. */
    public static String joinPaths(String base, String relative, char separator) {
        if (base == null || base.length() == 0) {
            return relative;
        }
        if (relative == null || relative.length() == 0) {
            return base;
        }
        boolean baseEnds = base.charAt(base.length() - 1) == separator;
        boolean relativeStarts = relative.charAt(0) == separator;
        if (baseEnds && relativeStarts) {
            return base + relative.substring(1);
        }
        if (baseEnds || relativeStarts) {
            return base + relative;
        }
        return base + separator + relative;
    }
}
