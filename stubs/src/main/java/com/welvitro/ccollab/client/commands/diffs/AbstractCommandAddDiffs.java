// Stand-in for the maker's client library: runs an SCM's diff in the configured local path with
// the user's arguments and uploads the diff of each file it names to a review, as one changelist.
package com.welvitro.ccollab.client.commands.diffs;

import com.google.gson.JsonArray;
import com.welvitro.CollabClientException;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.Scm;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.impl.common.CommandLine;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractCommandAddDiffs extends AbstractReviewCommand {
    private String[] userDiffArgs = new String[0];

    public void setUserDiffArgs(String[] userDiffArgs) {
        this.userDiffArgs = userDiffArgs;
    }

    protected abstract AddScmDiffsCommandDescriptor getDescriptor();

    /** The token of the SCM the changelist is uploaded under. */
    protected abstract String getScmToken();

    /** The whole command line to run in the local path. */
    protected abstract List<String> getDiffCommand(File directory, String[] userDiffArgs) throws CollabClientException;

    @Override
    protected void execute(IProgressMonitor monitor) throws CollabClientException {
        monitor.beginTask("Running " + getDescriptor().getHumanReadableCommandName(), 3);
        File directory = getScmOptions() == null ? null : getScmOptions().getCurrentDirectory();
        if (directory == null || !directory.isDirectory()) {
            throw new CollabClientException("The SCM configuration has no local path to run " + getDescriptor().getHumanReadableCommandName() + " in");
        }
        List<String> command = getDiffCommand(directory, userDiffArgs);
        CommandLine result = CommandLine.exec(directory, command);
        // Some diff tools (cvs) exit with 1 when they found differences.
        Map<String, String> diffs = splitDiff(result.getText());
        if (result.exitCode > 1 || (result.exitCode == 1 && diffs.isEmpty())) {
            throw new ScmCommunicationException("'" + String.join(" ", command) + "' failed (exit code " + result.exitCode + "): " + result.err);
        }
        if (diffs.isEmpty()) {
            throw new CollabClientException("'" + String.join(" ", command) + "' found no differences");
        }
        monitor.worked(1);

        JsonArray files = new JsonArray();
        for (Map.Entry<String, String> diff : diffs.entrySet()) {
            files.add(Scm.file(diff.getKey(), null, null, null, diff.getValue()));
        }
        Review review = getReview();
        Changelist changelist = getEngine().scm(getScmToken()).uploadFiles(files,
                (getDescriptor().getHumanReadableCommandName() + " " + String.join(" ", userDiffArgs)).trim());
        monitor.worked(1);
        review.addChangelist(changelist, getUser());
        monitor.done();
    }

    /**
     * The diff text of each file, by path. Output with "Index: path" lines (svn, cvs) is split at
     * those; otherwise at "diff " lines (git, hg), taking the path from "diff --git a/x b/path", or
     * from the "+++"/"---" lines (without hg's a/ and b/), or the header's last word.
     */
    static Map<String, String> splitDiff(String output) {
        boolean indexed = output.startsWith("Index: ") || output.contains("\nIndex: ");
        Map<String, String> diffs = new LinkedHashMap<String, String>();
        List<String> section = null;
        for (String line : output.split("\n", -1)) {
            if (indexed ? line.startsWith("Index: ") : line.startsWith("diff ")) {
                addSection(diffs, section);
                section = new ArrayList<String>();
            }
            if (section != null) {
                section.add(line);
            }
        }
        addSection(diffs, section);
        return diffs;
    }

    private static void addSection(Map<String, String> diffs, List<String> section) {
        if (section == null) {
            return;
        }
        String header = section.get(0);
        String path = null;
        if (header.startsWith("Index: ")) {
            path = header.substring("Index: ".length()).trim();
        } else if (header.startsWith("diff --git ") && header.lastIndexOf(" b/") > 0) {
            path = header.substring(header.lastIndexOf(" b/") + 3);
        } else {
            for (String line : section) {
                if ((line.startsWith("+++ ") || line.startsWith("--- ")) && !line.substring(4).startsWith("/dev/null")) {
                    path = line.substring(4).split("\t")[0].trim().replaceFirst("^[ab]/", "");
                    if (line.startsWith("+++ ")) {
                        break;
                    }
                }
            }
            if (path == null) {
                path = header.substring(header.lastIndexOf(' ') + 1);
            }
        }
        String text = String.join("\n", section);
        diffs.put(path, diffs.containsKey(path) ? diffs.get(path) + "\n" + text : text);
    }

    /** The configured executable, or the tool's name to find on the PATH. */
    static String exe(File configured, String name) {
        return configured == null ? name : configured.getPath();
    }
}
