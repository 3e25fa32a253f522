/*
 * Lays out a two-column grid form with a title, a Subversion URL text field and editable combos
 * for a before and an after revision. SubversionRevisionsDiffBuilder reads the package-private URL
 * field and combos directly, fills the combo item lists in its init and attaches modify listeners
 * to all three.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;

public class SubversionRevisionsBlock extends org.eclipse.swt.widgets.Composite {

    private Label titleLabel = null;
    /**
     * Package-private, like both combos, so the diff builder can read them and listen to them.
     */
    RightSizeText svnUrlText = null;
    private Label urlLabel = null;
    private Label beforeRevisionLabel = null;
    private Label afterRevisionLabel = null;
    Combo afterCombo = null;
    Combo beforeCombo = null;

    public SubversionRevisionsBlock(org.eclipse.swt.widgets.Composite parent, int style) {
        super(parent, style);
        initialize();
    }

    /**
     * This method initializes this
     *
     */
    private void initialize() {
        // Rows fill in creation order: title across both columns, then URL label and field, then
        // before label and combo, then after label and combo. Each combo is created by its helper
        // between its own label and the next label, so moving a call shifts the combo into the
        // wrong cell.
        GridData afterRevisionLabelData = new GridData();
        afterRevisionLabelData.horizontalAlignment = GridData.END;
        afterRevisionLabelData.verticalAlignment = GridData.CENTER;
        GridData beforeRevisionLabelData = new GridData();
        beforeRevisionLabelData.horizontalAlignment = GridData.END;
        beforeRevisionLabelData.verticalAlignment = GridData.CENTER;
        GridData urlLabelData = new GridData();
        urlLabelData.horizontalAlignment = GridData.END;
        urlLabelData.verticalAlignment = GridData.CENTER;
        GridData svnUrlTextData = new GridData();
        svnUrlTextData.horizontalAlignment = GridData.FILL;
        svnUrlTextData.grabExcessHorizontalSpace = true;
        svnUrlTextData.verticalAlignment = GridData.CENTER;
        // Unlike the other rows, the title spans both columns; it takes spare vertical space but
        // not horizontal.
        GridData titleData = new GridData();
        titleData.horizontalSpan = 2;
        titleData.verticalAlignment = GridData.CENTER;
        titleData.grabExcessVerticalSpace = true;
        titleData.horizontalAlignment = GridData.CENTER;
        titleLabel = new Label(this, SWT.NONE);
        titleLabel.setText("Compare the difference between two Revisions");
        titleLabel.setLayoutData(titleData);
        urlLabel = new Label(this, SWT.NONE);
        urlLabel.setText("Subversion URL:");
        urlLabel.setLayoutData(urlLabelData);
        svnUrlText = new RightSizeText(this, SWT.BORDER);
        svnUrlText.setLayoutData(svnUrlTextData);
        beforeRevisionLabel = new Label(this, SWT.NONE);
        beforeRevisionLabel.setText("Before Revision:");
        beforeRevisionLabel.setLayoutData(beforeRevisionLabelData);
        createBeforeCombo();
        afterRevisionLabel = new Label(this, SWT.NONE);
        afterRevisionLabel.setText("After Revision:");
        afterRevisionLabel.setLayoutData(afterRevisionLabelData);
        createAfterCombo();
        // Setting the layout after the children still works, because the grid is applied when the
        // composite is laid out, not when children are added.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        this.setLayout(layout);
    }

    /**
     * This method initializes beforeCombo
     *
     */
    private void createBeforeCombo() {
        // Created without READ_ONLY, so a revision can be typed as well as picked from the items
        // the builder supplies.
        GridData beforeComboData = new GridData();
        beforeComboData.horizontalAlignment = GridData.FILL;
        beforeComboData.grabExcessHorizontalSpace = true;
        beforeComboData.verticalAlignment = GridData.CENTER;
        beforeCombo = new Combo(this, SWT.NONE);
        beforeCombo.setLayoutData(beforeComboData);
    }

    /**
     * This method initializes afterCombo
     *
     */
    private void createAfterCombo() {
        // Same setup as the before combo, filling the second column of the after row.
        GridData afterComboData = new GridData();
        afterComboData.horizontalAlignment = GridData.FILL;
        afterComboData.grabExcessHorizontalSpace = true;
        afterComboData.verticalAlignment = GridData.CENTER;
        afterCombo = new Combo(this, SWT.NONE);
        afterCombo.setLayoutData(afterComboData);
    }

}
