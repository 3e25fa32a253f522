/*
 * Reports a failed launch of the external diff program, then opens the external diff preference
 * page and shuts the standalone UI down.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.collaborator.ui.CollaboratorErrorDialog;
import com.welvitro.collaborator.ui.CollaboratorUI;

import org.eclipse.swt.widgets.Shell;

public class ExternalDiffErrorUI extends StandaloneUI {
    public static final String ID = ExternalDiffErrorUI.class.getName();

    @Override
    protected void createContent(Shell shell)
    {
        // The error is passed in the argument map under the Throwable class key; without one, a
        // generic exception stands in so the dialog still has something to show.
        Throwable error = (Throwable) getArgs().get(Throwable.class);
        if( error == null) {
            error = new Exception("Unknown error");
        }
        final String message = "Error launching external diff program";
        log(message, error);
        CollaboratorErrorDialog errorDialog = new CollaboratorErrorDialog(shell, message, error, false, true);
        // Blocking means the preference page opens only after the user closes this dialog.
        errorDialog.setBlockOnOpen(true);
        errorDialog.open();

        CollaboratorUI.openPreferencesDialog("com.welvitro.collaborator.ui.standalone.preferences.ExternalDiffPreferencePage",  shell, true);
        shutdown();
    }
}
