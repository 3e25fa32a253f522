// Stand-in for the maker's SCM library: Subversion, run through the real svn command.
package com.welvitro.scm.impl.subversion;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.impl.common.AbstractScmSystem;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class SubversionSystem extends AbstractScmSystem {

    public static final SubversionSystem INSTANCE = new SubversionSystem();

    private SubversionSystem() {
        super("Subversion", "subversion", "Local Changelists", "Revisions");
    }

    public boolean isControlled(File directory) {
        return new File(directory, ".svn").isDirectory();
    }

    public IScmClientConfiguration getClientConfiguration(File directory, IScmOptions options, IProgressMonitor monitor)
            throws ScmConfigurationException {
        if (directory == null || !directory.exists()) {
            throw new ScmConfigurationException("Local path " + directory + " does not exist");
        }
        File dir = directory.isDirectory() ? directory : directory.getAbsoluteFile().getParentFile();
        SubversionClientConfiguration config = new SubversionClientConfiguration(dir, options);
        try {
            return new SubversionClientConfiguration(new File(config.info(dir, "wc-root")), options);
        } catch (ScmCommunicationException e) {
            throw new ScmConfigurationException("No Subversion working copy at " + directory + ": " + e.getMessage(), e);
        }
    }
}
