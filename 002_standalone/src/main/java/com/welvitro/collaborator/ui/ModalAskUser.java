package com.welvitro.collaborator.ui;

import com.welvitro.beans.IAskUser;

import org.eclipse.swt.widgets.Shell;

/**
 * Asks the user through modal dialogs over the given shell, for the SCM layer while it sets up a
 * configuration.
 */
public class ModalAskUser implements IAskUser {
    private final Shell shell;

    public ModalAskUser(Shell shell) {
        this.shell = shell;
    }

    public Shell getShell() {
        return shell;
    }
}
