// Stand-in for the maker's client library: adds Perforce diffs ("p4 diff2" arguments) to a review.
// The Perforce stand-in works on a git working copy, so the arguments are mapped onto git diff:
// "-b BRANCH [FROM] [TO]" compares HEAD with the git branch BRANCH; a file spec "PATH@REV" gives
// the path (depot "//depot/" prefix and trailing "..." dropped) and a revision: a date
// yyyy/MM/dd (the last commit before that day), a number (the N-th commit of the main line) or a
// label (a git tag or other ref); no "@" (or "#head") means HEAD. Other p4 options are ignored.
package com.welvitro.ccollab.client.commands.diffs;

import com.welvitro.CollabClientException;
import com.welvitro.scm.impl.perforce.PerforceSystem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CommandAddP4Diffs extends AbstractCommandAddDiffs {
    public static final AddScmDiffsCommandDescriptor DESCRIPTOR = new AddScmDiffsCommandDescriptor("p4 diff2", CommandAddP4Diffs.class,
            "For example: //depot/...@release1 //depot/...@release2", Arrays.asList("-q", "-dc", "-dn", "-ds"));

    @Override
    protected AddScmDiffsCommandDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getScmToken() {
        return PerforceSystem.INSTANCE.getToken();
    }

    @Override
    protected List<String> getDiffCommand(File directory, String[] userDiffArgs) throws CollabClientException {
        GitRevisions git = new GitRevisions(directory, exe(getScmOptions().getGitExe(), "git"));
        List<String> revisions = new ArrayList<String>();
        List<String> paths = new ArrayList<String>();
        boolean branchSpec = Arrays.asList(userDiffArgs).contains("-b");
        for (int i = 0; i < userDiffArgs.length; i++) {
            String arg = userDiffArgs[i];
            if ("-b".equals(arg) && i + 1 < userDiffArgs.length) {
                revisions.add("HEAD");
                revisions.add(userDiffArgs[++i]);
            } else if (!arg.startsWith("-")) {
                if (arg.contains("#") && !arg.endsWith("#head")) {
                    throw new CollabClientException("File revisions (#N) are not supported here: " + arg);
                }
                String spec = arg.endsWith("#head") ? arg.substring(0, arg.length() - 5) : arg;
                int at = spec.indexOf('@');
                String path = depotPath(at < 0 ? spec : spec.substring(0, at));
                if (!path.isEmpty() && !paths.contains(path)) {
                    paths.add(path);
                }
                if (at >= 0) {
                    revisions.add(revision(git, spec.substring(at + 1)));
                } else if (!branchSpec) {
                    revisions.add("HEAD");
                }
            }
        }
        return git.diffCommand(revisions, paths);
    }

    /** "//depot/src/..." is "src/", "//..." is the whole working copy (""). */
    private static String depotPath(String spec) {
        String path = spec;
        if (path.startsWith("//")) {
            path = path.substring(2);
            path = path.startsWith("...") || path.indexOf('/') < 0 ? path : path.substring(path.indexOf('/') + 1);
        }
        if (path.endsWith("...")) {
            path = path.substring(0, path.length() - 3);
        }
        return path;
    }

    private static String revision(GitRevisions git, String revision) throws CollabClientException {
        if (revision.matches("\\d{4}/\\d{2}/\\d{2}")) {
            try {
                return git.before(new SimpleDateFormat("yyyy/MM/dd").parse(revision));
            } catch (ParseException e) {
                throw new CollabClientException("Not a date: " + revision, e);
            }
        }
        if (revision.matches("\\d+")) {
            return git.nth(Integer.parseInt(revision));
        }
        return revision;
    }
}
