// Stand-in for the maker's client library: the user's client config file (a plain properties file).
package com.welvitro.beans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.UUID;

import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.collections.Pair;

/**
 * The config folder is the system property {@value #CONFIG_DIR_PROPERTY} if set, else
 * {@code ~/.ccollab}. It holds {@value #CONFIG_FILE_NAME} with the global options ("url", "user",
 * "password", "server-proxy-host", "server-proxy-port", "browser", "force-new-browser", "profile"),
 * the external diff entries, "scm", the per-SCM option tokens of {@link ScmOptions}, the client GUID,
 * the product token and the shutdown ports.
 */
public class ConfigUtils {

    public static final String CONFIG_DIR_PROPERTY = "ccollab.config.dir";
    public static final String CONFIG_FILE_NAME = "config.properties";

    /** The edition used when the config names none. */
    public static final String DEFAULT_PRODUCT_TOKEN = Product.FULL_EDITION_TOKEN;

    private static final String EXTERNAL_DIFF_SINGLE_FILE_COMMAND = "external-diff-single-file-command";
    private static final String EXTERNAL_DIFF_SINGLE_FILE_ARGS = "external-diff-single-file-args";
    private static final String EXTERNAL_DIFF_MULTIPLE_FILES_COMMAND = "external-diff-multiple-files-command";
    private static final String EXTERNAL_DIFF_MULTIPLE_FILES_ARGS = "external-diff-multiple-files-args";

    private ConfigUtils() {
    }

    public static File getConfigDir() {
        String dir = System.getProperty(CONFIG_DIR_PROPERTY);
        if (dir != null && dir.length() > 0) {
            return new File(dir);
        }
        return new File(System.getProperty("user.home"), ".ccollab");
    }

    private static File getConfigFile() {
        return new File(getConfigDir(), CONFIG_FILE_NAME);
    }

    private static synchronized Properties load() throws IOException {
        Properties props = new Properties();
        File file = getConfigFile();
        if (file.isFile()) {
            InputStream in = new FileInputStream(file);
            try {
                props.load(in);
            } finally {
                in.close();
            }
        }
        return props;
    }

    /** Sets (or, for a null/empty value, removes) one key and writes the file. */
    public static synchronized void saveConfig(String key, String value) throws IOException {
        Properties props = load();
        if (value == null || value.length() == 0) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        File file = getConfigFile();
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            props.store(out, "Code review client configuration");
        } finally {
            out.close();
        }
    }

    /** Reads a key; a file that cannot be read counts as empty. */
    private static String get(String key) {
        try {
            return load().getProperty(key);
        } catch (IOException e) {
            return null;
        }
    }

    /** Saves without a checked exception, for callers that cannot handle one. */
    private static void saveQuietly(String key, String value) {
        try {
            saveConfig(key, value);
        } catch (IOException e) {
            throw new IllegalStateException("Could not save option '" + key + "' to " + getConfigFile(), e);
        }
    }

    /**
     * The global options and the SCM options from the config file.
     */
    public static Pair<IGlobalOptions, IScmOptions> loadConfigFiles() throws IOException {
        Properties props = load();

        GlobalOptions global = new GlobalOptions();
        String url = props.getProperty("url");
        if (url != null && url.trim().length() > 0) {
            global.setUrl(new URL(url.trim()));
        }
        global.setUser(props.getProperty("user"));
        global.setPassword(props.getProperty("password"));
        global.setServerProxyHost(props.getProperty("server-proxy-host"));
        global.setServerProxyPort(props.getProperty("server-proxy-port"));
        global.setBrowser(props.getProperty("browser"));
        String forceNewBrowser = props.getProperty("force-new-browser");
        if (forceNewBrowser != null) {
            global.setForceNewBrowser(Boolean.valueOf(forceNewBrowser.trim()));
        }
        global.setProfile(props.getProperty("profile"));

        ScmOptions scm = new ScmOptions();
        scm.setScm(props.getProperty("scm"));
        for (ValidateBeanProperty<ScmOptions> prop : ValidateBeanUtils.getValidateBeanProperties(ScmOptions.class)) {
            String value = props.getProperty(prop.token);
            if (value != null) {
                try {
                    ValidateBeanUtils.set(prop, value, scm);
                } catch (IllegalArgumentException e) {
                    throw new IOException("Bad value for option '" + prop.token + "' in " + getConfigFile() + ": " + e.getMessage(), e);
                }
            }
        }
        return Pair.<IGlobalOptions, IScmOptions>of(global, scm);
    }

    public static String getExternalDiffSingleFileCommand() {
        return get(EXTERNAL_DIFF_SINGLE_FILE_COMMAND);
    }

    public static String getExternalDiffSingleFileCommandArgs() {
        return get(EXTERNAL_DIFF_SINGLE_FILE_ARGS);
    }

    public static String getExternalDiffMultipleFilesCommand() {
        return get(EXTERNAL_DIFF_MULTIPLE_FILES_COMMAND);
    }

    public static String getExternalDiffMultipleFilesCommandArgs() {
        return get(EXTERNAL_DIFF_MULTIPLE_FILES_ARGS);
    }

    public static void saveExternalDiffSingleFileCommand(File command) {
        saveQuietly(EXTERNAL_DIFF_SINGLE_FILE_COMMAND, command == null ? null : command.getPath());
    }

    public static void saveExternalDiffSingleFileCommandArgs(String args) {
        saveQuietly(EXTERNAL_DIFF_SINGLE_FILE_ARGS, args);
    }

    public static void saveExternalDiffMultipleFilesCommand(File command) {
        saveQuietly(EXTERNAL_DIFF_MULTIPLE_FILES_COMMAND, command == null ? null : command.getPath());
    }

    public static void saveExternalDiffMultipleFilesCommandArgs(String args) {
        saveQuietly(EXTERNAL_DIFF_MULTIPLE_FILES_ARGS, args);
    }

    /** Generated on first use and kept in the config file. */
    public static synchronized String getClientGuid() {
        String guid = get("client-guid");
        if (guid == null || guid.length() == 0) {
            guid = UUID.randomUUID().toString();
            saveQuietly("client-guid", guid);
        }
        return guid;
    }

    /** The edition the config names ("product-token"), else {@link #DEFAULT_PRODUCT_TOKEN}. */
    public static String getProductToken() {
        String token = get("product-token");
        return token == null || token.trim().length() == 0 ? DEFAULT_PRODUCT_TOKEN : token.trim();
    }

    public static void saveGuiShutdownPort(int port) {
        saveQuietly("gui-shutdown-port", Integer.toString(port));
    }

    public static void saveTrayNotifierShutdownPort(int port) {
        saveQuietly("tray-notifier-shutdown-port", Integer.toString(port));
    }

    /** No diff tool is bundled with this build. */
    public static String getBundledDiffMergeCommand() {
        return null;
    }
}
