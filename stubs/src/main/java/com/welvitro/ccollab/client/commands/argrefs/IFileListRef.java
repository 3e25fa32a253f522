// Stand-in for the maker's client library: names a list of files to upload.
package com.welvitro.ccollab.client.commands.argrefs;

import java.io.File;
import java.util.List;

public interface IFileListRef {

    List<File> getFiles();
}
