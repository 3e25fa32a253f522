/*
 * Builds a two-column form: a centered title above three rows, each a right-aligned caption beside
 * a stretching text field, for a project specifier and the before and after labels. The
 * constructor calls initialize once, which sets the two-column GridLayout and then creates widgets
 * in row-major order so each caption sits left of its field. The three text fields are
 * package-private, so StarTeamLabelsDiffBuilder in the same package can attach listeners and read
 * or fill them.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StarTeamLabelsBlock extends Composite {
	private Label titleLabel = null;
	private Label projectSpecLabel = null;
	/**
	 * Read and written directly by the diff builder; the before and after fields follow the same
	 * access rule.
	 */
	RightSizeText projectSpecText = null;
	private Label beforeLabelLabel = null;
	RightSizeText beforeLabelText = null;
	private Label afterLabelLabel = null;
	RightSizeText afterLabelText = null;

	public StarTeamLabelsBlock(Composite parent, int style) {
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
		GridData projectSpecLabelData = new GridData();
		projectSpecLabelData.horizontalAlignment = GridData.END;
		projectSpecLabelData.verticalAlignment = GridData.CENTER;
		GridData afterLabelTextData = new GridData();
		afterLabelTextData.grabExcessHorizontalSpace = true;
		afterLabelTextData.verticalAlignment = GridData.CENTER;
		afterLabelTextData.horizontalAlignment = GridData.FILL;
		GridData beforeLabelTextData = new GridData();
		beforeLabelTextData.grabExcessHorizontalSpace = true;
		beforeLabelTextData.verticalAlignment = GridData.CENTER;
		beforeLabelTextData.horizontalAlignment = GridData.FILL;
		GridData projectSpecTextData = new GridData();
		projectSpecTextData.horizontalAlignment = GridData.FILL;
		projectSpecTextData.grabExcessHorizontalSpace = true;
		projectSpecTextData.verticalAlignment = GridData.CENTER;
		// The title spans both columns and takes extra vertical space, so it sits alone on the
		// first row and absorbs any spare height.
		GridData titleData = new GridData();
		titleData.horizontalSpan = 2;
		titleData.grabExcessVerticalSpace = true;
		titleData.horizontalAlignment = GridData.CENTER;
		titleData.verticalAlignment = GridData.CENTER;
		titleData.grabExcessHorizontalSpace = true;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		// Widget creation order sets the grid cells: the title row, then one caption and field per
		// row, so moving a call shifts every widget after it.
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText("Compare the difference between two Labels");
		titleLabel.setLayoutData(titleData);
		projectSpecLabel = new Label(this, SWT.NONE);
		projectSpecLabel.setText("Project Specifier:");
		projectSpecLabel.setLayoutData(projectSpecLabelData);
		projectSpecText = new RightSizeText(this, SWT.BORDER);
		projectSpecText.setLayoutData(projectSpecTextData);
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
	}
}
