// Stand-in for the maker's client library: adds the output of "git diff" to a review.
package com.welvitro.ccollab.client.commands.diffs;

import com.welvitro.scm.impl.git.GitSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandAddGitDiffs extends AbstractCommandAddDiffs {
    public static final AddScmDiffsCommandDescriptor DESCRIPTOR = new AddScmDiffsCommandDescriptor("git diff", CommandAddGitDiffs.class,
            "For example: master topic", Arrays.asList("--stat", "--name-only", "--name-status", "--no-prefix", "--color", "--word-diff"));

    @Override
    protected AddScmDiffsCommandDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getScmToken() {
        return GitSystem.INSTANCE.getToken();
    }

    @Override
    protected List<String> getDiffCommand(File directory, String[] userDiffArgs) {
        List<String> command = new ArrayList<String>(Arrays.asList(exe(getScmOptions().getGitExe(), "git"), "diff"));
        command.addAll(Arrays.asList(userDiffArgs));
        return command;
    }
}
