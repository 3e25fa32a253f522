// Stand-in for the maker's client library: adds the output of "cvs diff -u" to a review.
package com.welvitro.ccollab.client.commands.diffs;

import com.welvitro.beans.IScmOptions;
import com.welvitro.scm.impl.concurrentvs.CvsSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CommandAddCvsDiffs extends AbstractCommandAddDiffs {
    public static final AddScmDiffsCommandDescriptor DESCRIPTOR = new AddScmDiffsCommandDescriptor("cvs diff", CommandAddCvsDiffs.class,
            "For example: -r RELEASE_1 -r RELEASE_2 src", Arrays.asList("-c", "-n", "--brief"));

    @Override
    protected AddScmDiffsCommandDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getScmToken() {
        return CvsSystem.INSTANCE.getToken();
    }

    @Override
    protected List<String> getDiffCommand(File directory, String[] userDiffArgs) {
        IScmOptions options = getScmOptions();
        List<String> command = new ArrayList<String>();
        command.add(exe(options.getCvsExe(), "cvs"));
        if (StringUtils.isNotBlank(options.getCvsRoot())) {
            command.addAll(Arrays.asList("-d", options.getCvsRoot()));
        }
        command.addAll(Arrays.asList("diff", "-u"));
        command.addAll(Arrays.asList(userDiffArgs));
        return command;
    }
}
