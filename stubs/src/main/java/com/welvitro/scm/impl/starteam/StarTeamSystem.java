// Stand-in for the maker's SCM library: StarTeam, which cannot be had here.
// It works on a git working copy: labels are git tags, revisions are commits (the StarTeam diffs
// map onto git diff).
package com.welvitro.scm.impl.starteam;

import com.welvitro.scm.impl.common.GitStandInSystem;

public class StarTeamSystem extends GitStandInSystem {

    public static final StarTeamSystem INSTANCE = new StarTeamSystem();

    private StarTeamSystem() {
        super("StarTeam", "starteam", null, null);
    }
}
