// Stand-in for the command-line client's part that starts the GUI applications: it builds each application's
// argument map (the user's options from the config files, serialized; the review, file specs, changelists and flags
// from the command line), boots the bundles in Equinox and launches the application by id with that map.
package com.welvitro.ccollab.client;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.IGlobalOptions;
import com.welvitro.beans.IScmOptions;
import com.welvitro.beans.ISettableScmOptions;
import com.welvitro.collections.Pair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.jar.Manifest;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.service.application.ApplicationDescriptor;

public enum GuiLauncher {
    MAIN_GUI_APP("CollabGUIApp", null),
    TRAY_NOTIFIER("TrayNotifier", null),
    SHOW_PREFS("com.welvitro.collaborator.ui.standalone.ShowPrefs", null),
    EXTERNAL_DIFF_ERROR("com.welvitro.collaborator.ui.standalone.ExternalDiffErrorUI", null),
    EXTERNAL_DIFF_CONFIG_PROMPT("ExternalDiffConfigPrompt", null),
    ADD_CHANGES("AddChanges", "<file-specs>"),
    ADD_CHANGELIST("AddChangelist", "<changelists>"),
    PRINT_TO_REVIEW("PrintToReview", null);

    private static final String PLUGIN_ID = "com.welvitro.collaborator.ui.standalone";

    private final String id;
    private final String restKey;

    private GuiLauncher(String name, String restKey) {
        this.id = name.contains(".") ? name : PLUGIN_ID + "." + name;
        this.restKey = restKey;
    }

    public String getId() {
        return id;
    }

