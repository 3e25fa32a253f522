/*
 * Builds an SWT composite whose default one-column GridLayout stacks, in creation order, a prompt
 * label, a bordered scrolling list wrapped by a JFace ListViewer, a blank spacer, a heading and a
 * read-only multi-line description text. The viewer, the description text and the list and
 * description layout data are public, so other code can fill the list, show descriptions and
 * resize either area. No listener here links a list selection to the description text.
 */
package com.welvitro.collaborator.ui.standalone.preferences;

import com.welvitro.swt.RightSizeText;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * Block that lets the user pick a variable and shows its description.
 */
public class VariableSelectionBlock extends Composite {
  private Label chooseLabel = null;
  private List variableList = null;
  public ListViewer variableListViewer = null;
  private Label variableDescriptionLabel = null;
  public RightSizeText variableDescriptionText = null;
  private Label spacerLabel = null;
  /**
   * Both layout data objects are kept as fields; a change to them shows up at the composite's next
   * layout pass.
   */
  public GridData variableDescriptionLayoutData;
  public GridData variableListLayoutData;

  public VariableSelectionBlock( Composite parent, int style) {
    super(parent, style);
    initialize();
  }

  /**
   * This method initializes this
   *
   */
  private void initialize() {
    // The spacer's layout data fills the width but grabs no extra space, so the blank label only
    // takes its text height to separate the list from the description heading.
    GridData gridData = new GridData(); 
    gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL; 
    gridData.verticalAlignment = org.eclipse.swt.layout.GridData.CENTER; 
    variableDescriptionLayoutData = new GridData(); 
    variableDescriptionLayoutData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL; 
    variableDescriptionLayoutData.grabExcessHorizontalSpace = true; 
    // Both the list and the description grab vertical space, so GridLayout splits any extra height
    // between them.
    variableDescriptionLayoutData.grabExcessVerticalSpace = true; 
    variableDescriptionLayoutData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL; 
    variableListLayoutData = new GridData(); 
    variableListLayoutData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL; 
    variableListLayoutData.grabExcessHorizontalSpace = true; 
    variableListLayoutData.grabExcessVerticalSpace = true; 
    variableListLayoutData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL; 
    chooseLabel = new Label(this, SWT.NONE);
    chooseLabel.setText("Choose a variable:");
    variableList = new List(this, org.eclipse.swt.SWT.BORDER |
			    org.eclipse.swt.SWT.V_SCROLL);
    variableList.setLayoutData(variableListLayoutData);
    spacerLabel = new Label(this, SWT.NONE);
    spacerLabel.setText(" ");
    spacerLabel.setLayoutData(gridData); 
    variableDescriptionLabel = new Label(this, SWT.NONE);
    variableDescriptionLabel.setText("Variable Description:");
    variableDescriptionText = new RightSizeText(this, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
    variableDescriptionText.setText("Select a variable above to see it's description.");
    // The box only shows descriptions, so typing in it is turned off, while its vertical scroll
    // still reaches long text.
    variableDescriptionText.setEditable(false);
    variableDescriptionText.setLayoutData(variableDescriptionLayoutData); 
    // The viewer wraps the List made above instead of creating its own widget, so variableList's
    // style and layout data apply to it.
    variableListViewer = new ListViewer(variableList);
    this.setSize(new Point(300, 200));
    // The layout is set last, once every child and its layout data exist. GridLayout's default
    // single column puts each control on its own row.
    this.setLayout(new GridLayout());
  }

} // @jve:decl-index=0:visual-constraint="10,10"
