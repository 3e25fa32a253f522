/*
 * Perforce variant of the date-range diff page. createControl builds a PerforceDatesBlock and
 * forwards edits of the start date, the end date and the file spec to the wizard listener.
 * getDatesBlock hands that block to BaseDatesDiffBuilder. getDiffArgs produces two quoted revision
 * specs, one for the file spec at each date.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * An {@link IDiffBuilder} implementation that compares changes by time or interval in Perforce.
 *
 */
public class PerforceDatesDiffBuilder extends BaseDatesDiffBuilder {
  /**
   * Null until createControl runs; returned by getDatesBlock.
   */
  private PerforceDatesBlock block;

  @Override
  protected BaseDatesBlock getDatesBlock() {
    return block;
  }

  @Override
  public void createControl(Composite parent, final Shell parentShell, IDiffBuilderListener listener) {
    block = new PerforceDatesBlock(parent, SWT.NONE);
    block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    block.registerStartDateListener(listener);
    block.registerEndDateListener(listener);
    block.registerFileSpecListener(listener);
  }

  @Override
  public String getDiffArgs() {
    if (block == null) {
      return StringUtils.EMPTY;
    }

    StringBuilder diffArgs = new StringBuilder();
    // Each line is the file spec with @date appended. File spec //... with start S and end E gives
    // "//...@S" and "//...@E" on two lines.
    diffArgs.append('"').append(block.getFileSpecText()).append('@').append(block.getStartDate()).append('"');
    diffArgs.append('\n');
    diffArgs.append('"').append(block.getFileSpecText()).append('@').append(block.getEndDate()).append('"');
    return diffArgs.toString();
  }

  @Override
  public String getWarningMessage() {
    if (block == null) {
      return null;
    }

    // The file-spec check runs before the date checks in the base class, so an empty spec is
    // reported first.
    if (StringUtils.isBlank(block.getFileSpecText())) {
      return "File Specification must not be empty";
    }

    return super.getWarningMessage();
  }
}