    /**
     * Starts the application as its own process, with the same class path as this one.
     */
    public void launch() throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        new ProcessBuilder(java, "-D" + ConfigUtils.CONFIG_DIR_PROPERTY + "=" + ConfigUtils.getConfigDir(), "-cp",
                System.getProperty("java.class.path"), GuiLauncher.class.getName(), id.substring(id.lastIndexOf('.') + 1))
                .inheritIO().start();
    }

    public static GuiLauncher forName(String name) {
        for (GuiLauncher app : values()) {
            if (app.id.endsWith("." + name)) {
                return app;
            }
        }
        throw new IllegalArgumentException("Unknown application: " + name + "; known: " + Arrays.toString(values()));
    }

    /**
     * The map that the application's run(Object) gets: options as serialized bytes keyed by class name, then the
     * command line: "--flag value" pairs ("--page-image" repeats into a list of files), the first other argument as
     * "&lt;review&gt;" and the rest under the application's list key. ExternalDiffErrorUI takes its message as a
     * Throwable.
     */
    public Map<Object, Object> buildArgs(String[] args) throws IOException {
        Map<Object, Object> map = new HashMap<Object, Object>();
        Pair<IGlobalOptions, IScmOptions> options = ConfigUtils.loadConfigFiles();
        if (options.getB().getCurrentDirectory() == null) {
            // as the command-line client, the SCM work happens where the user started it
            ((ISettableScmOptions) options.getB()).setCurrentDirectory(new File(System.getProperty("user.dir")));
        }
        map.put(options.getA().getClass().getName(), serialize(options.getA()));
        map.put(options.getB().getClass().getName(), serialize(options.getB()));
        List<Object> rest = new ArrayList<Object>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--") && i + 1 < args.length) {
                String value = args[++i];
                if ("--page-image".equals(args[i - 1])) {
                    ((List<File>) map.computeIfAbsent(args[i - 1], k -> new ArrayList<File>())).add(new File(value));
                } else {
                    map.put(args[i - 1], value);
                }
            } else if (this == EXTERNAL_DIFF_ERROR) {
                map.put(Throwable.class, new Exception(args[i]));
            } else if (restKey == null || !map.containsKey("<review>")) {
                map.put("<review>", args[i]);
            } else {
                rest.add("<file-specs>".equals(restKey) ? new File(args[i]).getAbsoluteFile() : args[i]);
            }
        }
        if (restKey != null) {
            map.put(restKey, rest);
        }
        return map;
    }

    private static byte[] serialize(Object object) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        }
        return bytes.toByteArray();
    }

    /**
     * Boots Equinox with every bundle of the class path, all loaded by one class loader, so that code outside the
     * framework (this launcher, tests) can call Platform and the program's classes directly. With launchDefault the
     * framework is started here and its context returned (tests); without it EclipseStarter.run starts it later and
     * runs the application that another thread launches. A running framework is reused.
     */
    public static BundleContext startFramework(String classPath, File area, boolean launchDefault) throws Exception {
        return startFramework(classPath, area, null, launchDefault);
    }

    /**
     * As above, with the instance area (preferences, dialog settings) kept in a folder of its own.
     */
    public static BundleContext startFramework(String classPath, File area, File instanceArea, boolean launchDefault)
            throws Exception {
        if (EclipseStarter.isRunning()) {
            return EclipseStarter.getSystemBundleContext();
        }
        StringBuilder bundles = new StringBuilder();
        for (String entry : classPath.split(File.pathSeparator)) {
            File file = new File(entry).getAbsoluteFile();
            String name = symbolicName(file);
            if (name == null || name.equals("org.eclipse.osgi")) {
                continue;
            }
            bundles.append(bundles.length() == 0 ? "" : ",").append("reference:file:").append(file.getPath());
            if (name.equals("org.eclipse.equinox.common")) {
                bundles.append("@2:start");
            } else if (Arrays.asList("org.eclipse.core.runtime", "org.eclipse.equinox.registry",
                    "org.eclipse.equinox.preferences", "org.eclipse.equinox.app").contains(name)) {
                bundles.append("@start");
            }
        }
        Map<String, String> props = new LinkedHashMap<String, String>();
        props.put("osgi.bundles", bundles.toString());
        props.put("osgi.configuration.area", new File(area, "configuration").toURI().toString());
        props.put("osgi.instance.area", new File(instanceArea == null ? area : instanceArea, "workspace").toURI().toString());
        props.put("osgi.checkConfiguration", "true");
        props.put("osgi.clean", "true");
        props.put("org.osgi.framework.bootdelegation", "*");
        props.put("osgi.parentClassloader", "app");
        props.put("osgi.noShutdown", "true");
        props.put("org.osgi.framework.system.packages.extra",
                "javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input");
        if (launchDefault) {
            props.put("eclipse.ignoreApp", "true");
        } else {
            props.put("eclipse.application.launchDefault", "false");
        }
        EclipseStarter.setInitialProperties(props);
        return launchDefault ? EclipseStarter.startup(new String[0], null) : null;
    }

    private static String symbolicName(File file) throws IOException {
        Manifest manifest = null;
        if (file.isDirectory()) {
            File mf = new File(file, "META-INF/MANIFEST.MF");
            if (mf.isFile()) {
                manifest = new Manifest(Files.newInputStream(mf.toPath()));
            }
        } else if (file.isFile()) {
            try (java.util.jar.JarFile jar = new java.util.jar.JarFile(file)) {
                manifest = jar.getManifest();
            }
        }
        String name = manifest == null ? null : manifest.getMainAttributes().getValue("Bundle-SymbolicName");
        return name == null ? null : name.split(";")[0].trim();
    }

    /**
     * Usage: GuiLauncher [APPLICATION] [ARGS...]; APPLICATION defaults to CollabGUIApp.
     */
    public static void main(String[] args) throws Exception {
        final GuiLauncher app = forName(args.length > 0 ? args[0] : "CollabGUIApp");
        final Map<Object, Object> appArgs = app.buildArgs(Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
        final File area = Files.createTempDirectory("ccollabgui").toFile();
        // the framework's configuration area lives only as long as this start, however it ends
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                FileUtils.deleteDirectory(area);
            } catch (IOException e) {
                System.err.println("Could not remove " + area + ": " + e);
            }
        }));
        startFramework(System.getProperty("java.class.path"), area, ConfigUtils.getConfigDir(), false);
        Thread launcher = new Thread(new Runnable() {
            public void run() {
                try {
                    while (!EclipseStarter.isRunning()) {
                        Thread.sleep(50);
                    }
                    BundleContext context = EclipseStarter.getSystemBundleContext();
                    for (Bundle bundle : context.getBundles()) {
                        if (bundle.getState() == Bundle.INSTALLED) {
                            System.err.println("Bundle not resolved: " + bundle.getSymbolicName());
                        }
                    }
                    ServiceReference<ApplicationDescriptor>[] refs = (ServiceReference<ApplicationDescriptor>[]) context
                            .getServiceReferences(ApplicationDescriptor.class.getName(), "(service.pid=" + app.id + ")");
                    context.getService(refs[0]).launch(Map.of("application.args", appArgs));
                } catch (Exception e) {
                    e.printStackTrace();
                    System.exit(1);
                }
            }
        }, "Application Launcher");
        launcher.start();
        EclipseStarter.run(new String[0], null);
        EclipseStarter.shutdown();
        System.exit(0);
    }

    /**
     * Maps a class to the installed bundle of the jar or folder it came from, as the framework needs when one class
     * loader loads every bundle (registered in META-INF/services).
     */
    public static class BundleFinder implements FrameworkUtilHelper {
        private final Map<String, String> names = new java.util.concurrent.ConcurrentHashMap<String, String>();

        public Optional<Bundle> getBundle(Class<?> classFromBundle) {
            BundleContext context;
            try {
                // the starter hands out its context only once it is running; bundles ask while it starts them
                java.lang.reflect.Field field = EclipseStarter.class.getDeclaredField("context");
                field.setAccessible(true);
                context = (BundleContext) field.get(null);
            } catch (ReflectiveOperationException e) {
                return Optional.empty();
            }
            if (context == null || classFromBundle.getProtectionDomain().getCodeSource() == null) {
                return Optional.empty();
            }
            String path = classFromBundle.getProtectionDomain().getCodeSource().getLocation().getPath();
            String name = names.computeIfAbsent(path, p -> {
                try {
                    return String.valueOf(symbolicName(new File(p)));
                } catch (IOException e) {
                    return "";
                }
            });
            for (Bundle bundle : context.getBundles()) {
                if (name.equals(bundle.getSymbolicName())) {
                    return Optional.of(bundle);
                }
            }
            return Optional.empty();
        }
    }
}
