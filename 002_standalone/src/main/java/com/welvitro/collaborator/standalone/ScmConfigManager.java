package com.welvitro.collaborator.standalone;

import com.welvitro.beans.ConfigUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The saved SCM configurations, kept in one file in the user's config folder
 * (ConfigUtils.getConfigDir()). Every change is written at once and then told to the listeners.
 */
public class ScmConfigManager {
    /**
     * Told of every change, with the configurations as they are after it.
     */
    public interface IScmConfigsListener {
        void scmConfigsChanged(List<ScmConfig> newScmConfigs);
    }

    private static final String CONFIGS_FILE_NAME = "scm-configs.ser";
    private static final String DIALOG_SETTINGS_FOLDER = "scm-config-settings";

    private final File file;
    private final List<ScmConfig> scmConfigs;
    private final List<IScmConfigsListener> listeners = new CopyOnWriteArrayList<IScmConfigsListener>();

    private ScmConfigManager(File file, List<ScmConfig> scmConfigs) {
        this.file = file;
        this.scmConfigs = scmConfigs;
    }

    /**
     * Reads the saved configurations; none are saved when the file does not exist yet.
     */
    @SuppressWarnings("unchecked")
    public static ScmConfigManager load(IProgressMonitor monitor) throws IOException, ClassNotFoundException {
        monitor.beginTask("Loading SCM Configurations", IProgressMonitor.UNKNOWN);
        try {
            File file = new File(ConfigUtils.getConfigDir(), CONFIGS_FILE_NAME);
            List<ScmConfig> scmConfigs = new ArrayList<ScmConfig>();
            if (file.isFile()) {
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
                try {
                    scmConfigs.addAll((List<ScmConfig>) in.readObject());
                } finally {
                    in.close();
                }
            }
            return new ScmConfigManager(file, scmConfigs);
        } finally {
            monitor.done();
        }
    }

    /**
     * A copy, in the order they were added.
     */
    public synchronized List<ScmConfig> getScmConfigs() {
        return Collections.unmodifiableList(new ArrayList<ScmConfig>(scmConfigs));
    }

    /**
     * Adds a new configuration, or saves one already held (edited in place).
     */
    public void add(ScmConfig scmConfig) throws IOException {
        synchronized (this) {
            if (!scmConfigs.contains(scmConfig)) {
                scmConfigs.add(scmConfig);
            }
            save();
        }
        fireChanged();
    }

    public void remove(ScmConfig scmConfig) throws IOException {
        synchronized (this) {
            scmConfigs.remove(scmConfig);
            save();
        }
        fireChanged();
    }

    public void addListener(IScmConfigsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(IScmConfigsListener listener) {
        listeners.remove(listener);
    }

    /**
     * The file that keeps the dialog settings of one configuration; its folder is created if
     * needed.
     */
    public static File getDialogSettingsFile(ScmConfig scmConfig) {
        File folder = new File(ConfigUtils.getConfigDir(), DIALOG_SETTINGS_FOLDER);
        folder.mkdirs();
        return new File(folder, scmConfig.getId() + ".xml");
    }

    private void save() throws IOException {
        file.getParentFile().mkdirs();
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            out.writeObject(new ArrayList<ScmConfig>(scmConfigs));
        } finally {
            out.close();
        }
    }

    private void fireChanged() {
        List<ScmConfig> newScmConfigs = getScmConfigs();
        for (IScmConfigsListener listener : listeners) {
            listener.scmConfigsChanged(newScmConfigs);
        }
    }
}
