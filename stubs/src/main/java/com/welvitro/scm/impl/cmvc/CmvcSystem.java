// Stand-in for the maker's SCM library: CMVC, which cannot be had here.
// It works on a git working copy: modified files are the uncommitted change.
package com.welvitro.scm.impl.cmvc;

import com.welvitro.scm.impl.common.GitStandInSystem;

public class CmvcSystem extends GitStandInSystem {

    public static final CmvcSystem INSTANCE = new CmvcSystem();

    private CmvcSystem() {
        super("CMVC", "cmvc", null, null);
    }
}
