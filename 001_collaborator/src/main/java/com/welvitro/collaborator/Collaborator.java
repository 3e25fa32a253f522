/*
 * Static helpers shared by the plug-in: they write statuses to the bundle's Eclipse log, build
 * review page links from the server URL in preferences, turn preferences into global options, log
 * in, run client commands, and pick the client interface contributed through an extension point.
 * The login and execute helpers rebuild options from the stored preferences and look up the client
 * interface again on every call, so a changed setting takes effect on the next call. isConfigError
 * sorts failures into configuration problems by searching an exception's cause chain.
 */
package com.welvitro.collaborator;

import com.welvitro.CollabClientException;
import com.welvitro.beans.GlobalOptions;
import com.welvitro.beans.IGlobalOptions;
import com.welvitro.beans.IScmOptions;
import com.welvitro.beans.ISettableGlobalOptions;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.ccollab.client.ICollabClientInterface;
import com.welvitro.ccollab.client.LoginUtils;
import com.welvitro.ccollab.client.NullClient;
import com.welvitro.ccollab.client.commands.Command;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.User;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.resourcebundlers.Messages;
import com.welvitro.util.CollabClientBrowserLaunchingException;
import com.welvitro.util.commons.ArrayUtils;

import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

/**
 * Holds static methods to log errors and other utilities
 */
public class Collaborator {
    /**
     * Read once, when the class loads, and also used in error messages such as the bad-URL message
     * in getOptions.
     */
    public static final String PRODUCT_NAME = Product.current.getProductName();
    public static final String ID = "com.welvitro.collaborator";
    /**
     * Identity token only: the belongsTo methods of the job classes compare against it with ==, so
     * a job-manager query for this family matches those jobs.
     */
    public static final Object JOB_FAMILY = new Object();

    private Collaborator() {

    }

    /**
     * Always logged at ERROR severity with code 0; e may be null, as log(String) passes.
     */
    public static void log(String message, Throwable e) {
        log(new Status(Status.ERROR, ID, 0, message, e));
    }

    public static void log(String message) {
        log(message, null);
    }

    /**
     * Every other log overload ends here and writes to the platform log of the bundle named by ID.
     */
    public static void log(IStatus status) {
        final Bundle bundle = Platform.getBundle(ID);
        Platform.getLog(bundle).log(status);
    }

    /**
     * If the exception has no localized message, or an empty one, a message from the resource
     * bundle is used instead, filled in with the exception's class name.
     */
    public static void log(Exception e) {
        String message = e.getLocalizedMessage();
        if (message == null || "".equals(message)) {
            message = Messages.getString("general.error.message", new Object[]{e.getClass().getName()});
        }

        log(new Status(Status.ERROR, ID, 0, message, e));
    }

    /**
     * The page depends on the review's phase. For a review with id 42 that is not in planning, the
     * preference URL is followed by /go?page=ReviewDisplay&reviewid=42. In planning, the NewReview
     * page is used instead.
     */
    public static String getReviewURL(Review review) {
        String url = PrefsHelper.getPrefs().getUrl();

        if (review.getPhase().isPlanning()) {
            url += "/go?page=NewReview&reviewid=" + review.getId();
        } else {
            url += "/go?page=ReviewDisplay&reviewid=" + review.getId();
        }

        return url;
    }

    /**
     * Parsed once at class load from the Bundle-Version header of the org.eclipse.core.runtime
     * bundle.
     */
    public static final Version ECLIPSE_VERSION = Version.parseVersion(Platform.getBundle("org.eclipse.core.runtime").getHeaders().get(Constants.BUNDLE_VERSION));

    private static final String CLIENT_INTERFACE_EXTENSION_POINT = "clientInterface";
    private static final String CLASS_ATTRIBUTE = "class";

    /**
     * Uses the given preferences rather than the stored ones, so settings can be tried before they
     * are saved. The logged-in user is discarded: success means only that no exception was thrown.
     */
    public static void testClientConnection(PrefsHelper prefsHelper) throws CollabClientException {
        IGlobalOptions options = Collaborator.getOptions(prefsHelper);
        LoginUtils.login(options, Collaborator.getClientInterface());
    }

    /**
     * Each call makes a fresh login; RefreshJob caches the returned user itself.
     */
    public static User login() throws CollabClientException {
        return LoginUtils.login(getOptions(), getClientInterface());
    }

