// Stand-in for the maker's SCM library: Team Foundation Server, which cannot be had here.
// It works on a git working copy: changesets are the commits of HEAD numbered from 1, team projects
// are the top-level folders.
package com.welvitro.scm.impl.tfs;

import com.welvitro.beans.IScmOptions;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.common.GitStandInSystem;

import java.io.File;

public class TfsSystem extends GitStandInSystem {

    public static final TfsSystem INSTANCE = new TfsSystem();

    private TfsSystem() {
        super("Team Foundation Server", "tfs", null, "Changesets");
    }

    @Override
    protected IScmClientConfiguration createClientConfiguration(File root, IScmOptions options) {
        return new TfsClientConfiguration(this, root, options);
    }
}
