// Stand-in for the maker's SCM library: Mercurial, run through the real hg command.
package com.welvitro.scm.impl.mercurial;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.impl.common.AbstractScmSystem;
import com.welvitro.scm.impl.common.CommandLine;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class MercurialSystem extends AbstractScmSystem {

    public static final MercurialSystem INSTANCE = new MercurialSystem();

    private MercurialSystem() {
        super("Mercurial", "mercurial", null, "Changesets");
    }

    public boolean isControlled(File directory) {
        return new File(directory, ".hg").isDirectory();
    }

    public IScmClientConfiguration getClientConfiguration(File directory, IScmOptions options, IProgressMonitor monitor)
            throws ScmConfigurationException {
        if (directory == null || !directory.exists()) {
            throw new ScmConfigurationException("Local path " + directory + " does not exist");
        }
        File dir = directory.isDirectory() ? directory : directory.getAbsoluteFile().getParentFile();
        try {
            String root = CommandLine.run(dir, MercurialClientConfiguration.hgCommand(options, "root")).getText().trim();
            return new MercurialClientConfiguration(new File(root), options);
        } catch (ScmCommunicationException e) {
            throw new ScmConfigurationException("No Mercurial working copy at " + directory + ": " + e.getMessage(), e);
        }
    }
}
