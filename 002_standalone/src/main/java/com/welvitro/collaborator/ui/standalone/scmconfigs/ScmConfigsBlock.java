/*
 * Builds the static layout of the SCM configurations list: a heading, a three-column table, and
 * Add, Edit and Remove buttons, all in a two-column grid. The table spans three rows on the left,
 * with one button per row on its right. The table and buttons are package-visible, and this class
 * attaches no listeners or content to them.
 */
package com.welvitro.collaborator.ui.standalone.scmconfigs;

import com.welvitro.swt.SwtUtils;

import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class ScmConfigsBlock extends Composite {

	private Label label = null;

	Table table = null;

	Button addButton = null;

	Button removeButton = null;

	Button editButton = null; 

	/**
	 * All child widgets and the layout are created in the constructor, so the fields are usable as
	 * soon as it returns.
	 */
	public ScmConfigsBlock(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {

		GridData gridData12 = new GridData();
		gridData12.grabExcessVerticalSpace = true;
		gridData12.verticalAlignment = GridData.CENTER;
		gridData12.horizontalAlignment = GridData.FILL;

		GridData gridData21 = new GridData();
		gridData21.horizontalAlignment = GridData.CENTER;
		gridData21.grabExcessVerticalSpace = true;
		gridData21.verticalAlignment = GridData.CENTER;

		GridData gridData11 = new GridData();
		gridData11.horizontalAlignment = GridData.FILL;
		gridData11.grabExcessVerticalSpace = true;
		gridData11.verticalAlignment = GridData.CENTER;

		// Two columns with zero margins. Children fill cells in creation order, left to right and
		// row by row.
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 2;
		SwtUtils.setMargins(gridLayout1, 0);

		// Table layout data. The table grabs and fills both directions, and verticalSpan 3 lets
		// the three buttons stack in the second column beside it.
		GridData gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalSpan = 3;
		gridData.verticalAlignment = GridData.FILL;

		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.CENTER;
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = GridData.CENTER;
		gridData2.grabExcessVerticalSpace = false;

		label = new Label(this, SWT.NONE);
		label.setLayoutData(gridData2);
		label.setText("SCM Configurations:");

		// The filler takes the second column of the first row, so the table starts at the left of
		// row two.
		Label filler = new Label(this, SWT.NONE);

		table = new Table(this, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(gridData);

		// TableLayout divides the width by weight: 30, 50 and 30 out of 110. For example,
		// Configuration gets about 45%, and the true flag keeps each column user-resizable.
		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		TableColumn tableColumn = new TableColumn(table, SWT.NONE);
		tableColumn.setText("SCM system");
		tableColumn.setMoveable(true);
		tableLayout.addColumnData(new ColumnWeightData(30, true));

		TableColumn tableColumn1 = new TableColumn(table, SWT.NONE);
		tableColumn1.setText("Configuration");
		tableColumn1.setMoveable(true);
		tableLayout.addColumnData(new ColumnWeightData(50, true));

		TableColumn tableColumn2 = new TableColumn(table, SWT.NONE);
		tableColumn2.setText("Local Path");
		tableColumn2.setMoveable(true);
		tableLayout.addColumnData(new ColumnWeightData(30, true));

		// Add, Edit and Remove fill column two of rows two to four, beside the table's three-row
		// span.
		addButton = new Button(this, SWT.NONE);
		addButton.setText("&Add...");
		addButton.setLayoutData(gridData11);

		editButton = new Button(this, SWT.NONE);
		editButton.setText("&Edit...");
		editButton.setLayoutData(gridData12);

		removeButton = new Button(this, SWT.NONE);
		removeButton.setText("&Remove");
		removeButton.setLayoutData(gridData21);

		// Each GridData is assigned to one control only, since a GridData must not be shared
		// between controls.
		this.setSize(new Point(SWT.DEFAULT, SWT.DEFAULT));
		this.setLayout(gridLayout1);

	}

}
