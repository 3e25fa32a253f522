package com.welvitro.collaborator.ui;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Saving the collected log for support.
 */
public class ErrorUI {
    private ErrorUI() {
    }

    /**
     * Copies the platform log file, which holds everything logged so far, to a file the user
     * picks.
     */
    public static void saveDebugLog(Shell shell) {
        File log = Platform.getLogFileLocation().toFile();
        if (!log.isFile()) {
            MessageDialog.openInformation(shell, CollaboratorUI.PRODUCT_NAME, "Nothing has been logged yet.");
            return;
        }
        String path = askDebugLogFile(shell);
        if (path == null) {
            return;
        }
        try {
            FileUtils.copyFile(log, new File(path));
        } catch (IOException e) {
            CollaboratorUI.openError(shell, "Could not save the debugging log to " + path, e, false, false);
        }
    }

    /**
     * Asks where to save a debugging log; null when the user cancels.
     */
    public static String askDebugLogFile(Shell shell) {
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setText("Save Debugging Log");
        dialog.setFileName("debug.log");
        dialog.setOverwrite(true);
        return dialog.open();
    }
}
