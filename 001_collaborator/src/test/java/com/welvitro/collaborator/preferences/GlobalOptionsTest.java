/*
 * Checks how GlobalOptionsMapper moves values between the preferences and the config file, and how
 * a malformed URL is reported. Options handed in are copied into the preferences and must win over
 * both the config file and the preferences set by TestPlatform; with the mapper listening, later
 * preference writes must reach the config file. The teardown detaches the mapper before resetting
 * anything, so the reset values are not passed on to it.
 */
package com.welvitro.collaborator.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.GlobalOptions;
import com.welvitro.beans.IGlobalOptions;
import com.welvitro.ccollab.client.CollabClientServerConnectivityException;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.support.TestPlatform;
import com.welvitro.util.Hashing;

import java.net.URL;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class GlobalOptionsTest {
    private final IEclipsePreferences prefs = PrefsHelper.getEclipsePrefsNode();
    private final GlobalOptionsMapper mapper = new GlobalOptionsMapper();

    @BeforeClass
    public static void start() throws Exception {
        TestPlatform.start();
    }

    @After
    public void restore() throws Exception {
        // Detached first, so the resets that follow are not passed to the mapper.
        prefs.removePreferenceChangeListener(mapper);
        GlobalOptionsMapper.setGlobalOptions(null);
        prefs.remove(PreferenceConstants.P_SERVER_PASS_KEY);
        TestPlatform.start();
    }

    @Test
    public void optionsHandedInFillThePreferencesAndChangesGoBackToTheConfigFile() throws Exception {
        // The config file names another user: the options handed in must win.
        ConfigUtils.saveConfig("user", "zed");
        GlobalOptions options = new GlobalOptions();
        options.setUrl(new URL(TestPlatform.url()));
        options.setUser("bob");
        options.setPassword(TestPlatform.PASSWORD);
        // Without a stored password the test relies on the options supplying it.
        prefs.remove(PreferenceConstants.P_PASSWORD);

        // as StandaloneUI.syncPrefs does
        GlobalOptionsMapper.setGlobalOptions(options);
        GlobalOptionsMapper.initPrefsFromGlobalOptions(prefs);
        // Added only after the preferences are filled; from here on every preference write reaches
        // the mapper.
        prefs.addPreferenceChangeListener(mapper);
        // bob rather than zed or alice shows the handed-in options won.
        assertEquals("bob", Collaborator.login().toString());

        // as the server connection preference page stores its values
        prefs.put(PreferenceConstants.P_URL, "http://localhost:1/review");
        prefs.put(PreferenceConstants.P_USER, "carol");
        prefs.put(PreferenceConstants.P_SERVER_PASS_KEY, Hashing.getSecureHash("n3w".getBytes(), true));
        // The first of the pair holds the global options read back from the file.
        IGlobalOptions saved = ConfigUtils.loadConfigFiles().getA();
        assertEquals(new URL("http://localhost:1/review"), saved.getUrl());
        assertEquals("carol", saved.getUser());
        // The value stored under the pass key comes back from the config file as the plain
        // password.
        assertEquals("n3w", saved.getPassword());
    }

    @Test
    public void malformedUrlIsAConfigurationError() {
        // No scheme, so the URL cannot be parsed.
        prefs.put(PreferenceConstants.P_URL, "localhost:8080");
        try {
            Collaborator.getOptions();
            fail("a URL without http:// was accepted");
        } catch (CollabClientServerConnectivityException e) {
            assertTrue(Collaborator.isConfigError(e));
            // Wrapping the error in another exception still lets it be recognised.
            assertTrue(Collaborator.isConfigError(new RuntimeException(e)));
        }
    }
}
