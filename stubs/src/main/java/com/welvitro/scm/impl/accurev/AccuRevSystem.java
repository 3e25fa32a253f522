// Stand-in for the maker's SCM library: AccuRev, which cannot be had here.
// It works on a git working copy: streams are git branches (the AccuRev diffs map onto git diff),
// kept changes are the uncommitted change.
package com.welvitro.scm.impl.accurev;

import com.welvitro.scm.impl.common.GitStandInSystem;

public class AccuRevSystem extends GitStandInSystem {

    public static final AccuRevSystem INSTANCE = new AccuRevSystem();

    private AccuRevSystem() {
        super("AccuRev", "accurev", null, null);
    }
}
