// Stand-in for the maker's SCM library: whether a ClearCase version of a file exists.
// Over a git working copy: whether the file has that \main\N version on the main line.
package com.welvitro.scm.impl.clearcase;

import com.welvitro.cmdline.ScmCommunicationException;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class ClearCaseFileExists {

    private ClearCaseFileExists() {
    }

    public static boolean fileExists(ClearCaseClientConfiguration clientConfig, File file, String version,
            IProgressMonitor monitor) throws ScmCommunicationException {
        return clientConfig.getVersionCommit(file, version) != null;
    }
}
