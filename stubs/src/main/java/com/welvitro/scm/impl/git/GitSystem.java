// Stand-in for the maker's SCM library: git, run through the real git command.
package com.welvitro.scm.impl.git;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.impl.common.AbstractScmSystem;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class GitSystem extends AbstractScmSystem {

    public static final GitSystem INSTANCE = new GitSystem();

    private GitSystem() {
        super("Git", "git", null, "Commits");
    }

    public boolean isControlled(File directory) {
        return new File(directory, ".git").exists();
    }

    public IScmClientConfiguration getClientConfiguration(File directory, IScmOptions options, IProgressMonitor monitor)
            throws ScmConfigurationException {
        return new GitClientConfiguration(this, GitClientConfiguration.findRoot(directory, options), options);
    }

    /** Message of a configuration error found while running git. */
    static ScmConfigurationException configurationError(String what, File directory, ScmCommunicationException e) {
        return new ScmConfigurationException(what + " " + directory + ": " + e.getMessage(), e);
    }
}
