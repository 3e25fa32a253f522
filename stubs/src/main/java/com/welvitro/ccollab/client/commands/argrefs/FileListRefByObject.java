// Stand-in for the maker's client library: a list of files given as it is.
package com.welvitro.ccollab.client.commands.argrefs;

import java.io.File;
import java.util.List;

public class FileListRefByObject implements IFileListRef {
    private final List<File> files;

    public FileListRefByObject(List<File> files) {
        this.files = files;
    }

    public List<File> getFiles() {
        return files;
    }
}
