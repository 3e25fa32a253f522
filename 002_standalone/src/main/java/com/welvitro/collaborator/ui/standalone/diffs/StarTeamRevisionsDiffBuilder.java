/*
 * Builds the argument text for comparing two numbered revisions within one project specification,
 * using a StarTeamRevisionsBlock form for input. createControl must run first: it creates the
 * block and attaches the listener to all three text fields. Until then, every other method returns
 * an empty or null result or does nothing. getWarningMessage validates the same fields that
 * getDiffArgs reads, while init and save move the three values to and from dialog settings under
 * fixed keys.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class StarTeamRevisionsDiffBuilder implements IDiffBuilder {

    private static final String DIALOG_SETTINGS_PROJECT_SPEC = "Project Specification";
    private static final String DIALOG_SETTINGS_BEFORE_REVISION = "Before Revision";
    private static final String DIALOG_SETTINGS_AFTER_REVISION = "After Revision";
    /**
     * Null until createControl runs; each method below checks it before reading any field.
     */
    private StarTeamRevisionsBlock block;

    /**
     * The listener gets a modify event for every edit in any of the three fields, so a caller can
     * recheck the warning after each keystroke.
     */
    @Override
    public void createControl(Composite parent, Shell parentShell, IDiffBuilderListener listener) {
        block = new StarTeamRevisionsBlock(parent, SWT.NONE);
        block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        block.projectSpecText.addModifyListener(listener);
        block.beforeRevisionText.addModifyListener(listener);
        block.afterRevisionText.addModifyListener(listener);
    }

    @Override
    public String getDescription() {
        return "Compare two Revisions";
    }

    /**
     * Emits three newline-separated lines, and only the project spec is quoted, so spaces in it
     * stay within one argument. For spec "a b" and revisions 3 and 7 the result is -p "a b", then
     * -vn 3, then -vn 7. No validation happens here, so call getWarningMessage first.
     */
    @Override
    public String getDiffArgs() {
        if (block == null) {
            return "";
        }
        String projectSpec = block.projectSpecText.getText();
        String beforeRevision = block.beforeRevisionText.getText();
        String afterRevision = block.afterRevisionText.getText();

        StringBuilder diffArgs = new StringBuilder();
        diffArgs.append("-p").append(' ').append('"').append(projectSpec).append('"');
        diffArgs.append('\n');
        diffArgs.append("-vn").append(' ').append(beforeRevision);
        diffArgs.append('\n');
        diffArgs.append("-vn").append(' ').append(afterRevision);

        return diffArgs.toString();
    }

    /**
     * Runs the checks in field order and returns the first that fails, or null when all pass.
     */
    @Override
    public String getWarningMessage() {
        if (block == null) {
            return null;
        }

        String projectSpec = block.projectSpecText.getText();
        String beforeRevision = block.beforeRevisionText.getText();
        String afterRevision = block.afterRevisionText.getText();

        if (StringUtils.isBlank(projectSpec)) {
            return "Project Specifier must not be blank";
        }

        if (StringUtils.isBlank(beforeRevision)) {
            return "Before Revision must be specified";
        }

        // Blank input was already rejected, so isNumeric's true result for an empty string cannot
        // get through; only digits pass, so "-1" or "1.0" is refused.
        if (!StringUtils.isNumeric(beforeRevision)) {
            return "Before Revision must be a number";
        }

        if (StringUtils.isBlank(afterRevision)) {
            return "After Revision must be specified";
        }

        if (!StringUtils.isNumeric(afterRevision)) {
            return "After Revision must be a number";
        }

        // Compares the raw text, so "7" and "07" count as different revisions.
        if (StringUtils.equals(beforeRevision, afterRevision)) {
            return "Before Revision and After Revision must not be the same";
        }

        return null;
    }

    @Override
    public String getName() {
        return "Revisions";
    }

    /**
     * Starts from null defaults, so a missing or empty saved value leaves its field blank:
     * defaultIfEmpty keeps the null and defaultString turns it into "".
     */
    @Override
    public void init(IDialogSettings dialogSettings) {
        if (block == null) {
            return;
        }

        String projectSpec = null;
        String beforeRevision = null;
        String afterRevision = null;

        projectSpec = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_PROJECT_SPEC), projectSpec);
        beforeRevision = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_BEFORE_REVISION), beforeRevision);
        afterRevision = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_AFTER_REVISION), afterRevision);

        block.projectSpecText.setText(StringUtils.defaultString(projectSpec));
        block.beforeRevisionText.setText(StringUtils.defaultString(beforeRevision));
        block.afterRevisionText.setText(StringUtils.defaultString(afterRevision));
    }


    /**
     * Stores the raw field text, blank or not, under the same keys that init reads.
     */
    @Override
    public void save(IDialogSettings dialogSettings) {
        if (block == null) {
            return;
        }
        dialogSettings.put(DIALOG_SETTINGS_PROJECT_SPEC, block.projectSpecText.getText());
        dialogSettings.put(DIALOG_SETTINGS_BEFORE_REVISION, block.beforeRevisionText.getText());
        dialogSettings.put(DIALOG_SETTINGS_AFTER_REVISION, block.afterRevisionText.getText());
    }
}
