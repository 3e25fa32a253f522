/*
 * Shows a resizable dialog listing substitution variables by key, with the selected variable's
 * description below the list. A selection listener keeps the selection field current and enables
 * OK only while something is selected; callers open the dialog and, after OK, read the chosen
 * variable through getSelection. Because the dialog area is built before the button bar, the OK
 * state is set once more after the buttons exist.
 */
package com.welvitro.collaborator.ui.standalone.preferences;

import com.welvitro.collab.filetypes.CollabDiffConfigManifest.SubstitutionVariable;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * View for viewing and selecting a {@link SubstitutionVariable} from a list of variables
 */
public class ExternalDiffVariableSelectionDialog extends TrayDialog {
    /**
     * The list viewer takes this list as its input and shows it as given.
     */
    private final List<SubstitutionVariable> variables;
    /**
     * Null until the user selects an entry and null again if the selection is cleared; it stays
     * readable after the dialog closes.
     */
    private SubstitutionVariable selection;

    public ExternalDiffVariableSelectionDialog(Shell shell, List<SubstitutionVariable> variables) {
        super(shell);
        // Adds RESIZE to the inherited shell style so the list can be enlarged.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.variables = variables;
        this.selection = null;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        getShell().setText("Substitution Variables");

        final VariableSelectionBlock block = new VariableSelectionBlock(composite, SWT.NONE);
        block.setLayoutData(GridDataFactory.fillDefaults()
                .grab(true, true)
                .create());
        // The list is sized to show twelve rows and the description three lines before either
        // needs to scroll.
        block.variableListLayoutData.heightHint = block.variableListViewer.getList().getItemHeight() * 12;
        block.variableDescriptionLayoutData.heightHint = block.variableDescriptionText.getLineHeight() * 3;

        block.variableListViewer.setContentProvider(new ArrayContentProvider());
        block.variableListViewer.setLabelProvider(new LabelProvider() {
            @Override
            public String getText(Object element) {
                return ((SubstitutionVariable) element).key;
            }
        });
        block.variableListViewer.setInput(variables);
        block.variableListViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection structuredSelection = (IStructuredSelection) block.variableListViewer.getSelection();
                selection = (SubstitutionVariable) structuredSelection.getFirstElement();
                // An empty selection clears the description, and a variable without a description
                // shows blank text instead of failing on null.
                if (selection == null) {
                    block.variableDescriptionText.setText("");
                } else {
                    block.variableDescriptionText.setText(StringUtils.defaultString(selection.description));
                }
                updateOKButton();
            }
        });

        return composite;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        // While createDialogArea runs the OK button does not exist yet and updateOKButton skips
        // when getButton returns null, so OK is first disabled here, after super has created it.
        Control buttonBar = super.createButtonBar(parent);
        updateOKButton();
        return buttonBar;
    }

    public SubstitutionVariable getSelection() {
        return selection;
    }

    private void updateOKButton() {
        Button ok = getButton(IDialogConstants.OK_ID);
        if (ok != null) {
            ok.setEnabled(getSelection() != null);
        }
    }
}
