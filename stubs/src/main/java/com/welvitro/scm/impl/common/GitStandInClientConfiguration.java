// Stand-in for the maker's SCM library: the client configuration of a stand-in system over a git
// working copy. Submitted changelists (where the system has them) are the commits on the
// first-parent line of HEAD, numbered in order from 1; the one pending changelist ("default", where
// the system has local changelists) is the uncommitted change.
package com.welvitro.scm.impl.common;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.impl.git.GitClientConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class GitStandInClientConfiguration extends GitClientConfiguration {

    public static final String PENDING_ID = "default";

    public GitStandInClientConfiguration(IScmSystem scmSystem, File root, IScmOptions options) {
        super(scmSystem, root, options);
    }

    @Override
    public String getDisplayableConfiguration() {
        return scmSystem.getName() + " (stand-in over the git working copy " + root + ")";
    }

    /** Commits of the first-parent line of HEAD, oldest first: changelist N is element N-1. */
    protected List<String> getNumberedCommits() throws ScmCommunicationException {
        List<String> commits = new ArrayList<String>();
        if (getHead() == null) {
            return commits;
        }
        for (String line : git("rev-list", "--first-parent", "--reverse", "HEAD").getText().split("\n")) {
            if (line.length() > 0) {
                commits.add(line);
            }
        }
        return commits;
    }

    @Override
    public IScmChangelist getChangelist(String id, IProgressMonitor monitor) throws ScmCommunicationException {
        if (id == null) {
            return null;
        }
        if (id.trim().equals(PENDING_ID) && scmSystem.supportsLocalAtomicChangelists()) {
            return getPendingChangelist();
        }
        if (!scmSystem.supportsSubmittedAtomicChangelists()) {
            return null;
        }
        int number;
        try {
            number = Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        List<String> commits = getNumberedCommits();
        if (number < 1 || number > commits.size()) {
            return null;
        }
        return getCommit(commits.get(number - 1), Integer.toString(number));
    }

    @Override
    public List<IScmChangelist> getSubmittedChangelists(int max, IProgressMonitor monitor) throws ScmCommunicationException {
        List<IScmChangelist> result = new ArrayList<IScmChangelist>();
        if (!scmSystem.supportsSubmittedAtomicChangelists()) {
            return result;
        }
        List<String> commits = getNumberedCommits();
        for (int number = commits.size(); number >= 1 && result.size() < max; number--) {
            result.add(getCommit(commits.get(number - 1), Integer.toString(number)));
        }
        return result;
    }

    @Override
    public List<IScmChangelist> getLocalChangelists(IProgressMonitor monitor) throws ScmCommunicationException {
        List<IScmChangelist> result = new ArrayList<IScmChangelist>();
        if (scmSystem.supportsLocalAtomicChangelists()) {
            IScmChangelist pending = getPendingChangelist();
            if (pending != null) {
                result.add(pending);
            }
        }
        return result;
    }

    /** The uncommitted change of the working copy, or null when there is none. */
    protected IScmChangelist getPendingChangelist() throws ScmCommunicationException {
        final List<IScmLocalCheckout> files = getChanges(".");
        if (files.isEmpty()) {
            return null;
        }
        String user = gitExec("config", "user.name").getText().trim();
        return createChangelist(PENDING_ID, user, null, "Uncommitted changes in " + root, new ScmChangelist.Files() {
            public List<IScmLocalCheckout> get() {
                return files;
            }
        });
    }
}
