/*
 * Supplies the Perforce branch-spec comparison page. createControl builds a PerforceBranchBlock
 * and forwards edits of its three fields to the wizard listener. getWarningMessage requires a
 * branch name and, when both file patterns are given, checks that the two patterns agree on using
 * '...' and '*'. getDiffArgs emits -b with the quoted branch, followed by whichever quoted
 * patterns are not blank, all on one line. init fills in //depot/... as the default for both
 * patterns, and save writes the fields back.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * A {@link IDiffBuilder} implementation to compare changes in two branches in Perforce.
 *
 */
public class PerforceBranchDiffBuilder implements IDiffBuilder {
  /**
   * Keys shared by save and init for the branch and the two file patterns.
   */
  private static final String DIALOG_SETTINGS_BRANCH = "branch";
  private static final String DIALOG_SETTINGS_FROM_FILE = "fromFile";
  private static final String DIALOG_SETTINGS_TO_FILE = "toFile";

  private static final String WILDCARD_MISMATCH_ERROR = "If you specify two file patterns then wildcards in the file patterns must match";

  /**
   * Null until createControl runs; every other method checks it and returns an empty or null
   * result.
   */
  private PerforceBranchBlock block;

  @Override
  public void createControl(Composite parent, final Shell parentShell, IDiffBuilderListener listener) {

    block = new PerforceBranchBlock(parent, SWT.NONE);
    block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    block.branchText.addModifyListener(listener);
    block.fromFileText.addModifyListener(listener);
    block.toFileText.addModifyListener(listener);
  }

  @Override
  public String getDescription() {
    return "Compare two branched codelines using a Branch specification";
  }

  @Override
  public String getDiffArgs() {
    if (block == null) {
      return StringUtils.EMPTY;
    }

    String branch = block.branchText.getText();
    String fromFile = block.fromFileText.getText();
    String toFile = block.toFileText.getText();

    StringBuilder diffArgs = new StringBuilder();
    // Parts are joined with spaces on a single line. Branch rel, from-file //depot/a/... and a
    // blank to-file give: -b "rel" "//depot/a/...". The branch is written even when blank, because
    // getWarningMessage rejects that case.
    diffArgs.append("-b").append(' ').append('"').append(branch).append('"');
    if (StringUtils.isNotBlank(fromFile)) {
      diffArgs.append(' ').append('"').append(fromFile).append('"');
    }
    if (StringUtils.isNotBlank(toFile)) {
      diffArgs.append(' ').append('"').append(toFile).append('"');
    }

    return diffArgs.toString();
  }

  @Override
  public String getWarningMessage() {
    if (block == null) {
      return null;
    }

    String branch = block.branchText.getText();
    String fromFile = block.fromFileText.getText();
    String toFile = block.toFileText.getText();

    if (StringUtils.isBlank(branch)) {
      return "A branch name must be specified";
    }
    else if (StringUtils.isNotBlank(fromFile) && StringUtils.isNotBlank(toFile) &&
            ((StringUtils.contains(fromFile, "...") ^ StringUtils.contains(toFile, "...")) ||
                    (StringUtils.contains(fromFile, '*') ^ StringUtils.contains(toFile, '*')))) {
      return WILDCARD_MISMATCH_ERROR;
    }

    return null;
  }

  @Override
  public String getName() {
    return "Branch";
  }

  @Override
  public void init(IDialogSettings dialogSettings) {
    if (block == null) {
      return;
    }

    String branch = null;
    // Defaults for the two patterns; the branch has none, so it starts empty.
    String fromFile = "//depot/...";
    String toFile = "//depot/...";

    // defaultIfEmpty treats a saved empty string like a missing one, so a pattern saved empty is
    // restored as //depot/...; a missing branch stays null until defaultString turns it into "".
    branch = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_BRANCH), branch);
    fromFile = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_FROM_FILE), fromFile);
    toFile = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_TO_FILE), toFile);

    block.branchText.setText(StringUtils.defaultString(branch));
    block.fromFileText.setText(StringUtils.defaultString(fromFile));
    block.toFileText.setText(StringUtils.defaultString(toFile));
  }

  @Override
  public void save(IDialogSettings dialogSettings) {
    if (block == null) {
      return;
    }

    // Raw text is stored, empty strings included.
    dialogSettings.put(DIALOG_SETTINGS_BRANCH, block.branchText.getText());
    dialogSettings.put(DIALOG_SETTINGS_FROM_FILE, block.fromFileText.getText());
    dialogSettings.put(DIALOG_SETTINGS_TO_FILE, block.toFileText.getText());
  }
}
