/*
 * Builds a two-column SWT form with a centred title row, then two label-plus-text rows for a
 * before stream name and an after stream name. The two text fields are package-visible so
 * AccuRevStreamsDiffBuilder, in the same package, can attach modify listeners and read or set
 * their contents. The block holds no other state and reacts to no input itself.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Generated block for Streams Diff selection / generation
 */

public class AccuRevStreamsBlock extends org.eclipse.swt.widgets.Composite {

	private org.eclipse.swt.widgets.Label titleLabel = null;
	private org.eclipse.swt.widgets.Label beforeStreamLabel = null;
	private org.eclipse.swt.widgets.Label afterStreamLabel = null;
	/**
	 * AccuRevStreamsDiffBuilder reads and writes these two fields directly. They are null only
	 * until initialize runs inside the constructor.
	 */
	RightSizeText beforeStreamText = null;
	RightSizeText afterStreamText = null;

	public AccuRevStreamsBlock(org.eclipse.swt.widgets.Composite parent, int style) {
		super(parent, style);
		initialize();
	}
	/**
	 * This method initializes this
	 */
	private void initialize() {

		// GridLayout fills cells in creation order, so each GridData below belongs to the widget
		// it is later set on. gridData2 is for the title, gridData4 and gridData3 for the
		// right-aligned labels, and gridData5 and gridData6 for the text fields that stretch
		// across the remaining width.
		GridData gridData6 = new GridData();
		gridData6.horizontalAlignment = GridData.FILL;
		gridData6.grabExcessHorizontalSpace = true;
		gridData6.verticalAlignment = GridData.CENTER;
		GridData gridData5 = new GridData();
		gridData5.grabExcessHorizontalSpace = true;
		gridData5.verticalAlignment = GridData.CENTER;
		gridData5.horizontalAlignment = GridData.FILL;
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = GridData.END;
		gridData4.verticalAlignment = GridData.CENTER;
		GridData gridData3 = new GridData();
		gridData3.horizontalAlignment = GridData.END;
		gridData3.verticalAlignment = GridData.CENTER;
		GridData gridData2 = new GridData();
		// Spanning both columns puts the title on a row of its own, and grabbing spare vertical
		// space lets that row take up any extra height.
		gridData2.horizontalSpan = 2;
		gridData2.grabExcessVerticalSpace = true;
		gridData2.horizontalAlignment = GridData.CENTER;
		gridData2.verticalAlignment = GridData.CENTER;
		gridData2.grabExcessHorizontalSpace = true;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		titleLabel = new org.eclipse.swt.widgets.Label(this, org.eclipse.swt.SWT.NONE);
		titleLabel.setText("Compare the difference between two Streams");
		titleLabel.setLayoutData(gridData2);
		beforeStreamLabel = new org.eclipse.swt.widgets.Label(this, org.eclipse.swt.SWT.NONE);
		beforeStreamLabel.setText("Before Stream:");
		beforeStreamLabel.setLayoutData(gridData4);
		beforeStreamText = new RightSizeText(this, org.eclipse.swt.SWT.BORDER);
		beforeStreamText.setLayoutData(gridData5);
		afterStreamLabel = new org.eclipse.swt.widgets.Label(this, org.eclipse.swt.SWT.NONE);
		afterStreamLabel.setText("After Stream:");
		afterStreamLabel.setLayoutData(gridData3);
		afterStreamText = new RightSizeText(this, org.eclipse.swt.SWT.BORDER);
		afterStreamText.setLayoutData(gridData6);
		this.setLayout(gridLayout);
	}

}
