/*
 * Builds a two-column form: a centered title above three rows, each a right-aligned caption beside
 * a stretching text field, for a file specification and the before and after labels. The
 * constructor runs initialize once. That method prepares one GridData per widget, then creates the
 * widgets in row-major order, so the two-column GridLayout puts each caption to the left of its
 * field. The three text fields are package-private, so PerforceLabelsDiffBuilder in the same
 * package reads and fills them directly.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PerforceLabelsBlock extends Composite {
	private Label titleLabel = null;
	private Label fileSpecLabel = null;
	/**
	 * Package-private, unlike the captions, so the diff builder can attach listeners and read or
	 * set the text; the other two RightSizeText fields work the same way.
	 */
	RightSizeText fileSpecText = null;
	private Label beforeLabelLabel = null;
	RightSizeText beforeLabelText = null;
	private Label afterLabelLabel = null;
	RightSizeText afterLabelText = null;

	public PerforceLabelsBlock(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	private void initialize() {
		GridData afterLabelLabelData = new GridData();
		afterLabelLabelData.horizontalAlignment = GridData.END;
		afterLabelLabelData.verticalAlignment = GridData.CENTER;
		GridData beforeLabelLabelData = new GridData();
		beforeLabelLabelData.horizontalAlignment = GridData.END;
		beforeLabelLabelData.verticalAlignment = GridData.CENTER;
		GridData beforeLabelTextData = new GridData();
		beforeLabelTextData.horizontalAlignment = GridData.FILL;
		beforeLabelTextData.grabExcessHorizontalSpace = true;
		beforeLabelTextData.verticalAlignment = GridData.CENTER;
		GridData afterLabelTextData = new GridData();
		afterLabelTextData.horizontalAlignment = GridData.FILL;
		afterLabelTextData.grabExcessHorizontalSpace = true;
		afterLabelTextData.verticalAlignment = GridData.CENTER;
		GridData fileSpecTextData = new GridData();
		fileSpecTextData.horizontalAlignment = GridData.FILL;
		fileSpecTextData.grabExcessHorizontalSpace = true;
		fileSpecTextData.verticalAlignment = GridData.CENTER;
		// The title spans both columns and grabs extra vertical space, so any height beyond what
		// the rows need goes to the title row rather than to the fields.
		GridData titleData = new GridData();
		titleData.horizontalAlignment = GridData.CENTER;
		titleData.horizontalSpan = 2;
		titleData.grabExcessHorizontalSpace = true;
		titleData.grabExcessVerticalSpace = true;
		titleData.verticalAlignment = GridData.CENTER;
		GridData fileSpecLabelData = new GridData();
		fileSpecLabelData.horizontalAlignment = GridData.END;
		fileSpecLabelData.verticalAlignment = GridData.CENTER;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		// Creation order fixes the grid cells: the title fills row one, then each caption and
		// field pair fills one row, so reordering these calls would pair captions with the wrong
		// fields.
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText("Compare files between two Labels");
		titleLabel.setLayoutData(titleData);
		fileSpecLabel = new Label(this, SWT.NONE);
		fileSpecLabel.setText("File Specification:");
		fileSpecLabel.setLayoutData(fileSpecLabelData);
		fileSpecText = new RightSizeText(this, SWT.BORDER);
		fileSpecText.setLayoutData(fileSpecTextData);
		beforeLabelLabel = new Label(this, SWT.NONE);
		beforeLabelLabel.setText("Before Label:");
		beforeLabelLabel.setLayoutData(beforeLabelLabelData);
		beforeLabelText = new RightSizeText(this, SWT.BORDER);
		beforeLabelText.setLayoutData(beforeLabelTextData);
		afterLabelLabel = new Label(this, SWT.NONE);
		afterLabelLabel.setText("After Label:");
		afterLabelLabel.setLayoutData(afterLabelLabelData);
		afterLabelText = new RightSizeText(this, SWT.BORDER);
		afterLabelText.setLayoutData(afterLabelTextData);
		setLayout(gridLayout);
	}
}
