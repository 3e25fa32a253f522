// Stand-in for the maker's SCM library: base of the systems whose servers cannot be had here
// (Perforce, ClearCase, TFS, AccuRev, StarTeam, CMVC, Surround). Each works on a git working copy
// at the configured local path; it is never auto-detected, only used when the options name it.
package com.welvitro.scm.impl.common;

import com.welvitro.beans.IScmOptions;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.impl.git.GitClientConfiguration;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class GitStandInSystem extends AbstractScmSystem {

    protected GitStandInSystem(String name, String token, String localChangelistsText, String submittedChangelistsText) {
        super(name, token, localChangelistsText, submittedChangelistsText);
    }

    public boolean isControlled(File directory) {
        return false;
    }

    public IScmClientConfiguration getClientConfiguration(File directory, IScmOptions options, IProgressMonitor monitor)
            throws ScmConfigurationException {
        try {
            return createClientConfiguration(GitClientConfiguration.findRoot(directory, options), options);
        } catch (ScmConfigurationException e) {
            throw new ScmConfigurationException(getName() + " is played here by a git working copy at the local path. "
                    + e.getMessage(), e);
        }
    }

    protected IScmClientConfiguration createClientConfiguration(File root, IScmOptions options) {
        return new GitStandInClientConfiguration(this, root, options);
    }
}
