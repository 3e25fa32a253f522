// Stand-in for the maker's client library: adds StarTeam diffs ("stcmd diff" arguments) to a
// review. The StarTeam stand-in works on a git working copy, so the arguments are mapped onto git
// diff: "-p FOLDER" names a folder of the working copy ("." for all of it); "-vl LABEL" is a git
// tag (or other ref), "-vn N" the N-th commit of the main line and "-vd DATE" (as "MMMMM dd, yyyy",
// yyyy-MM-dd or yyyy/MM/dd) the last commit before that day; each gives one revision (one alone is
// compared with the working files); other words are paths in the folder.
package com.welvitro.ccollab.client.commands.diffs;

import com.welvitro.CollabClientException;
import com.welvitro.scm.impl.starteam.StarTeamSystem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class CommandAddStarTeamDiffs extends AbstractCommandAddDiffs {
    public static final AddScmDiffsCommandDescriptor DESCRIPTOR = new AddScmDiffsCommandDescriptor("stcmd diff", CommandAddStarTeamDiffs.class,
            "For example: -p \"src\" -vl Build_1 -vl Build_2", Arrays.<String>asList());

    @Override
    protected AddScmDiffsCommandDescriptor getDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getScmToken() {
        return StarTeamSystem.INSTANCE.getToken();
    }

    @Override
    protected List<String> getDiffCommand(File directory, String[] userDiffArgs) throws CollabClientException {
        GitRevisions git = new GitRevisions(directory, exe(getScmOptions().getGitExe(), "git"));
        String folder = ".";
        List<String> revisions = new ArrayList<String>();
        List<String> files = new ArrayList<String>();
        for (int i = 0; i < userDiffArgs.length; i++) {
            String arg = userDiffArgs[i];
            String value = i + 1 < userDiffArgs.length ? userDiffArgs[i + 1] : null;
            if ("-p".equals(arg) && value != null) {
                folder = value.trim().isEmpty() || "/".equals(value.trim()) ? "." : value.trim();
                if (!new File(directory, folder).isDirectory()) {
                    throw new CollabClientException("There is no folder '" + folder + "' in " + directory);
                }
                i++;
            } else if ("-vl".equals(arg) && value != null) {
                revisions.add(value);
                i++;
            } else if ("-vn".equals(arg) && value != null) {
                try {
                    revisions.add(git.nth(Integer.parseInt(value.trim())));
                } catch (NumberFormatException e) {
                    throw new CollabClientException("Not a revision number: " + value, e);
                }
                i++;
            } else if ("-vd".equals(arg) && value != null) {
                revisions.add(git.before(date(value.trim())));
                i++;
            } else if (!arg.startsWith("-")) {
                files.add(arg);
            }
        }
        List<String> paths = new ArrayList<String>();
        if (files.isEmpty()) {
            paths.add(folder);
        }
        for (String file : files) {
            paths.add(new File(folder, file).getPath());
        }
        return git.diffCommand(revisions, paths);
    }

    private static Date date(String text) throws CollabClientException {
        for (String format : new String[]{"MMMMM dd, yyyy", "yyyy-MM-dd", "yyyy/MM/dd"}) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format);
                parser.setLenient(false);
                return parser.parse(text);
            } catch (ParseException e) {
                // the next format
            }
        }
        throw new CollabClientException("Not a date: " + text);
    }
}
