/*
 * Builds a three-column SWT grid form for choosing a local source path and an SCM. Its first row
 * holds a label, a path text and a Browse button, and its second row holds a label and a read-only
 * combo that spans two columns. Then come three full-width parts: an empty one-column options
 * group, a two-column "Result Configuration" group with read-only texts, and an empty progress
 * composite. The path text, button, combo, option and progress containers and the result texts are
 * package-private, so classes in this package can fill and react to them. No listeners are added
 * here.
 */
package com.welvitro.collaborator.ui.standalone.scmconfigs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class ScmConfigBlock extends Composite {
  /**
   * The label and the path text share this tooltip, so hovering over either one shows the same
   * hint.
   */
  private static final String PATH_EXPLANATION = 
    "If a copy of the source code you want to review exists on your local "
  + "hard drive, enter that location here.";

  private Label pathLabel = null;
  RightSizeText pathText = null;
  Button pathBrowseButton = null;

  private Label scmLabel = null;
  Combo scmCombo = null;
  Group scmOptionsGroup = null;

  private Group resultConfigGroup = null;
  private Label resultScmLabel = null;
  RightSizeText resultScmText = null;
  private Label resultConfigLabel = null;
  RightSizeText resultConfigText = null;
  Composite progressComposite = null;
  static final String SCM_SPECIFIC_OPTIONS = "SCM Specific Options";

	public ScmConfigBlock(Composite parent, int style) {
		super(parent, style);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
	  // gridData8 and gridData4 hold the same settings but stay separate objects, because SWT
	  // expects each control to have its own layout data. END aligns each label to the right,
	  // against its field.
	  GridData gridData8 = new GridData();
		gridData8.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData8.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
		gridData4.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		GridData gridData1 = new GridData();
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
		gridData1.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
		GridLayout gridLayout = new GridLayout();
		// The three columns are label, field and button. Later rows use horizontalSpan to fill all
		// three.
		gridLayout.numColumns = 3;
		
		pathLabel = new Label(this, SWT.NONE);
		pathLabel.setText("Local Source Code Location:");
		pathLabel.setToolTipText(PATH_EXPLANATION);
		pathLabel.setLayoutData(gridData4);
		
		pathText = new RightSizeText(this, SWT.BORDER);
		pathText.setLayoutData(gridData1);
		pathText.setToolTipText(PATH_EXPLANATION);
		
		// The button has no layout data, so it takes the third column at its preferred size.
		pathBrowseButton = new Button(this, SWT.NONE);
		pathBrowseButton.setText("Browse...");
		
		scmLabel = new Label(this, SWT.NONE);
		scmLabel.setText("SCM:");
		scmLabel.setLayoutData(gridData8);
		
		this.setLayout(gridLayout);
    // Creation order sets grid order. The combo must come right after scmLabel to finish row two,
    // and each of the later parts spans a full row.
    createScmCombo();
    createScmOptionsGroup();

    createResultConfigGroup();
    createProgressComposite();
	}

  private void createScmCombo() {
    GridData gridData = new GridData();
    // Spanning two columns fills both the field and the button cells, so the next control starts a
    // new row.
    gridData.horizontalSpan = 2;
    gridData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    gridData.grabExcessHorizontalSpace = true;
    gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    // READ_ONLY lets the user pick only from the combo's items, not type free text.
    scmCombo = new Combo(this, SWT.READ_ONLY);
    scmCombo.setLayoutData(gridData);
  }

  private void createScmOptionsGroup() {
    GridData gridData9 = new GridData();
    gridData9.horizontalSpan = 3;
    gridData9.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
    gridData9.grabExcessHorizontalSpace = true;
    // The options group spans all three columns and grabs vertical space, so it shares extra
    // height with the result group.
    gridData9.grabExcessVerticalSpace = true;
    gridData9.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    GridLayout gridLayout3 = new GridLayout();
    // With one column, controls added to the group later stack vertically.
    gridLayout3.numColumns = 1;
    scmOptionsGroup = new Group(this, SWT.NONE);
    scmOptionsGroup.setText(SCM_SPECIFIC_OPTIONS);
    scmOptionsGroup.setLayoutData(gridData9);
    scmOptionsGroup.setLayout(gridLayout3);
  }

  private void createResultConfigGroup() {
    GridData gridData5 = new GridData();
    gridData5.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
    gridData5.grabExcessVerticalSpace = false;
    gridData5.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    GridData gridData3 = new GridData();
    gridData3.horizontalAlignment = org.eclipse.swt.layout.GridData.END;
    gridData3.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    GridData gridData2 = new GridData();
    gridData2.grabExcessHorizontalSpace = true;
    gridData2.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
    gridData2.grabExcessVerticalSpace = true;
    gridData2.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    // With vertical grab on, the minimum height is the control's computed size,
    // so the text does not shrink below its content.
    gridData2.minimumHeight = SWT.DEFAULT;
    GridData gridData = new GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    gridData.grabExcessVerticalSpace = true;
    // resultScmText grabs height but stays CENTER, so the single-line box keeps its own height and
    // sits in the middle of a taller cell.
    gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    gridData.minimumHeight = SWT.DEFAULT;
    GridLayout gridLayout1 = new GridLayout();
    // The two columns are a right-aligned label and a value text that grabs space.
    gridLayout1.numColumns = 2;
    GridData gridData6 = new GridData();
    gridData6.horizontalSpan = 3;
    gridData6.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
    gridData6.grabExcessVerticalSpace = true;
    gridData6.grabExcessHorizontalSpace = true;
    gridData6.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    gridData6.minimumHeight = SWT.DEFAULT;
    resultConfigGroup = new Group(this, SWT.NONE);
    resultConfigGroup.setLayoutData(gridData6);
    resultConfigGroup.setLayout(gridLayout1);
    resultConfigGroup.setText("Result Configuration");
    resultScmLabel = new Label(resultConfigGroup, SWT.NONE);
    resultScmLabel.setText("SCM:");
    resultScmLabel.setLayoutData(gridData5);
    // The result texts are READ_ONLY because they only show values set by other code.
    resultScmText = new RightSizeText(resultConfigGroup, SWT.READ_ONLY | SWT.BORDER);
    resultScmText.setLayoutData(gridData);
    resultConfigLabel = new Label(resultConfigGroup, SWT.NONE);
    resultConfigLabel.setText("Configuration:");
    resultConfigLabel.setLayoutData(gridData3);
    // MULTI with WRAP lets a long configuration spread over lines, and gridData2's FILL lets the
    // box grow to the cell's height.
    resultConfigText = new RightSizeText(resultConfigGroup, SWT.READ_ONLY | SWT.BORDER | SWT.WRAP | SWT.MULTI);
    resultConfigText.setLayoutData(gridData2);
  }

  private void createProgressComposite() {
    GridData gridData7 = new GridData();
    gridData7.horizontalSpan = 3;
    gridData7.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    // The progress row spans the full width but does not grab vertical space, so it is only as
    // tall as its content, which is nothing until children are added.
    gridData7.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER;
    gridData7.grabExcessHorizontalSpace = true;
    progressComposite = new Composite(this, SWT.NONE);
    progressComposite.setLayout(new GridLayout());
    progressComposite.setLayoutData(gridData7);
  }

}  //  @jve:decl-index=0:visual-constraint="10,10"
