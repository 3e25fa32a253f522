// Stand-in for the maker's client library: adds the output of "svn diff" to a review.
package com.welvitro.ccollab.client.commands.diffs;

import com.welvitro.beans.IScmOptions;
import com.welvitro.scm.impl.subversion.SubversionSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CommandAddSvnDiffs extends AbstractCommandAddDiffs {
    public static final AddScmDiffsCommandDescriptor DESCRIPTOR = new AddScmDiffsCommandDescriptor("svn diff", CommandAddSvnDiffs.class,
            "For example: -r 1234:HEAD svn://server/repo/trunk", Arrays.asList("--summarize", "--xml", "--diff-cmd"));

    @Override
    protected AddScmDiffsCommandDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getScmToken() {
        return SubversionSystem.INSTANCE.getToken();
    }

    @Override
    protected List<String> getDiffCommand(File directory, String[] userDiffArgs) {
        IScmOptions options = getScmOptions();
        List<String> command = new ArrayList<String>(Arrays.asList(exe(options.getSvnExe(), "svn"), "diff", "--non-interactive"));
        if (StringUtils.isNotBlank(options.getSvnUser())) {
            command.addAll(Arrays.asList("--username", options.getSvnUser(), "--password", StringUtils.defaultString(options.getSvnPassword())));
        }
        command.addAll(Arrays.asList(userDiffArgs));
        return command;
    }
}
