/*
 * Builds the form for a Perforce branch-spec diff. A centred title spans both columns of a
 * two-column grid, followed by label and text rows for the branch, the from-file pattern and the
 * to-file pattern. The three RightSizeText fields are package-visible so PerforceBranchDiffBuilder
 * can attach listeners and read them. Each label shares its tooltip with the field next to it.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PerforceBranchBlock extends Composite {
    /**
     * Tooltip shown on both the branch label and the branch field.
     */
    private static final String BRANCH_TOOLTIP = "Use a branch specification to diff files in two branched codelines"; //$NON-NLS-1$
    /**
     * Tooltip shared by both file-pattern labels and fields; the embedded \n splits it over two
     * lines.
     */
    private static final String FILE_PATTERN_TOOLTIP = "You can specify file patterns with or without revision specifiers; this causes Perforce \nto perform multiple diffs for each pair of files that match the given pattern.";

    /**
     * Labels stay private; only the three text fields are reached from outside the class.
     */
    private Label titleLabel = null;
    private Label branchLabel = null;
    RightSizeText branchText = null;
    private Label fromFileLabel = null;
    RightSizeText fromFileText = null;
    private Label toFileLabel = null;
    RightSizeText toFileText = null;

    public PerforceBranchBlock(Composite parent, int style) {
        super(parent, style);
        initialize();
    }

    /**
     * All GridData objects are prepared first and handed out as widgets are created. In a
     * two-column grid the cell a widget gets depends only on creation order, so the order of the
     * new Label and new RightSizeText calls below decides the form's layout.
     */
    private void initialize() {
        GridData toFileLabelLayoutData = new GridData();
        toFileLabelLayoutData.horizontalAlignment = GridData.END;
        toFileLabelLayoutData.verticalAlignment = GridData.CENTER;
        GridData fromFileLabelLayoutData = new GridData();
        fromFileLabelLayoutData.horizontalAlignment = GridData.END;
        fromFileLabelLayoutData.verticalAlignment = GridData.CENTER;
        GridData fromFileTextLayoutData = new GridData();
        fromFileTextLayoutData.horizontalAlignment = GridData.FILL;
        fromFileTextLayoutData.grabExcessHorizontalSpace = true;
        fromFileTextLayoutData.verticalAlignment = GridData.CENTER;
        GridData toFileTextLayoutData = new GridData();
        toFileTextLayoutData.horizontalAlignment = GridData.FILL;
        toFileTextLayoutData.grabExcessHorizontalSpace = true;
        toFileTextLayoutData.verticalAlignment = GridData.CENTER;
        GridData branchTextLayoutData = new GridData();
        branchTextLayoutData.horizontalAlignment = GridData.FILL;
        branchTextLayoutData.grabExcessHorizontalSpace = true;
        branchTextLayoutData.verticalAlignment = GridData.CENTER;
        GridData titleLayoutData = new GridData();
        titleLayoutData.horizontalAlignment = GridData.CENTER;
        // The span of 2 gives the title the whole first row; without it the branch label would
        // share the title's row and every later label and field pair would be shifted by one cell.
        titleLayoutData.horizontalSpan = 2;
        titleLayoutData.grabExcessHorizontalSpace = true;
        // The title row takes any spare height, so extra vertical space collects around the title
        // rather than between the input rows.
        titleLayoutData.grabExcessVerticalSpace = true;
        titleLayoutData.verticalAlignment = GridData.CENTER;
        GridData branchLabelLayoutData = new GridData();
        branchLabelLayoutData.horizontalAlignment = GridData.END;
        branchLabelLayoutData.verticalAlignment = GridData.CENTER;
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        // The title is created first so it occupies the top row.
        titleLabel = new Label(this, SWT.NONE);
        titleLabel.setText("Compare files in a Branch");
        titleLabel.setLayoutData(titleLayoutData);
        branchLabel = new Label(this, SWT.NONE);
        branchLabel.setText("Branch:");
        branchLabel.setToolTipText(BRANCH_TOOLTIP);
        branchLabel.setLayoutData(branchLabelLayoutData);
        // SWT.BORDER draws a border around each input field.
        branchText = new RightSizeText(this, SWT.BORDER);
        branchText.setToolTipText(BRANCH_TOOLTIP);
        branchText.setLayoutData(branchTextLayoutData);
        fromFileLabel = new Label(this, SWT.NONE);
        fromFileLabel.setText("From File:");
        fromFileLabel.setToolTipText(FILE_PATTERN_TOOLTIP);
        fromFileLabel.setLayoutData(fromFileLabelLayoutData);
        fromFileText = new RightSizeText(this, SWT.BORDER);
        fromFileText.setToolTipText(FILE_PATTERN_TOOLTIP);
        fromFileText.setLayoutData(fromFileTextLayoutData);
        toFileLabel = new Label(this, SWT.NONE);
        toFileLabel.setText("To File:");
        toFileLabel.setToolTipText(FILE_PATTERN_TOOLTIP);
        toFileLabel.setLayoutData(toFileLabelLayoutData);
        toFileText = new RightSizeText(this, SWT.BORDER);
        toFileText.setToolTipText(FILE_PATTERN_TOOLTIP);
        toFileText.setLayoutData(toFileTextLayoutData);
        // The two-column layout is applied after all children exist.
        setLayout(layout);
    }
}
