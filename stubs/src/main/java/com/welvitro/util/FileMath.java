// Stand-in for the maker's utility library: file path arithmetic.
package com.welvitro.util;

import java.io.File;

public class FileMath {

    private FileMath() {
    }

    /** True when descendant is under ancestor; with inclusive, also when they are the same. */
    public static boolean isAncestor(File ancestor, File descendant, boolean inclusive) {
        File a = ancestor.getAbsoluteFile().toPath().normalize().toFile();
        File d = descendant.getAbsoluteFile().toPath().normalize().toFile();
        if (!inclusive) {
            d = d.getParentFile();
        }
        while (d != null) {
            if (d.equals(a)) {
                return true;
            }
            d = d.getParentFile();
        }
        return false;
    }
}
