/*
 * Extends BaseDatesBlock with Perforce specifics. It supplies a yyyy/MM/dd date format and,
 * through the createCustomFields override, adds a file-specification label and text row.
 * saveFields and restoreFields persist that field along with whatever the base class stores,
 * defaulting to //... when nothing usable is saved. PerforceDatesDiffBuilder reads the field
 * through getFileSpecText and attaches its listener through registerFileSpecListener.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class PerforceDatesBlock extends BaseDatesBlock {
  /**
   * Pattern with a four-digit year, two-digit month and two-digit day separated by slashes; it is
   * returned from getDateFormat.
   */
  private static final SimpleDateFormat P4_DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd");
  private static final String DIALOG_SETTINGS_FILE_SPEC = "File Specification"; //$NON-NLS-1$
  private static final String FILESPEC_LABEL = "File Specification:";
  /**
   * Assigned only in createFileSpecPortion; the accessors and the save and restore methods need it
   * to have run first.
   */
  private RightSizeText _fileSpecText;

  public PerforceDatesBlock(Composite parent, int style) {
    super(parent, style);
  }

  @Override
  protected DateFormat getDateFormat() {
    return P4_DATE_FORMAT;
  }

  @Override
  protected void createCustomFields() {
    createFileSpecPortion();
  }

  private void createFileSpecPortion() {
    // The label is right-aligned in its cell and the text field fills and grabs the remaining
    // width, matching the other label and field rows.
    GridData layoutLabelData = new GridData();
    layoutLabelData.horizontalAlignment = GridData.END;
    layoutLabelData.verticalAlignment = GridData.CENTER;
    Label filespecLabel = new Label(this, SWT.NONE);
    filespecLabel.setText(FILESPEC_LABEL);
    filespecLabel.setLayoutData(layoutLabelData);
    GridData textLayoutData = new GridData();
    textLayoutData.horizontalAlignment = GridData.FILL;
    textLayoutData.verticalAlignment = GridData.CENTER;
    textLayoutData.grabExcessHorizontalSpace = true;
    _fileSpecText = new RightSizeText(this, SWT.BORDER);
    _fileSpecText.setLayoutData(textLayoutData);
  }

  void registerFileSpecListener(ModifyListener listener) {
    this._fileSpecText.addModifyListener(listener);
  }

  String getFileSpecText() {
    return _fileSpecText.getText();
  }

  @Override
  public void saveFields(IDialogSettings dialogSettings) {
    // The file spec is written before the base class saves its own fields.
    dialogSettings.put(DIALOG_SETTINGS_FILE_SPEC, _fileSpecText.getText());
    super.saveFields(dialogSettings);
  }

  @Override
  public void restoreFields(IDialogSettings dialogSettings) {
    // The base fields are restored first, and then the file spec.
    super.restoreFields(dialogSettings);
    String fileSpec = "//...";
    // A missing or empty saved value falls back to //..., so the field is never left empty after a
    // restore.
    fileSpec = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_FILE_SPEC), fileSpec);
    _fileSpecText.setText(fileSpec);
  }
}
