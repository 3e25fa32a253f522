/*
 * Opens the preferences dialog at the page named by the "--page-id" argument, then shuts the UI
 * down.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.collaborator.ui.CollaboratorUI;

import org.eclipse.swt.widgets.Shell;

public class ShowPrefs extends StandaloneUI {

    public static final String ID = ShowPrefs.class.getName();

    @Override
    protected void createContent(final Shell shell) {
        final String pageId = (String) getArgs().get("--page-id");
        // Posted with asyncExec, so it runs from the event loop that run starts after
        // createContent returns.
        shell.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                CollaboratorUI.openPreferencesDialog(pageId, shell, true);
                shutdown();
            }
        });
    }

}
