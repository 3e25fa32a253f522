/*
 * Keeps JFace dialog settings in one XML file, with a static cache that maps each absolute path to
 * a single in-memory DialogSettings, so every instance for that path wraps the same object. The
 * constructor reads the file only the first time its path is seen; later constructions reuse the
 * cached object and do not reread the file. save() writes the shared object back to the bound
 * file, creating parent folders first. Every other IDialogSettings method forwards to the shared
 * object unchanged.
 */
package com.welvitro.collaborator.ui.util;

import com.welvitro.collaborator.ui.CollaboratorUI;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Dialog settings kept in one XML file. All instances for the same file share the same settings
 * in memory, so a section written through one instance is saved by another.
 */
public class FileDialogSettings implements ISimpleSaveDialogSettings {
    /**
     * Keyed by absolute file and guarded by synchronizing on the map itself; entries are never
     * removed, so a cached settings object lives as long as the class.
     */
    private static final Map<File, DialogSettings> LOADED = new HashMap<File, DialogSettings>();

    private final File file;
    private final DialogSettings settings;

    public FileDialogSettings(File file) {
        // Made absolute so a relative and an absolute name for the same path hit the same cache
        // entry; paths that differ by ".." segments or links still get separate entries.
        this.file = file.getAbsoluteFile();
        // Holding the lock across get and put makes the lookup-or-create step atomic, so two
        // threads constructing for the same file end up sharing one object.
        synchronized (LOADED) {
            DialogSettings loaded = LOADED.get(this.file);
            if (loaded == null) {
                loaded = new DialogSettings("Settings");
                // A missing file, or a directory at that path, starts with empty settings and no
                // error.
                if (this.file.isFile()) {
                    try {
                        loaded.load(this.file.getPath());
                    } catch (IOException e) {
                        // The object is cached even after a read failure, so a later save() writes
                        // whatever it holds over the unreadable file.
                        CollaboratorUI.log("Could not read dialog settings " + this.file, e);
                    }
                }
                LOADED.put(this.file, loaded);
            }
            settings = loaded;
        }
    }

    public void save() {
        try {
            // After getAbsoluteFile the parent is null only for a filesystem root.
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            settings.save(file.getPath());
        } catch (IOException e) {
            CollaboratorUI.log("Could not save dialog settings " + file, e);
        }
    }

    public IDialogSettings addNewSection(String name) {
        return settings.addNewSection(name);
    }

    public void addSection(IDialogSettings section) {
        settings.addSection(section);
    }

    public String get(String key) {
        return settings.get(key);
    }

    public String[] getArray(String key) {
        return settings.getArray(key);
    }

    public boolean getBoolean(String key) {
        return settings.getBoolean(key);
    }

    public double getDouble(String key) {
        return settings.getDouble(key);
    }

    public float getFloat(String key) {
        return settings.getFloat(key);
    }

    public int getInt(String key) {
        return settings.getInt(key);
    }

    public long getLong(String key) {
        return settings.getLong(key);
    }

    public String getName() {
        return settings.getName();
    }

    public IDialogSettings getSection(String name) {
        return settings.getSection(name);
    }

    public IDialogSettings[] getSections() {
        return settings.getSections();
    }

    /**
     * Reads into the shared object, so every instance for this file sees the loaded values; the
     * bound file is not involved.
     */
    public void load(Reader reader) throws IOException {
        settings.load(reader);
    }

    public void load(String fileName) throws IOException {
        settings.load(fileName);
    }

    public void put(String key, String[] value) {
        settings.put(key, value);
    }

    public void put(String key, double value) {
        settings.put(key, value);
    }

    public void put(String key, float value) {
        settings.put(key, value);
    }

    public void put(String key, int value) {
        settings.put(key, value);
    }

    public void put(String key, long value) {
        settings.put(key, value);
    }

    public void put(String key, String value) {
        settings.put(key, value);
    }

    public void put(String key, boolean value) {
        settings.put(key, value);
    }

    public void save(Writer writer) throws IOException {
        settings.save(writer);
    }

    /**
     * Writes to the given name, not to the bound file; only save() with no argument uses that
     * file.
     */
    public void save(String fileName) throws IOException {
        settings.save(fileName);
    }
}
