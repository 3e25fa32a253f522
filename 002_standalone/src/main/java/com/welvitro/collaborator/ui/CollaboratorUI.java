package com.welvitro.collaborator.ui;

import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.collaborator.preferences.PreferenceConstants;
import com.welvitro.collaborator.ui.standalone.preferences.StandalonePreferencesHelper;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.Bundle;

/**
 * Static UI services of the standalone client: product name, logo icons, error and warning
 * dialogs, the preferences dialog, dialog settings and logging.
 */
public class CollaboratorUI {
    public static final String ID = "com.welvitro.collaborator.ui.standalone";

    /**
     * Not final: StandaloneUI refreshes it when the product features change.
     */
    public static String PRODUCT_NAME = Product.current.getProductName();

    private static final String[] LOGO_ICONS = { "/icons/logo16.png", "/icons/logo32.png", "/icons/logo48.png" };
    private static final String DIALOG_SETTINGS_FILE = "dialog_settings.xml";

    private static DialogSettings dialogSettings;

    private CollaboratorUI() {
    }

    /**
     * New images on each call; the caller owns and disposes them. Never null.
     */
    public static Image[] getLogoIcons() {
        Bundle bundle = Platform.getBundle(ID);
        List<Image> images = new ArrayList<Image>();
        for (String path : LOGO_ICONS) {
            URL url = bundle.getEntry(path);
            if (url != null) {
                images.add(ImageDescriptor.createFromURL(url).createImage());
            }
        }
        return images.toArray(new Image[images.size()]);
    }

    /**
     * The debug option "com.welvitro.collaborator.ui.standalone/debug".
     */
    public static boolean isDebugging() {
        return Boolean.parseBoolean(Platform.getDebugOption(ID + "/debug"));
    }

    /**
     * Logs the error and shows it in a blocking error dialog. May be called from any thread.
     *
     * @param offerPreferences adds a button that opens the preferences (for configuration errors)
     * @param showDetails      shows the stack trace of the error
     */
    public static void openError(final Shell shell, final String message, final Throwable error,
            final boolean offerPreferences, final boolean showDetails) {
        if (error != null) {
            log(message, error);
        }
        runOnUIThread(new Runnable() {
            public void run() {
                CollaboratorErrorDialog dialog = new CollaboratorErrorDialog(usable(shell), message, error,
                        offerPreferences, showDetails);
                dialog.setBlockOnOpen(true);
                dialog.open();
            }
        });
    }

    /**
     * Shows a blocking warning dialog. May be called from any thread.
     */
    public static void openWarning(final Shell shell, final String message) {
        runOnUIThread(new Runnable() {
            public void run() {
                MessageDialog.openWarning(usable(shell), PRODUCT_NAME, message);
            }
        });
    }

    /**
     * Opens the preferences dialog with the standalone pages over the instance preferences of
     * "com.welvitro.collaborator", showing the page with the given node id (or the first page).
     */
    public static void openPreferencesDialog(String pageId, Shell shell, boolean block) {
        PreferenceDialog dialog = new PreferenceDialog(usable(shell),
                new StandalonePreferencesHelper().getPreferenceManager());
        dialog.setPreferenceStore(new ScopedPreferenceStore(InstanceScope.INSTANCE, PreferenceConstants.QUALIFIER));
        if (pageId != null) {
            dialog.setSelectedNode(pageId);
        }
        dialog.setBlockOnOpen(block);
        dialog.open();
    }

    /**
     * The active shell, or else the first open shell of the default display; null if there is
     * none. May be called from any thread.
     */
    public static Shell getShell() {
        final Display display = Display.getDefault();
        if (display.isDisposed()) {
            return null;
        }
        final Shell[] result = new Shell[1];
        Runnable finder = new Runnable() {
            public void run() {
                Shell shell = display.getActiveShell();
                if (shell == null) {
                    for (Shell candidate : display.getShells()) {
                        if (!candidate.isDisposed() && (shell == null || candidate.isVisible() && !shell.isVisible())) {
                            shell = candidate;
                        }
                    }
                }
                result[0] = shell;
            }
        };
        if (display.getThread() == Thread.currentThread()) {
            finder.run();
        } else {
            display.syncExec(finder);
        }
        return result[0];
    }

    /**
     * The settings of this bundle, loaded from its state area on first use.
     */
    public static synchronized IDialogSettings getDialogSettings() {
        if (dialogSettings == null) {
            dialogSettings = new DialogSettings("Workbench");
            File file = getDialogSettingsFile();
            if (file.exists()) {
                try {
                    dialogSettings.load(file.getPath());
                } catch (IOException e) {
                    log("Could not read dialog settings " + file, e);
                }
            }
        }
        return dialogSettings;
    }

    /**
     * The named section of the given settings, created if absent.
     */
    public static IDialogSettings getDialogSettingsSection(IDialogSettings settings, String sectionName) {
        IDialogSettings section = settings.getSection(sectionName);
        if (section == null) {
            section = settings.addNewSection(sectionName);
        }
        return section;
    }

    public static synchronized void saveDialogSettings() {
        if (dialogSettings == null) {
            return;
        }
        File file = getDialogSettingsFile();
        try {
            dialogSettings.save(file.getPath());
        } catch (IOException e) {
            log("Could not save dialog settings " + file, e);
        }
    }

    public static void log(String message, Throwable t) {
        Platform.getLog(Platform.getBundle(ID)).log(new Status(IStatus.ERROR, ID, 0, message, t));
    }

    private static File getDialogSettingsFile() {
        return Platform.getStateLocation(Platform.getBundle(ID)).append(DIALOG_SETTINGS_FILE).toFile();
    }

    private static Shell usable(Shell shell) {
        return shell != null && shell.isDisposed() ? null : shell;
    }

    private static void runOnUIThread(Runnable runnable) {
        Display display = Display.getDefault();
        if (display.getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            display.syncExec(runnable);
        }
    }
}
