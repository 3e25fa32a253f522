// Stand-in for the maker's file-types library: the substitution variables of external diff command arguments.
package com.welvitro.collab.filetypes;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CollabDiffConfigManifest {

    /** A variable written as {@code ${key}} in the arguments. */
    public static class SubstitutionVariable {
        public final String key;
        public final String description;

        SubstitutionVariable(String key, String description) {
            this.key = key;
            this.description = description;
        }

        public String getFormattedKey() {
            return "${" + key + "}";
        }

        @Override
        public String toString() {
            return getFormattedKey();
        }
    }

    private static final SubstitutionVariable BEFORE_LOCAL_PATH = new SubstitutionVariable("before.local.path",
            "Local path of the older version (a file, or for several files a folder)");
    private static final SubstitutionVariable AFTER_LOCAL_PATH = new SubstitutionVariable("after.local.path",
            "Local path of the newer version (a file, or for several files a folder)");
    private static final SubstitutionVariable BEFORE_VERSION_FILE_NAME = new SubstitutionVariable("before.version.fileName",
            "File name of the older version");
    private static final SubstitutionVariable AFTER_VERSION_FILE_NAME = new SubstitutionVariable("after.version.fileName",
            "File name of the newer version");
    private static final SubstitutionVariable BEFORE_FORMATTED_SCM_VERSION = new SubstitutionVariable("before.formattedScmVersion",
            "SCM version of the older version, as the SCM shows it");
    private static final SubstitutionVariable AFTER_FORMATTED_SCM_VERSION = new SubstitutionVariable("after.formattedScmVersion",
            "SCM version of the newer version, as the SCM shows it");
    private static final SubstitutionVariable REVIEW_ID = new SubstitutionVariable("review.id", "Id of the review");
    private static final SubstitutionVariable REVIEW_TITLE = new SubstitutionVariable("review.title", "Title of the review");

    public static final List<SubstitutionVariable> SINGLE_FILE_VARIABLES = Collections.unmodifiableList(Arrays.asList(
            BEFORE_LOCAL_PATH, AFTER_LOCAL_PATH, BEFORE_VERSION_FILE_NAME, AFTER_VERSION_FILE_NAME,
            BEFORE_FORMATTED_SCM_VERSION, AFTER_FORMATTED_SCM_VERSION, REVIEW_ID, REVIEW_TITLE));

    public static final List<SubstitutionVariable> MULTIPLE_FILES_VARIABLES = Collections.unmodifiableList(Arrays.asList(
            BEFORE_LOCAL_PATH, AFTER_LOCAL_PATH, BEFORE_FORMATTED_SCM_VERSION, AFTER_FORMATTED_SCM_VERSION,
            REVIEW_ID, REVIEW_TITLE));

    private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

    private CollabDiffConfigManifest() {
    }

    /**
     * Checks that the arguments use only their own variables.
     *
     * @return a warning, or null when there is nothing to warn about
     * @throws IllegalArgumentException naming the first unknown variable
     */
    public static String validateExternalDiffCommandArgs(String singleFileArgs, String multipleFilesArgs) {
        check(singleFileArgs, SINGLE_FILE_VARIABLES, "single file");
        check(multipleFilesArgs, MULTIPLE_FILES_VARIABLES, "multiple files");
        return null;
    }

    private static void check(String args, List<SubstitutionVariable> variables, String what) {
        if (args == null) {
            return;
        }
        Matcher matcher = VARIABLE.matcher(args);
        while (matcher.find()) {
            boolean known = false;
            for (SubstitutionVariable variable : variables) {
                known |= variable.key.equals(matcher.group(1));
            }
            if (!known) {
                throw new IllegalArgumentException("Unknown variable " + matcher.group() + " in the " + what + " arguments");
            }
        }
    }
}
