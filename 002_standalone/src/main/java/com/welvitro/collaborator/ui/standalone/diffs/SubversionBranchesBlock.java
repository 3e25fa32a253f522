/*
 * Lays out a two-column grid form for entering a "before" and an "after" Subversion URL under a
 * centered title. SubversionBranchesDiffBuilder reads the package-private text fields directly and
 * attaches its listeners to them.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Label;

public class SubversionBranchesBlock extends org.eclipse.swt.widgets.Composite {

    private Label titleLabel = null;
    private Label beforeUrlLabel = null;
    /**
     * Package-private so the diff builder can read the text and add modify listeners; the private
     * label fields are not used after construction.
     */
    RightSizeText beforeSvnUrlText = null;
    private Label afterUrlLabel = null;
    RightSizeText afterSvnUrlText = null;

    public SubversionBranchesBlock(org.eclipse.swt.widgets.Composite parent, int style) {
        super(parent, style);
        initialize();
    }

    /**
     * This method initializes this
     *
     */
    private void initialize() {
        // The grid fills cells in creation order, so the children must be made as title, before
        // label, before text, after label, after text; swapping two would put a URL box in the
        // label column. Label cells right-align beside their text boxes, which fill the column and
        // take spare width.
        GridData afterUrlLabelData = new GridData();
        afterUrlLabelData.horizontalAlignment = GridData.END;
        afterUrlLabelData.verticalAlignment = GridData.CENTER;
        GridData beforeUrlLabelData = new GridData();
        beforeUrlLabelData.horizontalAlignment = GridData.END;
        beforeUrlLabelData.verticalAlignment = GridData.CENTER;
        GridData afterUrlTextData = new GridData();
        afterUrlTextData.horizontalAlignment = GridData.FILL;
        afterUrlTextData.grabExcessHorizontalSpace = true;
        afterUrlTextData.verticalAlignment = GridData.CENTER;
        GridData beforeUrlTextData = new GridData();
        beforeUrlTextData.horizontalAlignment = GridData.FILL;
        beforeUrlTextData.grabExcessHorizontalSpace = true;
        beforeUrlTextData.verticalAlignment = GridData.CENTER;
        // Spans both columns so the title sits alone on the first row, centered in the spare space
        // it grabs.
        GridData titleData = new GridData();
        titleData.horizontalSpan = 2;
        titleData.verticalAlignment = GridData.CENTER;
        titleData.grabExcessHorizontalSpace = true;
        titleData.grabExcessVerticalSpace = true;
        titleData.horizontalAlignment = GridData.CENTER;
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        this.setLayout(layout);
        titleLabel = new Label(this, SWT.CENTER);
        titleLabel.setText("Compare the difference between two branches (or tags)");
        titleLabel.setLayoutData(titleData);
        beforeUrlLabel = new Label(this, SWT.NONE);
        beforeUrlLabel.setText("Before Subversion URL:");
        beforeUrlLabel.setLayoutData(beforeUrlLabelData);
        beforeSvnUrlText = new RightSizeText(this, SWT.BORDER);
        beforeSvnUrlText.setLayoutData(beforeUrlTextData);
        afterUrlLabel = new Label(this, SWT.NONE);
        afterUrlLabel.setText("After Subversion URL:");
        afterUrlLabel.setLayoutData(afterUrlLabelData);
        afterSvnUrlText = new RightSizeText(this, SWT.BORDER);
        afterSvnUrlText.setLayoutData(afterUrlTextData);
    }

}
