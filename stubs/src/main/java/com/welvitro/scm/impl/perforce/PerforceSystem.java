// Stand-in for the maker's SCM library: Perforce, which cannot be had here.
// It works on a git working copy: the pending changelist "default" is the uncommitted change,
// submitted changelists are the commits of HEAD numbered in order from 1.
package com.welvitro.scm.impl.perforce;

import com.welvitro.scm.impl.common.GitStandInSystem;

public class PerforceSystem extends GitStandInSystem {

    public static final PerforceSystem INSTANCE = new PerforceSystem();

    private PerforceSystem() {
        super("Perforce", "perforce", "Pending Changelists", "Submitted Changelists");
    }
}
