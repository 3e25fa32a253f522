// Stand-in for the maker's SCM library: a TFS workspace, which cannot be had here.
// It works on a git working copy: changeset N is the N-th commit of HEAD's first-parent line.
package com.welvitro.scm.impl.tfs;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.impl.common.CommandLine;
import com.welvitro.scm.impl.common.GitStandInClientConfiguration;
import com.welvitro.scm.impl.common.ScmChangelist;

import java.io.File;
import java.util.Date;
import java.util.List;

public class TfsClientConfiguration extends GitStandInClientConfiguration {

    public TfsClientConfiguration(IScmSystem scmSystem, File root, IScmOptions options) {
        super(scmSystem, root, options);
    }

    @Override
    public String getDisplayableConfiguration() {
        String collection = options == null ? null : options.getTfsCollection();
        return super.getDisplayableConfiguration() + (collection == null ? "" : ", collection " + collection);
    }

    /** Changeset N is element N-1. */
    List<String> numberedCommits() throws ScmCommunicationException {
        return getNumberedCommits();
    }

    TfsChangeset changeset(String sha, int number) throws ScmCommunicationException {
        return (TfsChangeset) getCommit(sha, Integer.toString(number));
    }

    CommandLine runGit(String... args) throws ScmCommunicationException {
        return git(args);
    }

    @Override
    protected IScmChangelist createChangelist(String id, String author, Date date, String comment, ScmChangelist.Files files) {
        return new TfsChangeset(scmSystem, Integer.parseInt(id), author, date, comment, files);
    }
}
