/*
 * Base Eclipse application for the standalone client windows. run takes an argument map, restores
 * the serialized global and SCM options, and copies them into the Eclipse preferences. It then
 * builds a shell, lets the subclass fill it through createContent, and drives the SWT event loop
 * until the shell is disposed. Subclasses end the session by calling shutdown, which disposes the
 * shell on the UI thread. When built with a Shutdown callback, the instance also listens on a
 * loopback port for a "shutdown" line, reports that port through the callback and resets it to -1
 * in cleanup.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.GlobalOptions;
import com.welvitro.beans.IGlobalOptions;
import com.welvitro.beans.IScmOptions;
import com.welvitro.beans.ScmOptions;
import com.welvitro.ccollab.datamodel.IFeatures;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.collaborator.preferences.GlobalOptionsMapper;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.debug.DebugWindow;
import com.welvitro.util.Browser;
import com.welvitro.util.CollabClientBrowserLaunchingException;
import com.welvitro.util.ShutdownHooks;
import com.welvitro.util.SmartBearUtils;
import com.welvitro.util.commons.ArrayUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class StandaloneUI implements IPlatformRunnable {
    /**
     * Not final: run reassigns it when the product token selects different features.
     */
    public static String PRODUCT_NAME = Product.current.getProductName();

    public static final String ID = "com.welvitro.collaborator.ui.standalone";

    private static final ILog LOG = Platform.getLog(Platform.getBundle(ID));

    /**
     * Null when built with the no-argument constructor; then no shutdown socket is opened and
     * cleanup reports no port.
     */
    private Shutdown shutdown;
    /**
     * Stays null unless listenForShutdown opened it. Closing it in cleanup makes the listener
     * thread's accept fail, which ends that thread.
     */
    private ServerSocket shutdownSocket;
    /**
     * Set by run; shutdown needs it and only logs if it is still null.
     */
    private Shell shell;
    /**
     * The map given to run, keyed by option class names and by "--" option strings.
     */
    private Map<Object, Object> args;
    private IGlobalOptions globalOptions;
    private IScmOptions scmOptions;

    static {
        // Runs once when the class loads, so the version is logged before any window exists.
        log(PRODUCT_NAME + " version " + Product.current.getProductVersionNumber(), null);
    }

    public StandaloneUI() {
        this(null);
    }

    /**
     * A non-null callback starts the shutdown listener immediately, before run is ever called.
     */
    public StandaloneUI(Shutdown shutdown) {
        this.shutdown = shutdown;
        if (shutdown != null) {
            listenForShutdown();
        }
    }

    private void listenForShutdown() {
        int port = SmartBearUtils.getFreePort();
        // getFreePort returns -1 when no port is available; then nothing listens and no port is
        // saved. The socket listens on the loopback address only, and the port is saved only once
        // it listens.
        if (port != -1) {
            try {
                shutdownSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
                shutdown.saveShutDownPort(port);
            } catch (IOException e) {
                log("Could not open socket to listen for shutdown commands", e);
            }
        }

        if (shutdownSocket != null) {
            // Background thread that serves one connection at a time until it gets a shutdown
            // command or the socket fails.
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        Socket socket = null;
                        BufferedReader buffReader = null;
                        InputStreamReader streamReader = null;
                        try {
                            socket = shutdownSocket.accept();
                            streamReader = new InputStreamReader(socket.getInputStream());
                            buffReader = new BufferedReader(streamReader);
                            // Only the first line of each connection is read. Any text other than
                            // "shutdown", in any letter case, is ignored and the connection is
                            // closed.
                            String command = buffReader.readLine();
                            if ("shutdown".equalsIgnoreCase(command)) {
                                shutdown();
                                break;
                            }
                        } catch (IOException e1) {
                            // Any I/O failure ends the thread, including the one accept throws
                            // once cleanup closes the socket.
                            break;
                        } finally {
                            if (socket != null) {
                                try {
                                    socket.close();
                                } catch (IOException e1) {
                                    // no handling
                                }
                            }
                            IOUtils.closeQuietly(streamReader);
                            IOUtils.closeQuietly(buffReader);
                        }
                    }

                }
            }, "Shutdown Listener").start(); // NON-NLS
        }
    }

    /**
     * Options arrive as Java-serialized bytes keyed by the class name of their implementation.
     */
    private void parseArgs() {
        byte[] optionsBytes = (byte[]) getArgs().get(GlobalOptions.class.getName());
        // In dev mode, missing bytes are replaced by the options loaded from the config files.
        if (optionsBytes == null && SmartBearUtils.INTERNAL_DEV_MODE) {
            try {
                globalOptions = ConfigUtils.loadConfigFiles().getA();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            log("Launched in devmode with no global options - loaded from config file", null);
        } else {
            ByteArrayInputStream buffer = null;
            ObjectInputStream deserializer = null;
            try {
                // Outside dev mode, absent global options make the method return here, so the SCM
                // options are not read either and both stay null.
                if (optionsBytes == null) {
                    return;
                }
                buffer = new ByteArrayInputStream(optionsBytes);
                deserializer = new ObjectInputStream(buffer);
                globalOptions = (GlobalOptions) deserializer.readObject();
            } catch (IOException e) {
                // A read or class-resolution failure escapes to run, which logs it and returns -1.
                throw new RuntimeException("Error deserializing global options");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Error deserializing global options");
            } finally {
                IOUtils.closeQuietly(deserializer);
                IOUtils.closeQuietly(buffer);
            }
        }

        optionsBytes = (byte[]) getArgs().get(ScmOptions.class.getName());
        if (optionsBytes == null && SmartBearUtils.INTERNAL_DEV_MODE) {
            try {
                scmOptions = ConfigUtils.loadConfigFiles().getB();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            log("Launched in devmode with no scm options - loaded from config file", null);
        } else {
            ByteArrayInputStream buffer = null;
            ObjectInputStream deserializer = null;
            try {
                buffer = new ByteArrayInputStream(optionsBytes);
                deserializer = new ObjectInputStream(buffer);
                scmOptions = (ScmOptions) deserializer.readObject();
            } catch (IOException e) {
                throw new RuntimeException("Error deserializing scm options");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("Error deserializing scm options");
            } finally {
                IOUtils.closeQuietly(deserializer);
                IOUtils.closeQuietly(buffer);
            }
        }
    }

    /**
     * Order matters: the mapper must hold the options before it fills the preference node from
     * them. The listener added last then receives only later preference changes.
     */
    private void syncPrefs() {
        GlobalOptionsMapper.setGlobalOptions(globalOptions);
        GlobalOptionsMapper.initPrefsFromGlobalOptions(PrefsHelper.getEclipsePrefsNode());
        PrefsHelper.addPreferenceChangeListener(new GlobalOptionsMapper());
    }

    /**
     * Overridable. When icons are given, they are set on the shell and as the default for every
     * JFace window.
     */
    protected Shell createShell(Display display, Image logoIcons[]) {
        Shell shell = new Shell(display);
        shell.setText("Collaborator Client");
        if (!ArrayUtils.isEmpty(logoIcons)) {
            shell.setImages(logoIcons);
            Window.setDefaultImages(logoIcons);
        }
        return shell;
    }

    /**
     * Hook called once from run after the shell exists and before the event loop starts;
     * subclasses put their UI here.
     */
    protected void createContent(Shell shell) {
        // noop;
    }

    protected Map<Object, Object> getArgs() {
        return args;
    }

    public IGlobalOptions getGlobalOptions() {
        return globalOptions;
    }

    public IScmOptions getScmOptions() {
        return scmOptions;
    }

    /**
     * Returns EXIT_OK once the shell is disposed, or -1 if setup throws. The finally block
     * releases resources on both paths.
     */
    public final Object run(Object arg) throws Exception {
        if (arg == null) {
            arg = Collections.emptyMap();
        }
        // A String array means plain command-line arguments, which carry no options, so they are
        // treated like an empty map.
        if (String.class.equals(arg.getClass().getComponentType())) {
            // applications args come as strings
            arg = Collections.emptyMap();
        }
        args = (Map) arg;
        Display display = null;
        Image logoIcons[] = null;
        try {
            parseArgs();
            syncPrefs();

            // Features are switched only when the product token maps to a different set, and both
            // product name copies are refreshed with them.
            IFeatures features = Product.getFeaturesByProductToken(ConfigUtils.getProductToken());
            if (Product.getFeatures() != features) {
                Product.setFeatures(features);
                PRODUCT_NAME = Product.current.getProductName();
                CollaboratorUI.PRODUCT_NAME = Product.current.getProductName();
            }

            display = Display.getDefault();
            logoIcons = CollaboratorUI.getLogoIcons();

            Window.setDefaultImages(logoIcons);
            shell = createShell(display, logoIcons);

            if (CollaboratorUI.isDebugging()) {
                DebugWindow debugWindow = new DebugWindow(shell, shell.getText(), true);
                debugWindow.open();
                // The debug window takes half of the first monitor's client area: 1920x1080 gives
                // 960x540.
                Rectangle monitorRect = display.getMonitors()[0].getClientArea();
                debugWindow.getShell().setSize(monitorRect.width / 2, monitorRect.height / 2);
            }

            createContent(shell);

            while (!shell.isDisposed()) {
                try {
                    // Sleeps only when no event was pending and the shell is still alive, so a
                    // disposal wakes the loop without a wasted wait.
                    if (!display.readAndDispatch() && !shell.isDisposed()) {
                        display.sleep();
                    }
                } catch (final Throwable t) {
                    if (!shell.isDisposed()) {
                        String[] stackFrames = ExceptionUtils.getStackFrames(t);
                        // getStackFrames puts the exception line first, so index 1 is the top call
                        // frame. The length check guards that index.
                        if (t instanceof NullPointerException
                                && ArrayUtils.getLength(stackFrames) > 1
                                && stackFrames[1].contains("org.eclipse.swt.widgets.Widget")) { //NON-NLS
                            // NullPointerExceptions raised inside SWT widgets are only logged
                            log("NullPointer exception in Widget", t);
                        } else {
                            // Deferred with asyncExec, so the error dialog opens on a later pass
                            // of the loop rather than inside this catch block.
                            display.asyncExec(new Runnable() {
                                public void run() {
                                    CollaboratorUI.openError(shell, "Unexpected exception, possibly internal error", t, false, true);
                                }
                            });
                        }
                    }
                }
            }
            return EXIT_OK;
        } catch (final Throwable t) {
            log("An error happened setting up the the UI", t);
            return -1;
        } finally {
            // Shutdown hooks and cleanup run before the icons, shell and display are disposed.
            ShutdownHooks.runAll();
            cleanup();
            if (!ArrayUtils.isEmpty(logoIcons)) {
                // the shell doesn't own the logo icon images (the Window does),
                // so shell.dispose() won't dispose the icons themselves
                for (Image icon : logoIcons) {
                    if (icon != null) {
                        icon.dispose();
                    }
                }
            }

            if (shell != null)
                shell.dispose();


            if (display != null)
                display.dispose();

            // On Mac, interrupt the AWT-Shutdown thread when quitting
            if (SystemUtils.IS_OS_MAC) {
                // The array is sized from an estimate of the thread count; enumerate returns how
                // many threads it actually filled in.
                Thread[] threads = new Thread[Thread.activeCount()];
                int numThreads = Thread.enumerate(threads);
                for (int i = 0; i < numThreads; i++) {
                    Thread t = threads[i];
                    if (t.getName().equals("AWT-Shutdown")) {
                        t.interrupt();
                        break;
                    }
                }
            }
        }
    }

    /**
     * syncExec lets callers on other threads, such as the shutdown listener, dispose the shell on
     * the UI thread. The event loop in run then sees the disposal and exits.
     */
    protected final void shutdown() {
        if (shell != null) {
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    shell.dispose();
                }
            });
        } else {
            log("Could not shutdown UI - it's not running!", null);
        }
    }

    /**
     * Reports -1 through the callback so the saved port no longer points at this process, then
     * closes the socket.
     */
    protected void cleanup() {
        if (shutdown != null) {
            shutdown.saveShutDownPort(-1);
        }

        if (shutdownSocket != null) {
            try {
                shutdownSocket.close();
            } catch (IOException e) {
                // no worries
            }
        }
    }

    public static void log(String message, Throwable t) {
        // Every message is logged with error severity and code 0, even informational ones.
        LOG.log(new Status(IStatus.ERROR, ID, 0, message, t));
    }

    /**
     * Compares images by area (height times width). An empty image list yields null.
     */
    public static Image getLargestShellImage(Shell shell) {
        Image[] images = shell.getImages();
        int largestImageSize = 0;
        Image largestImage = null;

        for (Image image : images) {
            Rectangle bounds = image.getBounds();
            int imageSize = bounds.height * bounds.width;

            // With >=, a later image of equal area wins: of two 32x32 images, the second is
            // returned.
            if (imageSize >= largestImageSize) {
                largestImage = image;
                largestImageSize = imageSize;
            }
        }

        return largestImage;
    }

    /**
     * Open the system browser with the given URL.
     * Just a simplified method running under the standalone application
     *
     * @param url         the URL to be opened in the system browser
     * @param errorShell  the parent shell that should be responsible for showing any error dialog
     */
    public static void openBrowser(String url, Shell errorShell) {
        try {
            // Launch failures show an error dialog over the given shell rather than propagating.
            Browser.openURL(url);
        } catch (CollabClientBrowserLaunchingException e) {
            CollaboratorUI.openError(errorShell, "Could not open browser", e, true, true);
        }
    }

    /**
     * Receives the port this UI listens on for shutdown commands, or -1 once it stops listening.
     */
    protected interface Shutdown {
        /**
         * Called with the listening port once the socket is open, and with -1 from cleanup.
         */
        void saveShutDownPort(int port);
    }
}
