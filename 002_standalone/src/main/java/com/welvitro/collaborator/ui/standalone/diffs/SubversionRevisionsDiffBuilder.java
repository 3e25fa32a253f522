/*
 * Builds Subversion diff arguments comparing two revisions of one URL, using a
 * SubversionRevisionsBlock for input and a SubversionDiffHelper for the default URL. createControl
 * creates the block and listens to the URL field and both combos. Before it runs, every other
 * method returns an empty or null result or does nothing. init seeds both combos with HEAD and
 * restores saved values. getWarningMessage and getDiffArgs read the same fields with the same HEAD
 * fallback for an empty after revision, and save writes the raw text back.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SubversionRevisionsDiffBuilder implements IDiffBuilder {

    private static final String DIALOG_SETTINGS_AFTER_REVISION = "After Revision";
    private static final String DIALOG_SETTINGS_BEFORE_REVISION = "Before Revision";
    private static final String DIALOG_SETTINGS_SVN_URL = "SVN URL";
    /**
     * Read only in init, to supply the URL shown when nothing is saved.
     */
    private final SubversionDiffHelper _svnConfig;

    private SubversionRevisionsBlock block;

    public SubversionRevisionsDiffBuilder(SubversionDiffHelper svnConfig) {
        _svnConfig = svnConfig;
    }

    @Override
    public void createControl(Composite parent, Shell parentShell, IDiffBuilderListener listener) {
        block = new SubversionRevisionsBlock(parent, SWT.NONE);
        block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        block.svnUrlText.addModifyListener(listener);
        block.beforeCombo.addModifyListener(listener);
        block.afterCombo.addModifyListener(listener);
    }

    @Override
    public String getDescription() {
        return "Compare two Revisions";
    }

    /**
     * An empty after combo becomes HEAD: before 120, after empty and URL u give -r "120:HEAD",
     * then "u" on the next line. The before value is used exactly as typed.
     */
    @Override
    public String getDiffArgs() {
        if (block == null) {
            return "";
        }
        String n = block.beforeCombo.getText();
        String m = StringUtils.defaultIfEmpty(block.afterCombo.getText(), "HEAD");
        String target = block.svnUrlText.getText();
        StringBuilder diffArgs = new StringBuilder();
        diffArgs.append("-r").append(' ').append('"').
                append(n).
                append(':').
                append(m).
                append('"');
        diffArgs.append('\n');
        diffArgs.append('"').append(target).append('"');
        return diffArgs.toString();
    }

    /**
     * Uses the same HEAD fallback as getDiffArgs, so a before value of "HEAD" with an empty after
     * is reported as the same revision. Checks run on the before revision, then the URL, then
     * equality, and the first failure is returned.
     */
    @Override
    public String getWarningMessage() {
        if (block == null) {
            return null;
        }

        String n = block.beforeCombo.getText();
        String m = StringUtils.defaultIfEmpty(block.afterCombo.getText(), "HEAD");
        String target = block.svnUrlText.getText();


        if (StringUtils.isBlank(n)) {
            return "Before Revision (N) must be specified";
        } else if (StringUtils.isBlank(target)) {
            return "Subversion URL (TARGET) must be specified";
        } else if (StringUtils.equals(n, m)) {
            return "Before Revision (N) and After Revision (M) must not be the same";
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        return "Revisions";
    }

    /**
     * Replaces both combo lists with the single HEAD item on every call, so earlier items do not
     * accumulate.
     */
    @Override
    public void init(IDialogSettings dialogSettings) {
        if (block == null) {
            return;
        }
        String[] revisionItems = {"HEAD"};
        block.beforeCombo.setItems(revisionItems);
        block.afterCombo.setItems(revisionItems);

        String svnUrl = _svnConfig.getDefaultSvnUrl();
        String beforeRevision = null;
        // Defaults are an empty before revision, HEAD after and the helper's URL; any non-empty
        // saved value overrides its default.
        String afterRevision = "HEAD";

        svnUrl = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_SVN_URL), svnUrl);
        beforeRevision = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_BEFORE_REVISION), beforeRevision);
        afterRevision = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_AFTER_REVISION), afterRevision);

        block.svnUrlText.setText(StringUtils.defaultString(svnUrl));
        block.beforeCombo.setText(StringUtils.defaultString(beforeRevision));
        block.afterCombo.setText(StringUtils.defaultString(afterRevision));
    }


    /**
     * Stores the raw combo text, so an empty after revision is saved empty and comes back as HEAD
     * on the next init.
     */
    @Override
    public void save(IDialogSettings dialogSettings) {
        if (block == null) {
            return;
        }
        dialogSettings.put(DIALOG_SETTINGS_SVN_URL, block.svnUrlText.getText());
        dialogSettings.put(DIALOG_SETTINGS_BEFORE_REVISION, block.beforeCombo.getText());
        dialogSettings.put(DIALOG_SETTINGS_AFTER_REVISION, block.afterCombo.getText());
    }

}
