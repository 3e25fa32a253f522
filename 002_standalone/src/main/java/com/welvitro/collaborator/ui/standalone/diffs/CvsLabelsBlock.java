/*
 * Builds a three-column SWT form for a CVS label comparison. It has a centred title row, a Paths
 * row with a text field and a Browse button, and Before Label and After Label rows whose text
 * fields span the last two columns. The text fields and the button are package-visible so code in
 * the same package can attach listeners and read or set their values. Nothing here reacts to
 * input.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Generated block for Labels Diff selection / generation
 */

public class CvsLabelsBlock extends org.eclipse.swt.widgets.Composite {

	private org.eclipse.swt.widgets.Label titleLabel = null;
	private org.eclipse.swt.widgets.Label beforeLabelLabel = null;
	RightSizeText beforeLabelText = null;
	private org.eclipse.swt.widgets.Label afterLabelLabel = null;
	RightSizeText afterLabelText = null;
	private org.eclipse.swt.widgets.Label pathsLabel = null;
	/**
	 * Unlike the two label text fields, this one takes a single cell, leaving the third column of
	 * its row to the Browse button.
	 */
	RightSizeText pathsText = null;
	Button browseButton = null;

	public CvsLabelsBlock(org.eclipse.swt.widgets.Composite parent, int style) {
		super(parent, style);
		initialize();
	}
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// GridLayout fills cells in creation order, so the spans must add up to three on every
		// row. That means 3 for the title; 1 each for the paths label, text and button; and 1 for
		// the label plus 2 for the text on each of the two label rows.
		GridData gridData11 = new GridData();
		gridData11.horizontalAlignment = GridData.FILL;
		gridData11.grabExcessHorizontalSpace = true;
		gridData11.verticalAlignment = GridData.CENTER;
		GridData gridData13 = new GridData();
		gridData13.horizontalAlignment = GridData.END;
		gridData13.verticalAlignment = GridData.CENTER;
		GridData gridData10 = new GridData();
		gridData10.horizontalAlignment = GridData.END;
		gridData10.verticalAlignment = GridData.CENTER;
		GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = GridData.FILL;
		gridData9.grabExcessHorizontalSpace = true;
		gridData9.verticalAlignment = GridData.CENTER;
		gridData9.horizontalSpan = 2;
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.verticalAlignment = GridData.CENTER;
		gridData.horizontalSpan = 2;
		GridData gridData12 = new GridData();
		gridData12.horizontalAlignment = GridData.END;
		gridData12.verticalAlignment = GridData.CENTER;
		GridData gridData2 = new GridData();
		gridData2.horizontalSpan = 3;
		gridData2.grabExcessVerticalSpace = true;
		gridData2.horizontalAlignment = GridData.CENTER;
		gridData2.verticalAlignment = GridData.CENTER;
		gridData2.grabExcessHorizontalSpace = true;
		GridLayout gridLayout = new GridLayout();
		// Adding a widget to a row without changing these spans pushes every later widget one cell
		// along.
		gridLayout.numColumns = 3;
		this.setLayout(gridLayout);
		titleLabel = new org.eclipse.swt.widgets.Label(this, org.eclipse.swt.SWT.NONE);
		titleLabel.setText("Compare the difference between two Labels");
		titleLabel.setLayoutData(gridData2);
		pathsLabel = new org.eclipse.swt.widgets.Label(this, org.eclipse.swt.SWT.NONE);
		pathsLabel.setText("Paths:");
		pathsLabel.setLayoutData(gridData12);
		pathsText = new RightSizeText(this, org.eclipse.swt.SWT.BORDER);
		pathsText.setLayoutData(gridData11);
		browseButton = new Button( this, SWT.NONE );
		browseButton.setText( "Browse..." );
		// swtDefaults gives the button beginning alignment and no grabbing, so it stays at its
		// preferred size while pathsText takes the spare width.
		browseButton.setLayoutData( GridDataFactory.swtDefaults().create() );
		beforeLabelLabel = new org.eclipse.swt.widgets.Label(this, org.eclipse.swt.SWT.NONE);
		beforeLabelLabel.setText("Before Label:");
		beforeLabelLabel.setLayoutData(gridData10);
		beforeLabelText = new RightSizeText(this, org.eclipse.swt.SWT.BORDER);
		beforeLabelText.setLayoutData(gridData9);
		afterLabelLabel = new org.eclipse.swt.widgets.Label(this, org.eclipse.swt.SWT.NONE);
		afterLabelLabel.setText("After Label:");
		afterLabelLabel.setLayoutData(gridData13);
		afterLabelText = new RightSizeText(this, org.eclipse.swt.SWT.BORDER);
		afterLabelText.setLayoutData(gridData);
	}

}
