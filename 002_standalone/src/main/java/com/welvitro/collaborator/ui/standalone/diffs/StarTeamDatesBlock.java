/*
 * Builds a two-column form: a centered title above three rows, each a right-aligned caption beside
 * a stretching text field, for a project specifier and a before and after date. The constructor
 * calls initialize once. That method sets the two-column GridLayout first, then creates widgets in
 * row-major order so each caption lands left of its field. The date captions and date fields share
 * one tooltip, and the three fields are package-private so StarTeamDatesDiffBuilder in the same
 * package can read and fill them.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StarTeamDatesBlock extends Composite {
	/**
	 * One text shared by all four date widgets, so their hints stay identical when it is edited.
	 */
	private static final String DATE_TOOLTIP = "The last Revision before the specified date/time is the one used";
	private Label titleLabel = null;
	private Label projectSpecLabel = null;
	RightSizeText projectSpecText = null;
	private Label beforeDateLabel = null;
	RightSizeText beforeDateText = null;
	private Label afterDateLabel = null;
	RightSizeText afterDateText = null;

	public StarTeamDatesBlock(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	private void initialize() {
		GridData afterDateLabelData = new GridData();
		afterDateLabelData.horizontalAlignment = GridData.END;
		afterDateLabelData.verticalAlignment = GridData.CENTER;
		GridData beforeDateLabelData = new GridData();
		beforeDateLabelData.horizontalAlignment = GridData.END;
		beforeDateLabelData.verticalAlignment = GridData.CENTER;
		GridData projectSpecLabelData = new GridData();
		projectSpecLabelData.horizontalAlignment = GridData.END;
		projectSpecLabelData.verticalAlignment = GridData.CENTER;
		GridData afterDateTextData = new GridData();
		afterDateTextData.grabExcessHorizontalSpace = true;
		afterDateTextData.verticalAlignment = GridData.CENTER;
		afterDateTextData.horizontalAlignment = GridData.FILL;
		GridData beforeDateTextData = new GridData();
		beforeDateTextData.grabExcessHorizontalSpace = true;
		beforeDateTextData.verticalAlignment = GridData.CENTER;
		beforeDateTextData.horizontalAlignment = GridData.FILL;
		GridData projectSpecTextData = new GridData();
		projectSpecTextData.horizontalAlignment = GridData.FILL;
		projectSpecTextData.grabExcessHorizontalSpace = true;
		projectSpecTextData.verticalAlignment = GridData.CENTER;
		// Spanning both columns and grabbing extra vertical space puts the title alone on the
		// first row and gives it any spare height.
		GridData titleData = new GridData();
		titleData.horizontalSpan = 2;
		titleData.grabExcessVerticalSpace = true;
		titleData.horizontalAlignment = GridData.CENTER;
		titleData.verticalAlignment = GridData.CENTER;
		titleData.grabExcessHorizontalSpace = true;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		setLayout(gridLayout);
		// Each group of calls below fills one row in creation order; changing that order would
		// pair captions with the wrong fields.
		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText("Compare the difference between two dates");
		titleLabel.setLayoutData(titleData);
		projectSpecLabel = new Label(this, SWT.NONE);
		projectSpecLabel.setText("Project Specifier:");
		projectSpecLabel.setLayoutData(projectSpecLabelData);
		projectSpecText = new RightSizeText(this, SWT.BORDER);
		projectSpecText.setLayoutData(projectSpecTextData);
		beforeDateLabel = new Label(this, SWT.NONE);
		beforeDateLabel.setText("Before Date:");
		beforeDateLabel.setToolTipText(DATE_TOOLTIP);
		beforeDateLabel.setLayoutData(beforeDateLabelData);
		beforeDateText = new RightSizeText(this, SWT.BORDER);
		// The tooltip is set on the field as well as on its caption, so hovering over either one
		// shows it.
		beforeDateText.setToolTipText(DATE_TOOLTIP);
		beforeDateText.setLayoutData(beforeDateTextData);
		afterDateLabel = new Label(this, SWT.NONE);
		afterDateLabel.setText("After Date:");
		afterDateLabel.setToolTipText(DATE_TOOLTIP);
		afterDateLabel.setLayoutData(afterDateLabelData);
		afterDateText = new RightSizeText(this, SWT.BORDER);
		afterDateText.setToolTipText(DATE_TOOLTIP);
		afterDateText.setLayoutData(afterDateTextData);
	}
}
