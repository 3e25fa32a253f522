/*
 * Builds a two-column form: a centered title above three rows, each a right-aligned caption beside
 * a stretching text field, for a project specifier and the before and after revisions. The
 * constructor calls initialize once. That method sets a two-column GridLayout, then creates
 * widgets in row-major order so each caption sits left of its field. The three text fields are
 * package-private, so code in the same package can read and fill them.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StarTeamRevisionsBlock extends Composite {
	private Label titleLabel = null;
	private Label projectSpecLabel = null;
	/**
	 * Package-private, like the two revision fields, so same-package code can reach them without
	 * accessors.
	 */
	RightSizeText projectSpecText = null;
	private Label beforeRevisionLabel = null;
	RightSizeText beforeRevisionText = null;
	private Label afterRevisionLabel = null;
	RightSizeText afterRevisionText = null;

	public StarTeamRevisionsBlock(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	private void initialize() {
		GridData afterRevisionLabelData = new GridData();
		afterRevisionLabelData.horizontalAlignment = GridData.END;
		afterRevisionLabelData.verticalAlignment = GridData.CENTER;
		GridData beforeRevisionLabelData = new GridData();
		beforeRevisionLabelData.horizontalAlignment = GridData.END;
		beforeRevisionLabelData.verticalAlignment = GridData.CENTER;
		GridData projectSpecLabelData = new GridData();
		projectSpecLabelData.horizontalAlignment = GridData.END;
		projectSpecLabelData.verticalAlignment = GridData.CENTER;
		// The text fields fill their cells horizontally and grab excess width, so on resize the
		// second column widens while the captions keep their size.
		GridData afterRevisionTextData = new GridData();
		afterRevisionTextData.grabExcessHorizontalSpace = true;
		afterRevisionTextData.verticalAlignment = GridData.CENTER;
		afterRevisionTextData.horizontalAlignment = GridData.FILL;
		GridData beforeRevisionTextData = new GridData();
		beforeRevisionTextData.grabExcessHorizontalSpace = true;
		beforeRevisionTextData.verticalAlignment = GridData.CENTER;
		beforeRevisionTextData.horizontalAlignment = GridData.FILL;
		GridData projectSpecTextData = new GridData();
		projectSpecTextData.horizontalAlignment = GridData.FILL;
		projectSpecTextData.grabExcessHorizontalSpace = true;
		projectSpecTextData.verticalAlignment = GridData.CENTER;
		// Spanning both columns and grabbing extra vertical space gives the title a row of its own
		// and any spare height.
		GridData titleData = new GridData();
		titleData.horizontalSpan = 2;
		titleData.grabExcessVerticalSpace = true;
		titleData.horizontalAlignment = GridData.CENTER;
		titleData.verticalAlignment = GridData.CENTER;
		titleData.grabExcessHorizontalSpace = true;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		// Creation order fixes the cells: the title first, then one caption and field per row.
		// Reordering these calls would misplace the captions.
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText("Compare the difference between two Revisions");
		titleLabel.setLayoutData(titleData);
		projectSpecLabel = new Label(this, SWT.NONE);
		projectSpecLabel.setText("Project Specifier:");
		projectSpecLabel.setLayoutData(projectSpecLabelData);
		projectSpecText = new RightSizeText(this, SWT.BORDER);
		projectSpecText.setLayoutData(projectSpecTextData);
		beforeRevisionLabel = new Label(this, SWT.NONE);
		beforeRevisionLabel.setText("Before Revision:");
		beforeRevisionLabel.setLayoutData(beforeRevisionLabelData);
		beforeRevisionText = new RightSizeText(this, SWT.BORDER);
		beforeRevisionText.setLayoutData(beforeRevisionTextData);
		afterRevisionLabel = new Label(this, SWT.NONE);
		afterRevisionLabel.setText("After Revision:");
		afterRevisionLabel.setLayoutData(afterRevisionLabelData);
		afterRevisionText = new RightSizeText(this, SWT.BORDER);
		afterRevisionText.setLayoutData(afterRevisionTextData);
	}
}
