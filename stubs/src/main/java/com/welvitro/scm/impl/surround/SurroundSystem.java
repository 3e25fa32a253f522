// Stand-in for the maker's SCM library: Surround SCM, which cannot be had here.
// It works on a git working copy: modified files are the uncommitted change.
package com.welvitro.scm.impl.surround;

import com.welvitro.scm.impl.common.GitStandInSystem;

public class SurroundSystem extends GitStandInSystem {

    public static final SurroundSystem INSTANCE = new SurroundSystem();

    private SurroundSystem() {
        super("Surround SCM", "surround", null, null);
    }
}
