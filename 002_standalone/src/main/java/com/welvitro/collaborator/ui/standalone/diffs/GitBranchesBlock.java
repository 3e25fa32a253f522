/*
 * Lays out a two-column grid holding a right-aligned label and a stretching editable combo for the
 * before branch, then the same pair for the after branch. The combos are package-visible so
 * GitBranchesDiffBuilder can attach listeners, fill their item lists and read their text.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class GitBranchesBlock extends Composite {
    /**
     * Package-private so GitBranchesDiffBuilder can reach them directly. Without SWT.READ_ONLY the
     * combos stay editable, so a branch name can be typed even if it is missing from the list.
     */
    Combo beforeGitBranchesCombo;
    Combo afterGitBranchesCombo;

    public GitBranchesBlock(Composite parent, int style) {
        super(parent, style);
        createControls();
    }

    /**
     * Children are created in the order label, combo, label, combo. With two columns the grid
     * fills row by row, so each label lands beside its combo and any reordering breaks the
     * pairing.
     */
    private void createControls() {
        // Create before branch label.
        {
            GridData layoutData = new GridData();
            layoutData.horizontalAlignment = GridData.END;
            layoutData.verticalAlignment = GridData.CENTER;
            Label beforeBranchLabel = new Label(this, SWT.NONE);
            beforeBranchLabel.setText("Before branch:");
            beforeBranchLabel.setLayoutData(layoutData);
        }

        // Create before branch combo.
        {
            GridData layoutData = new GridData();
            layoutData.horizontalAlignment = GridData.FILL;
            // Only the combo column takes extra width, so the labels keep their natural size.
            layoutData.grabExcessHorizontalSpace = true;
            layoutData.verticalAlignment = GridData.CENTER;
            beforeGitBranchesCombo = new Combo(this, SWT.NONE);
            beforeGitBranchesCombo.setLayoutData(layoutData);
        }

        // Create after branch label.
        {
            GridData layoutData = new GridData();
            layoutData.horizontalAlignment = GridData.END;
            layoutData.verticalAlignment = GridData.CENTER;
            Label afterBranchLabel = new Label(this, SWT.NONE);
            afterBranchLabel.setText("After branch:");
            afterBranchLabel.setLayoutData(layoutData);
        }

        // Create after branch combo.
        {
            GridData layoutData = new GridData();
            layoutData.horizontalAlignment = GridData.FILL;
            layoutData.grabExcessHorizontalSpace = true;
            layoutData.verticalAlignment = GridData.CENTER;
            afterGitBranchesCombo = new Combo(this, SWT.NONE);
            afterGitBranchesCombo.setLayoutData(layoutData);
        }

        {
            // The layout is set after the children exist; numColumns 2 is what pairs each label
            // with the combo created after it.
            GridLayout layout = new GridLayout();
            layout.numColumns = 2;
            setLayout(layout);
        }
    }

}
