// Stand-in for the maker's client library: adds AccuRev diffs ("accurev diff" arguments) to a
// review. The AccuRev stand-in works on a git working copy whose branches are the streams, so
// "-v STREAM" and "-V STREAM" become the two revisions of git diff (with only -v the working files
// are compared), other words are paths, "-a" (all files) is the default and other options are
// ignored.
package com.welvitro.ccollab.client.commands.diffs;

import com.welvitro.scm.impl.accurev.AccuRevSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandAddAccuRevDiffs extends AbstractCommandAddDiffs {
    public static final AddScmDiffsCommandDescriptor DESCRIPTOR = new AddScmDiffsCommandDescriptor("accurev diff", CommandAddAccuRevDiffs.class,
            "For example: -a -v dev_stream -V int_stream", Arrays.<String>asList());

    @Override
    protected AddScmDiffsCommandDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getScmToken() {
        return AccuRevSystem.INSTANCE.getToken();
    }

    @Override
    protected List<String> getDiffCommand(File directory, String[] userDiffArgs) {
        String before = null;
        String after = null;
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < userDiffArgs.length; i++) {
            if ("-v".equals(userDiffArgs[i]) && i + 1 < userDiffArgs.length) {
                before = userDiffArgs[++i];
            } else if ("-V".equals(userDiffArgs[i]) && i + 1 < userDiffArgs.length) {
                after = userDiffArgs[++i];
            } else if (!userDiffArgs[i].startsWith("-")) {
                paths.add(userDiffArgs[i]);
            }
        }
        List<String> revisions = new ArrayList<String>();
        if (before != null) {
            revisions.add(before);
        }
        if (after != null) {
            revisions.add(after);
        }
        return new GitRevisions(directory, exe(getScmOptions().getGitExe(), "git")).diffCommand(revisions, paths);
    }
}
