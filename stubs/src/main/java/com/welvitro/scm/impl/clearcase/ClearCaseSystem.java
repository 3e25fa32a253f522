// Stand-in for the maker's SCM library: ClearCase (and CCRC), which cannot be had here.
// It works on a git working copy: activities are the commits of HEAD numbered from 1, "My
// Activities" is the uncommitted change, \main\N of a file is the N-th commit touching it on the
// main line (branch main, else master, else HEAD), branches are git branches.
package com.welvitro.scm.impl.clearcase;

import com.welvitro.beans.IScmOptions;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.common.GitStandInSystem;

import java.io.File;

public class ClearCaseSystem extends GitStandInSystem {

    public static final ClearCaseSystem INSTANCE = new ClearCaseSystem();

    private ClearCaseSystem() {
        super("ClearCase", "clearcase", "My Activities", "Activities");
    }

    /** A CCRC configuration when the options name a CCRC server, else a local-view one. */
    @Override
    protected IScmClientConfiguration createClientConfiguration(File root, IScmOptions options) {
        String ccrcServerUrl = options == null ? null : options.getCcrcServerUrl();
        if (ccrcServerUrl != null && ccrcServerUrl.trim().length() > 0) {
            return new CcrcClientConfiguration(this, root, options);
        }
        return new ClearCaseClientConfiguration(this, root, options);
    }
}
