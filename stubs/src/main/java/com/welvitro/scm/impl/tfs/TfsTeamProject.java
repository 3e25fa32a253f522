// Stand-in for the maker's SCM library: a TFS team project (over git: a top-level folder).
package com.welvitro.scm.impl.tfs;

public class TfsTeamProject {

    private final String projectName;

    public TfsTeamProject(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectName() {
        return projectName;
    }

    @Override
    public String toString() {
        return projectName;
    }
}
