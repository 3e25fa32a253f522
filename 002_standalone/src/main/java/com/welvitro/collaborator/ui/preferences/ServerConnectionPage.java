/*
 * A preference page for the server connection. The fields are filled through a PrefsHelper that
 * reads the store. Test Connection builds a second PrefsHelper over the unsaved field values and
 * passes it to Collaborator.testClientConnection, and performOk writes the fields back. The
 * password is handled on its own: the value shown when the page was built is remembered, and the
 * stored pass key is rewritten only when the field differs from it. Two PrefsWrapper adapters let
 * PrefsHelper read either the store (current or default values) or a plain map of field values.
 */
package com.welvitro.collaborator.ui.preferences;

import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.preferences.PreferenceConstants;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.preferences.PrefsWrapper;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.util.Hashing;

import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * Server URL, user, password and proxy, stored in the "com.welvitro.collaborator" instance
 * preferences the way PrefsHelper reads them (the password as the hex "serverPassKey"), with a
 * button that tries to log in with the values on the page.
 */
public class ServerConnectionPage extends PreferencePage {
    private Text urlText;
    private Text userText;
    private Text passwordText;
    private Text proxyHostText;
    private Text proxyPortText;
    /**
     * The password shown when the page was built, or after the last successful save; performOk
     * compares against it so an unchanged password leaves the pass key alone.
     */
    private String storedPassword;

    public ServerConnectionPage() {
        super("Server Connection");
        setDescription("Connection to the " + CollaboratorUI.PRODUCT_NAME + " Server");
    }

