/*
 * Starts the standalone GUI client. It supplies a shutdown hook that stores the GUI shutdown port,
 * marks the product view as the GUI client, and builds the main shell from the single shared
 * CollabGuiWindow instance. Its static helpers run an ScmConfig lookup inside an IRunnableContext,
 * such as the main window. They turn every failure into ScmConfigurationException, so callers
 * handle one exception type. The class also hands out per-config dialog settings and shared folder
 * and file icons, which are loaded from its bundle when the class is first loaded.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.IAskUser;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.ccollab.datamodel.ProductView;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.standalone.ScmConfigManager;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ModalAskUser;
import com.welvitro.collaborator.ui.util.FileDialogSettings;
import com.welvitro.collaborator.ui.util.ISimpleSaveDialogSettings;
import com.welvitro.collections.ClosureReturn;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmConfigurationException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

public class CollabGUIApp extends StandaloneUI {
    public static final String ID = "com.welvitro.collaborator.ui.standalone.CollabGUIApp";
    /**
     * Resolved once at class load. The two icon fields below read their images from the /icons
     * folder of this bundle, and those images are shared by every user of the fields.
     */
    private static Bundle bundle = Platform.getBundle("com.welvitro.collaborator.ui.standalone");
    public static Image DEFAULT_FOLDER = ImageDescriptor
            .createFromURL(bundle.getEntry("/icons/folder.png")).createImage();
    public static Image DEFAULT_FILE = ImageDescriptor
            .createFromURL(bundle.getEntry("/icons/document.png")).createImage();

    /**
     * Passed to the StandaloneUI constructor. Whenever the base class reports its shutdown port,
     * the port is saved through ConfigUtils as the GUI client's port.
     */
    private static final StandaloneUI.Shutdown SHUTDOWN = new Shutdown() {
        @Override
        public void saveShutDownPort(int port) {
            ConfigUtils.saveGuiShutdownPort(port);
        }
    };

    /**
     * Builds a fresh ModalAskUser on each call, parented on whatever shell CollaboratorUI reports
     * at that moment, so prompts raised during the SCM lookups are tied to that shell.
     */
    private static final IAskUser getAskUser() {
        return new ModalAskUser(CollaboratorUI.getShell());
    }

    public CollabGUIApp() {
        super(SHUTDOWN);
    }

    @Override
    protected void createContent(Shell shell) {
        // Only records the product view. The window content is built by CollabGuiWindow itself
        // through createShell.
        Product.current.setProductView(ProductView.GUI_CLIENT);
    }

    @Override
    protected Shell createShell(Display display, Image[] logoIcons) {
        // Set all images to the logo icons so that when something opens above
        // the main window, it uses the main window's icons
        Window.setDefaultImages(logoIcons);

        ApplicationWindow window = CollabGuiWindow.INSTANCE;

        // With blocking off, open() creates and shows the window and returns at once instead of
        // running the event loop, so getShell() below hands back the live shell for the caller to
        // drive.
        window.setBlockOnOpen(false);
        window.open();
        Shell shell = window.getShell();
        shell.setText(PRODUCT_NAME + " Client");
        return shell;
    }

    /**
     * Resolves the SCM system of a config on a forked, non-cancelable runnable. The result travels
     * out through a ClosureReturn holder because the anonymous runnable cannot assign a local
     * variable. A ScmConfigurationException thrown inside is wrapped in InvocationTargetException
     * to leave run() and is unwrapped again here. Any other cause is wrapped with a generic
     * message, and an interruption restores the thread's interrupt flag before it is converted.
     */
    public static IScmSystem getScmSystem(final IRunnableContext runnableContext, final ScmConfig scmConfig)
            throws ScmConfigurationException {
        final ClosureReturn<IScmSystem> scmSystem = new ClosureReturn<IScmSystem>();
        try {
            runnableContext.run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        scmSystem.set(scmConfig.getScmSystem(getAskUser(), monitor));
                    } catch (ScmConfigurationException e) {
                        throw new InvocationTargetException(e);
                    } finally {
                        // Runs on success and on failure alike, so the context's progress display
                        // is always finished.
                        monitor.done();
                    }
                }
            });
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof ScmConfigurationException) {
                throw (ScmConfigurationException) e.getTargetException();
            } else {
                throw new ScmConfigurationException("Could not determine SCM system", e.getTargetException());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ScmConfigurationException("Could not determine SCM system", e);
        }
        return scmSystem.get();
    }

    /**
     * Same pattern as getScmSystem, but asks the config for its client configuration.
     * CollabGuiWindow calls this to check that a selected config actually resolves.
     */
    public static IScmClientConfiguration getClientConfiguration(final IRunnableContext runnableContext,
            final ScmConfig scmConfig) throws ScmConfigurationException {
        final ClosureReturn<IScmClientConfiguration> clientConfig = new ClosureReturn<IScmClientConfiguration>();
        try {
            runnableContext.run(true, false, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        clientConfig.set(scmConfig.getClientConfig(getAskUser(), monitor));
                    } catch (ScmConfigurationException e) {
                        throw new InvocationTargetException(e);
                    } finally {
                        monitor.done();
                    }
                }
            });
        } catch (InvocationTargetException e) {
            if (e.getTargetException() instanceof ScmConfigurationException) {
                throw (ScmConfigurationException) e.getTargetException();
            } else {
                throw new ScmConfigurationException("Could not determine SCM configuration", e.getTargetException());
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ScmConfigurationException("Could not determine SCM configuration", e);
        }
        return clientConfig.get();
    }

    /**
     * Each config gets its own settings file, chosen by ScmConfigManager from that config.
     */
    public static ISimpleSaveDialogSettings getDialogSettingsFor(final ScmConfig scmConfig) {
        return new FileDialogSettings(ScmConfigManager.getDialogSettingsFile(scmConfig));
    }
}
