// Stand-in for the maker's client library: adds the output of "hg diff" to a review.
package com.welvitro.ccollab.client.commands.diffs;

import com.welvitro.scm.impl.mercurial.MercurialSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandAddHgDiffs extends AbstractCommandAddDiffs {
    public static final AddScmDiffsCommandDescriptor DESCRIPTOR = new AddScmDiffsCommandDescriptor("hg diff", CommandAddHgDiffs.class,
            "For example: -r 1 -r 2", Arrays.asList("--stat", "--color"));

    @Override
    protected AddScmDiffsCommandDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getScmToken() {
        return MercurialSystem.INSTANCE.getToken();
    }

    @Override
    protected List<String> getDiffCommand(File directory, String[] userDiffArgs) {
        List<String> command = new ArrayList<String>(Arrays.asList(exe(getScmOptions().getHgExe(), "hg"), "diff"));
        command.addAll(Arrays.asList(userDiffArgs));
        return command;
    }
}
