package com.welvitro.collaborator.standalone.changes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.eclipse.core.runtime.IAdaptable;

/**
 * A local file as an element of the wizard trees. Two instances are equal when they wrap the same
 * file, so a fresh wrapper finds the one stored in a map or set.
 */
public class AdaptableFile implements IAdaptable {
    /**
     * The wrapped file; may be null (the parent of a root).
     */
    public final File file;

    public AdaptableFile(File file) {
        this.file = file;
    }

    /**
     * Wraps each file, in iteration order, into a new list.
     */
    public static List<AdaptableFile> wrapper(Iterable<File> files) {
        List<AdaptableFile> wrapped = new ArrayList<AdaptableFile>();
        for (File file : files) {
            wrapped.add(new AdaptableFile(file));
        }
        return wrapped;
    }

    /**
     * Adapts to the wrapped File; nothing else.
     */
    @Override
    public <T> T getAdapter(Class<T> adapter) {
        if (adapter.isInstance(file)) {
            return adapter.cast(file);
        }
        return null;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AdaptableFile && Objects.equals(file, ((AdaptableFile) obj).file);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(file);
    }

    @Override
    public String toString() {
        return String.valueOf(file);
    }
}
