/*
 * Supplies the CVS label-comparison page of the diff wizard. createControl builds a CvsLabelsBlock
 * and forwards edits of its three text fields to the wizard listener. Its browse button fills the
 * paths field with a directory chosen under the checkout, made relative to it and written with '/'
 * separators. getWarningMessage checks the two labels, getDiffArgs turns the fields into
 * newline-separated arguments, and init and save move the field values to and from dialog
 * settings. Every other method does nothing useful while block is null, so createControl must run
 * first.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.util.PathUtils;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A {@link IDiffBuilder} implementation to compare two labels in CVS.
 *
 */
public class CvsLabelsDiffBuilder implements IDiffBuilder {
  /**
   * Keys under which save stores the three field values and init reads them back; both methods
   * must use the same key for a field.
   */
  private static final String DIALOG_SETTINGS_PATHS = "PATHS";
  private static final String DIALOG_SETTINGS_AFTER_LABEL = "After Label";
  private static final String DIALOG_SETTINGS_BEFORE_LABEL = "Before Label";

  /**
   * Root of the CVS working directory; the browse dialog starts here and chosen directories are
   * expressed relative to it.
   */
  private final File checkout;
  /**
   * Null until createControl runs; getDiffArgs, getWarningMessage, init and save test for null and
   * fall back to empty results.
   */
  private CvsLabelsBlock block;

  /**
   * Creates a new labels diff builder.
   * @param checkout Path to the root of the local CVS working directory
   */
  public CvsLabelsDiffBuilder(File checkout) {
    this.checkout = checkout;
  }

  @Override
  public void createControl(Composite parent, final Shell parentShell, IDiffBuilderListener listener) {

    block = new CvsLabelsBlock(parent, SWT.NONE);
    block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
    // Every edit in any of the three fields is sent to the wizard listener.
    block.pathsText.addModifyListener(listener);
    block.beforeLabelText.addModifyListener(listener);
    block.afterLabelText.addModifyListener(listener);


    block.browseButton.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        DirectoryDialog dialog = new DirectoryDialog(parentShell, SWT.NONE);
        dialog.setText("Select path to diff");
        dialog.setMessage("Select path to diff within your CVS checkout");
        // Opens the chooser at the checkout root so the user starts inside the working directory.
        dialog.setFilterPath(checkout.getAbsolutePath());
        final String path = dialog.open();
        // DirectoryDialog.open returns null when cancelled, and isNotBlank treats null like blank,
        // so a cancel leaves the paths field untouched.
        if (StringUtils.isNotBlank(path)) {
          File absoluteFile = new File(path);
          String relativePath = PathUtils.getRelativePath(checkout, absoluteFile, false);
          // Separators are normalised after the relative path is computed, so a Windows result
          // such as src\main becomes src/main.
          relativePath = FilenameUtils.separatorsToUnix(relativePath);
          // Replaces whatever the paths field held before rather than adding a second path.
          block.pathsText.setText(relativePath);
        }
      }
    });
  }

  @Override
  public String getDescription() {
    return "Compare two Labels";
  }

  @Override
  public String getDiffArgs() {
    if (block == null) {
      return StringUtils.EMPTY;
    }

    String paths = block.pathsText.getText();
    String rev1 = block.beforeLabelText.getText();
    String rev2 = block.afterLabelText.getText();

    StringBuilder diffArgs = new StringBuilder();
    // rev1 is written even when blank, because getWarningMessage is the place that rejects a blank
    // before label. With before REL_1, after REL_2 and paths src, the result is three lines: -r
    // "REL_1", -r "REL_2", then src. Paths are not quoted.
    diffArgs.append("-r").append(' ').append('"').append(rev1).append('"');
    // A blank after label is left out, giving a single -r argument; getWarningMessage does not
    // reject that case.
    if (StringUtils.isNotBlank(rev2)) {
      diffArgs.append('\n').append("-r").append(' ').append('"').append(rev2).append('"');
    }
    if (StringUtils.isNotBlank(paths)) {
      diffArgs.append('\n').append(paths);
    }

    return diffArgs.toString();
  }

  @Override
  public String getWarningMessage() {
    if (block == null) {
      return null;
    }

    String rev1 = block.beforeLabelText.getText();
    String rev2 = block.afterLabelText.getText();

    // The blank check runs first, so the equality check never sees two empty labels.
    if (StringUtils.isBlank(rev1)) {
      return "Before Label (rev1) must be specified";
    }

    if (StringUtils.equals(rev1, rev2)) {
      return "Before Label (rev1) and After Label (rev2) must not be the same";
    }

    return null;
  }

  @Override
  public String getName() {
    return "Labels";
  }

  @Override
  public void init(IDialogSettings dialogSettings) {
    if (block == null) {
      return;
    }

    // Defaults used when a setting is missing or empty: the paths field gets "." and the labels
    // stay null.
    String paths = ".";
    String beforeLabel = null;
    String afterLabel = null;

    // defaultIfEmpty treats a saved empty string like a missing one, so a paths field saved empty
    // comes back as ".".
    paths = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_PATHS), paths);
    beforeLabel = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_BEFORE_LABEL), beforeLabel);
    afterLabel = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_AFTER_LABEL), afterLabel);

    // defaultString turns the null label defaults into "", because setText needs a non-null
    // string.
    block.pathsText.setText(StringUtils.defaultString(paths));
    block.beforeLabelText.setText(StringUtils.defaultString(beforeLabel));
    block.afterLabelText.setText(StringUtils.defaultString(afterLabel));
  }

  @Override
  public void save(IDialogSettings dialogSettings) {
    if (block == null) {
      return;
    }

    // Raw field text is stored, empty strings included; init later swaps an empty paths value for
    // ".".
    dialogSettings.put(DIALOG_SETTINGS_PATHS, block.pathsText.getText());
    dialogSettings.put(DIALOG_SETTINGS_BEFORE_LABEL, block.beforeLabelText.getText());
    dialogSettings.put(DIALOG_SETTINGS_AFTER_LABEL, block.afterLabelText.getText());
  }
}
