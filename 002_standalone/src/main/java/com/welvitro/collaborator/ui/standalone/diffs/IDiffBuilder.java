package com.welvitro.collaborator.ui.standalone.diffs;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Provides wizard support for creating an SCM diff.
 * 
 *
 */
public interface IDiffBuilder {
    /**
     * Gets the name of the implementation that is displayed to the user.
     * @return the name
     */
    String getName();

    /**
     * Gets the description of the implementation that is displayed to the user to help him select which implementation
     * to use.
     * @return the description
     */
    String getDescription();

    /**
     * Creates the wizard page UI that will allow the user to enter the input parameters for the SCM diff.
     * @param parent the parent wizard page composite
     * @param parentShell the parent wizard page shell
     * @param listener the listener that will receive modify events when the underlying data was changed
     */
    void createControl(Composite parent, final Shell parentShell, IDiffBuilderListener listener);

    /**
     * Checks whether the current parameters are valid in order to construct a diff.
     * @return the error message, if validation fails, or null, if the UI is valid
     */
    String getWarningMessage();

    /**
     * Returns the SCM diff arguments built from the current UI state.
     */
    String getDiffArgs();

    /**
     * Initializes the diff builder UI with the provided dialog settings.
     * @param dialogSettings the dialog settings that stores the state between wizard invocations
     */
    void init(IDialogSettings dialogSettings);

    /**
     * Saves the state of the diff builder UI in the specified dialog settings, so that the state is remembered
     * between invocations.
     * @param dialogSettings the dialog settings that will store the state between wizard invocations
     */
    void save(IDialogSettings dialogSettings);
}
