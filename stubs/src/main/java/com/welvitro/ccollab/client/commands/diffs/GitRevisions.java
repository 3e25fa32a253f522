// Stand-in helper for the diff commands of the SCMs that work on a git working copy here
// (Perforce, AccuRev, StarTeam): resolves their revision names to git revisions.
package com.welvitro.ccollab.client.commands.diffs;

import com.welvitro.CollabClientException;
import com.welvitro.scm.impl.common.CommandLine;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

class GitRevisions {
    /** git's empty tree: the state before the first commit. */
    static final String EMPTY_TREE = "4b825dc642cb6eb9a060e54bf8d69288fbee4904";

    private final File directory;
    private final String git;

    GitRevisions(File directory, String git) {
        this.directory = directory;
        this.git = git;
    }

    /** The last commit on the main line before the given time. */
    String before(Date date) throws CollabClientException {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        String commit = CommandLine.run(directory, Arrays.asList(git, "rev-list", "-1", "--first-parent", "--before=" + time, "HEAD")).getText().trim();
        return commit.isEmpty() ? EMPTY_TREE : commit;
    }

    /** The n-th commit on the main line (changes are numbered from 1, oldest first). */
    String nth(int n) throws CollabClientException {
        String[] commits = CommandLine.run(directory, Arrays.asList(git, "rev-list", "--first-parent", "--reverse", "HEAD")).getText().trim().split("\n");
        if (n == 0) {
            return EMPTY_TREE;
        }
        if (n < 0 || n > commits.length) {
            throw new CollabClientException("There is no change " + n + "; the main line has " + commits.length);
        }
        return commits[n - 1];
    }

    /** git diff between the revisions (one revision: against the working files), limited to paths. */
    List<String> diffCommand(List<String> revisions, List<String> paths) {
        List<String> command = new ArrayList<String>(Arrays.asList(git, "diff"));
        command.addAll(revisions);
        command.add("--");
        command.addAll(paths);
        return command;
    }
}
