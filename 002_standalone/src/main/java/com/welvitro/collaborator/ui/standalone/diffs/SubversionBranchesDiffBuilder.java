/*
 * Builds Subversion diff arguments that compare two branch or tag URLs, using a
 * SubversionBranchesBlock for input and a SubversionDiffHelper for the default URL. createControl
 * creates the block and hooks the listener to both URL fields. Before that, every other method
 * returns an empty or null result or does nothing. init fills both fields from saved settings or
 * the helper's default, getWarningMessage checks them, getDiffArgs formats them and save writes
 * them back.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class SubversionBranchesDiffBuilder implements IDiffBuilder {

    private static final String DIALOG_SETTINGS_AFTER_SVN_URL = "After SVN URL";
    private static final String DIALOG_SETTINGS_BEFORE_SVN_URL = "Before SVN URL";
    /**
     * Consulted only in init, to supply the URL shown when nothing is saved.
     */
    private final SubversionDiffHelper _svnConfig;
    private SubversionBranchesBlock block;

    public SubversionBranchesDiffBuilder(SubversionDiffHelper svnConfig) {
        _svnConfig = svnConfig;
    }

    @Override
    public void createControl(Composite parent, Shell parentShell, IDiffBuilderListener listener) {
        block = new SubversionBranchesBlock(parent, SWT.NONE);
        block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        block.beforeSvnUrlText.addModifyListener(listener);
        block.afterSvnUrlText.addModifyListener(listener);
    }

    @Override
    public String getDescription() {
        return "Compare two branches or tags";
    }

    /**
     * Each option is quoted whole, name included, one per line: URLs u1 and u2 give "--old=u1"
     * then "--new=u2". Nothing is escaped, so a quote inside a URL passes through unchanged.
     */
    @Override
    public String getDiffArgs() {
        if (block == null) {
            return "";
        }
        String oldTgt = block.beforeSvnUrlText.getText();
        String newTgt = block.afterSvnUrlText.getText();
        StringBuilder diffArgs = new StringBuilder();
        diffArgs.append('"').append("--old=").append(oldTgt).append('"');
        diffArgs.append('\n');
        diffArgs.append('"').append("--new=").append(newTgt).append('"');
        return diffArgs.toString();
    }

    /**
     * Checks run before URL, then after URL, then equality, and the first failure is returned.
     */
    @Override
    public String getWarningMessage() {
        if (block == null) {
            return null;
        }

        String oldTgt = block.beforeSvnUrlText.getText();
        String newTgt = block.afterSvnUrlText.getText();

        if (StringUtils.isBlank(oldTgt)) {
            return "Before Subversion URL (OLD-TGT) must be specified";
        } else if (StringUtils.isBlank(newTgt)) {
            return "After Subversion URL (NEW-TGT) must be specified";
        } else if (StringUtils.equals(oldTgt, newTgt)) {
            return "Before Subversion URL (OLD-TGT) and After Subversion URL (NEW-TGT) should not be the same";
        } else {
            return null;
        }
    }

    @Override
    public String getName() {
        return "Branches / Tags";
    }

    /**
     * With no saved values, both fields get the same default URL, so a fresh dialog shows equal
     * URLs and the equality warning appears until one is edited.
     */
    @Override
    public void init(IDialogSettings dialogSettings) {
        if (block == null) {
            return;
        }
        String beforeSvnUrl = _svnConfig.getDefaultSvnUrl();
        String afterSvnUrl = _svnConfig.getDefaultSvnUrl();
        beforeSvnUrl = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_BEFORE_SVN_URL), beforeSvnUrl);
        afterSvnUrl = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_AFTER_SVN_URL), afterSvnUrl);
        block.beforeSvnUrlText.setText(StringUtils.defaultString(beforeSvnUrl));
        block.afterSvnUrlText.setText(StringUtils.defaultString(afterSvnUrl));
    }


    /**
     * Writes the raw text of both fields, even when blank, under the keys that init reads.
     */
    @Override
    public void save(IDialogSettings dialogSettings) {
        if (block == null) {
            return;
        }
        dialogSettings.put(DIALOG_SETTINGS_BEFORE_SVN_URL, block.beforeSvnUrlText.getText());
        dialogSettings.put(DIALOG_SETTINGS_AFTER_SVN_URL, block.afterSvnUrlText.getText());
    }

}
