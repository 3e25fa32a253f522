// Stand-in for the maker's SCM library: CVS, run through the real cvs command.
package com.welvitro.scm.impl.concurrentvs;

import com.welvitro.beans.IScmOptions;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.impl.common.AbstractScmSystem;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class CvsSystem extends AbstractScmSystem {

    public static final CvsSystem INSTANCE = new CvsSystem();

    private CvsSystem() {
        super("CVS", "cvs", null, null);
    }

    public boolean isControlled(File directory) {
        return new File(directory, "CVS/Root").isFile();
    }

    /** The checkout's top folder: the highest folder of an unbroken chain of CVS folders. */
    public IScmClientConfiguration getClientConfiguration(File directory, IScmOptions options, IProgressMonitor monitor)
            throws ScmConfigurationException {
        if (directory == null || !directory.exists()) {
            throw new ScmConfigurationException("Local path " + directory + " does not exist");
        }
        File dir = directory.isDirectory() ? directory.getAbsoluteFile() : directory.getAbsoluteFile().getParentFile();
        if (!isControlled(dir)) {
            throw new ScmConfigurationException("No CVS working copy at " + directory + " (no CVS/Root)");
        }
        while (dir.getParentFile() != null && isControlled(dir.getParentFile())) {
            dir = dir.getParentFile();
        }
        return new CvsClientConfiguration(dir, options);
    }
}