    @Override
    protected IPreferenceStore doGetPreferenceStore() {
        // Builds a new store on each call; PreferencePage keeps the first one it gets, so reads
        // and writes share one store.
        return new ScopedPreferenceStore(InstanceScope.INSTANCE, PreferenceConstants.QUALIFIER);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

        urlText = createText(composite, "Server &URL:", SWT.BORDER);
        userText = createText(composite, "U&ser name:", SWT.BORDER);
        passwordText = createText(composite, "&Password:", SWT.BORDER | SWT.PASSWORD);

        Group proxy = new Group(composite, SWT.NONE);
        proxy.setText("HTTP Proxy (optional)");
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(proxy);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(proxy);
        proxyHostText = createText(proxy, "&Host:", SWT.BORDER);
        proxyPortText = createText(proxy, "P&ort:", SWT.BORDER);

        Button testButton = new Button(composite, SWT.PUSH);
        testButton.setText("&Test Connection");
        GridDataFactory.swtDefaults().span(2, 1).applyTo(testButton);
        testButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                testConnection();
            }
        });

        // Null values become empty strings here, so storedPassword is never null and the equals
        // check in performOk can't fail on null.
        PrefsHelper stored = new PrefsHelper(storeWrapper(getPreferenceStore(), false));
        storedPassword = StringUtils.defaultString(stored.getPassword());
        showValues(stored, storedPassword);
        return composite;
    }

    private static Text createText(Composite parent, String label, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, style);
        // The 300-pixel width hint keeps long URLs from widening the dialog; the field still grows
        // with it.
        GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).applyTo(text);
        return text;
    }

    private void showValues(PrefsHelper prefs, String password) {
        urlText.setText(StringUtils.defaultString(prefs.getUrl()));
        userText.setText(StringUtils.defaultString(prefs.getUser()));
        passwordText.setText(password);
        proxyHostText.setText(StringUtils.defaultString(prefs.getHttpProxy()));
        proxyPortText.setText(StringUtils.defaultString(prefs.getHttpPort()));
    }

    /**
     * Logs in with the values on the page, saved or not, and shows the outcome.
     */
    private void testConnection() {
        // Read before the busy run, so the success message names the URL that was tested.
        final String url = urlText.getText().trim();
        final Exception[] failure = new Exception[1];
        // showWhile runs the login on the UI thread and returns only when it ends; the one-element
        // array carries any exception out of the Runnable, which can't assign a local.
        BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
            public void run() {
                try {
                    // Any Exception is caught, so every failed login ends in the error dialog
                    // below instead of escaping the button handler.
                    Collaborator.testClientConnection(new PrefsHelper(valuesWrapper(getPageValues())));
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] == null) {
            MessageDialog.openInformation(getShell(), "Test Connection",
                    "Connected to " + url + " as " + userText.getText().trim() + ".");
        } else {
            String reason = failure[0].getLocalizedMessage();
            if (StringUtils.isBlank(reason)) {
                // A failure with no message, such as a bare NullPointerException, is shown by its
                // class name, e.g. java.lang.NullPointerException.
                reason = failure[0].getClass().getName();
            }
            MessageDialog.openError(getShell(), "Test Connection", "Could not connect to the server:\n\n" + reason);
        }
    }

    /**
     * The page's values under the preference keys; the password as the plain "password" key,
     * which PrefsHelper prefers.
     */
    private Map<String, String> getPageValues() {
        Map<String, String> values = new HashMap<String, String>();
        values.put(PreferenceConstants.P_URL, urlText.getText().trim());
        values.put(PreferenceConstants.P_USER, userText.getText().trim());
        values.put(PreferenceConstants.P_PASSWORD, passwordText.getText());
        values.put(PreferenceConstants.P_HTTP_PROXY, proxyHostText.getText().trim());
        values.put(PreferenceConstants.P_HTTP_PORT, proxyPortText.getText().trim());
        return values;
    }

    @Override
    protected void performDefaults() {
        // Defaults are read from the store's default layer through the same PrefsHelper path the
        // current values take.
        PrefsHelper defaults = new PrefsHelper(storeWrapper(getPreferenceStore(), true));
        showValues(defaults, StringUtils.defaultString(defaults.getPassword()));
        super.performDefaults();
    }

    @Override
    public boolean performOk() {
        // When createContents never ran, the fields are null and the store is left as it is.
        if (urlText == null) {
            // never shown
            return true;
        }
        IPreferenceStore store = getPreferenceStore();
        String password = passwordText.getText();
        // Only a changed password is written. If the hash fails, nothing else is stored, and
        // returning false keeps the dialog open with the error shown.
        if (!password.equals(storedPassword)) {
            try {
                store.setValue(PreferenceConstants.P_SERVER_PASS_KEY, Hashing.getSecureHash(password.getBytes(), true));
                // Updated only after the store took the new key, so a later OK compares with what
                // is saved.
                storedPassword = password;
            } catch (GeneralSecurityException e) {
                CollaboratorUI.log("Could not store the password", e);
                setErrorMessage("Could not store the password: " + e.getMessage());
                return false;
            }
        }
        // The plain password from the map is not stored; only the URL, the user and the proxy host
        // and port go to the store.
        Map<String, String> values = getPageValues();
        store.setValue(PreferenceConstants.P_URL, values.get(PreferenceConstants.P_URL));
        store.setValue(PreferenceConstants.P_USER, values.get(PreferenceConstants.P_USER));
        store.setValue(PreferenceConstants.P_HTTP_PROXY, values.get(PreferenceConstants.P_HTTP_PROXY));
        store.setValue(PreferenceConstants.P_HTTP_PORT, values.get(PreferenceConstants.P_HTTP_PORT));
        return true;
    }

    /**
     * Reads the store's current (or default) values; a key missing from the store gives the
     * default value passed in, as PrefsHelper expects.
     */
    private static PrefsWrapper storeWrapper(final IPreferenceStore store, final boolean defaults) {
        return new PrefsWrapper() {
            @Override
            public String getString(String key) {
                return defaults ? store.getDefaultString(key) : store.getString(key);
            }

            @Override
            public String getString(String key, String defaultValue) {
                // For current values a key counts as present when the store contains it; for
                // defaults, when its default string is non-empty. An absent proxy port, for
                // example, yields the caller's default rather than an empty string.
                if (defaults ? !store.getDefaultString(key).isEmpty() : store.contains(key)) {
                    return getString(key);
                }
                return defaultValue;
            }

            @Override
            public long getLong(String key) {
                return defaults ? store.getDefaultLong(key) : store.getLong(key);
            }

            @Override
            public boolean getBoolean(String key) {
                return defaults ? store.getDefaultBoolean(key) : store.getBoolean(key);
            }
        };
    }

    private static PrefsWrapper valuesWrapper(final Map<String, String> values) {
        return new PrefsWrapper() {
            @Override
            public String getString(String key) {
                // Missing keys read as empty strings, as the store's own string default would.
                return getString(key, "");
            }

            @Override
            public String getString(String key, String defaultValue) {
                return values.containsKey(key) ? values.get(key) : defaultValue;
            }

            @Override
            public long getLong(String key) {
                // Numbers and flags aren't in the map, so through this wrapper they all read as 0
                // and false.
                return 0;
            }

            @Override
            public boolean getBoolean(String key) {
                return false;
            }
        };
    }
}
