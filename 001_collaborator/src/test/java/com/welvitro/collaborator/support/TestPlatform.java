package com.welvitro.collaborator.support;

import com.welvitro.ccollab.client.GuiLauncher;
import com.welvitro.ccollab.server.ReviewServer;
import com.welvitro.collaborator.preferences.PreferenceConstants;
import com.welvitro.collaborator.preferences.PrefsHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;

/**
 * Boots the framework once per test JVM (all bundles on one class loader, as the launcher does) and runs the
 * review-server stand-in on a free loopback port, with the client's preferences pointing at it as user alice.
 */
public final class TestPlatform {
    public static final String USER = "alice";
    public static final String PASSWORD = "secret";

    private static ReviewServer server;

    private TestPlatform() {
    }

    public static synchronized ReviewServer start() throws Exception {
        if (server == null) {
            GuiLauncher.startFramework(System.getProperty("surefire.test.class.path"), new File("osgi").getAbsoluteFile(), true);
            Map<String, String> users = new HashMap<String, String>();
            users.put(USER, PASSWORD);
            users.put("bob", PASSWORD);
            server = new ReviewServer(users);
            server.start(0);
        }
        IEclipsePreferences prefs = PrefsHelper.getEclipsePrefsNode();
        prefs.put(PreferenceConstants.P_URL, url());
        prefs.put(PreferenceConstants.P_USER, USER);
        prefs.put(PreferenceConstants.P_PASSWORD, PASSWORD);
        return server;
    }

    public static String url() {
        return "http://localhost:" + server.getPort();
    }

    /**
     * Runs a command in a folder and gives what it printed; fails on a non-zero exit.
     */
    public static String run(File dir, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + output);
        }
        return output;
    }

    public static File write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /**
     * A git working copy in dir with a.txt and b.txt committed, then a.txt changed.
     */
    public static File gitRepo(File dir) throws Exception {
        dir.mkdirs();
        run(dir, "git", "init", "-q", "-b", "master");
        run(dir, "git", "config", "user.email", "alice@localhost");
        run(dir, "git", "config", "user.name", "alice");
        write(new File(dir, "a.txt"), "one\n");
        write(new File(dir, "b.txt"), "two\n");
        run(dir, "git", "add", ".");
        run(dir, "git", "commit", "-q", "-m", "first");
        write(new File(dir, "a.txt"), "one changed\n");
        return dir;
    }
}