    /**
     * The engine comes from the given user, and the global options are rebuilt from the stored
     * preferences for this call.
     */
    public static void execute(Command command, User currentUser, IScmOptions scmOptions, IProgressMonitor monitor) throws CollabClientException {
        command.validateAndExecute(currentUser.getEngine(), currentUser, getClientInterface(), getOptions(), scmOptions, monitor);
    }

    public static IGlobalOptions getOptions() throws CollabClientException {
        return getOptions(PrefsHelper.getPrefs());
    }

    /**
     * A blank URL leaves the option's URL null instead of failing. A non-blank malformed URL
     * throws a connectivity exception, which isConfigError counts as a configuration error. Proxy,
     * user and password are copied as they are.
     */
    private static IGlobalOptions getOptions(PrefsHelper prefs) throws CollabClientServerConnectivityException {
        URL url = null;
        try {
            if (!StringUtils.isBlank(prefs.getUrl())) {
                url = new URL(prefs.getUrl());
            }
        } catch (MalformedURLException e) {
            throw new CollabClientServerConnectivityException("Configured " + PRODUCT_NAME + " Server URL is not a valid URL: " + e.getMessage(), e);
        }

        final ISettableGlobalOptions options = new GlobalOptions();
        options.setUrl(url);
        options.setServerProxyHost(prefs.getHttpProxy());
        options.setServerProxyPort(prefs.getHttpPort());
        options.setUser(prefs.getUser());
        options.setPassword(prefs.getPassword());

        return options;
    }

    public static ICollabClientInterface getClientInterface() {
        final IConfigurationElement[] configElements = Platform.getExtensionRegistry().getConfigurationElementsFor(ID, CLIENT_INTERFACE_EXTENSION_POINT);

        // With no contributions, a NullClient is returned instead of null, so callers never need a
        // null check.
        if (ArrayUtils.isEmpty(configElements)) {
            return new NullClient();
        }

        IConfigurationElement configElement = configElements[0];
        // With several contributions, the one whose id matches the IDE or the standalone UI,
        // chosen by isRunningIDE, is preferred. If that id is not registered, the first element is
        // kept. The warning is logged in either case.
        if (configElements.length > 1) {
            String guessConfigElementId;
            if (isRunningIDE()) {
                guessConfigElementId = "com.welvitro.collaborator.ui.ide.clientInterface";
            } else {
                guessConfigElementId = "com.welvitro.collaborator.ui.standalone.clientInterface";
            }

            IConfigurationElement[] guessConfigElements = Platform.getExtensionRegistry().getConfigurationElementsFor(ID, CLIENT_INTERFACE_EXTENSION_POINT, guessConfigElementId);
            if (!ArrayUtils.isEmpty(guessConfigElements)) {
                configElement = guessConfigElements[0];
            }

            // Goes to the log as an ERROR status, as every log(String, Throwable) call does.
            log("Warning: More than one client interface registered!  Choosing: " + configElement.getDeclaringExtension().getLabel(), null);
        }

        try {
            // Instantiates the class named by the class attribute. A CoreException is logged and
            // falls back to NullClient.
            return (ICollabClientInterface) configElement.createExecutableExtension(CLASS_ATTRIBUTE);
        } catch (CoreException e) {
            log("Could not load client interface from extension point", e);
            return new NullClient();
        }
    }

    /**
     * True when e is, or has anywhere in its cause chain, a server-connectivity or
     * browser-launching exception; every other failure counts as not a configuration error.
     */
    public static boolean isConfigError(Throwable e) {
        if (e instanceof CollabClientServerConnectivityException || ExceptionUtils.indexOfType(e, CollabClientServerConnectivityException.class) != -1) {
            return true;
        }

        if (e instanceof CollabClientBrowserLaunchingException || ExceptionUtils.indexOfType(e, CollabClientBrowserLaunchingException.class) != -1) {
            return true;
        }

        return false;
    }

    /**
     * Read once at class load. Boolean.valueOf gives false for a missing option, so debugging is
     * off unless the option is exactly "true", in any letter case.
     */
    private static boolean debugging = Boolean.valueOf(Platform.getDebugOption(ID + "/debug"));

    public static boolean isDebugging() {
        return debugging;
    }

    /**
     * True when the command-line arguments contain the IDE workbench application id, or when the
     * running product is the SDK IDE product; false when there is no product.
     */
    public static boolean isRunningIDE() {
        return ArrayUtils.contains(Platform.getCommandLineArgs(), "org.eclipse.ui.ide.workbench") || (Platform.getProduct() != null && "org.eclipse.sdk.ide".equals(Platform.getProduct().getId()));
    }
}
