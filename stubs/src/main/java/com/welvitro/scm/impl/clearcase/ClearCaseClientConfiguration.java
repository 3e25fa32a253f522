// Stand-in for the maker's SCM library: a ClearCase view, which cannot be had here.
// It works on a git working copy: \main\N of a file is the N-th commit touching it on the main line
// (branch main, else master, else HEAD; \main\0 is the empty first version), a branch's changes are
// the files changed on that git branch since it left the main line.
package com.welvitro.scm.impl.clearcase;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.impl.common.GitStandInClientConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;

public class ClearCaseClientConfiguration extends GitStandInClientConfiguration {

    private static final Pattern MAIN_VERSION = Pattern.compile("\\\\main\\\\(\\d+|LATEST)$");

    public ClearCaseClientConfiguration(IScmSystem scmSystem, File root, IScmOptions options) {
        super(scmSystem, root, options);
    }

    /** Files under root that are checked out and changed (the uncommitted change). */
    public List<File> getLocalChanges(File root, IProgressMonitor monitor) throws ScmCommunicationException {
        return toFiles(getModifiedFiles(root, monitor));
    }

    /** Files under root changed on the branch since it left the main line. */
    public List<File> getBranchChanges(File root, String branch, IProgressMonitor monitor) throws ScmCommunicationException {
        List<File> files = new ArrayList<File>();
        String pathSpec = relativePath(root);
        for (String path : split(git("diff", "--name-only", "--no-renames", "-z", getMainLine() + "..." + branch.trim(),
                "--", pathSpec.length() == 0 ? "." : pathSpec).getText())) {
            files.add(new File(this.root, path));
        }
        return files;
    }

    /** For each file path touched on the main line: its versions path@@\main\0 .. path@@\main\N. */
    public Map<String, List<String>> getBranchVersions(IProgressMonitor monitor) throws ScmCommunicationException {
        Map<String, List<String>> versions = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, List<String>> entry : getMainLineCommits().entrySet()) {
            String path = new File(root, entry.getKey()).getPath();
            List<String> list = new ArrayList<String>();
            for (int n = 0; n <= entry.getValue().size(); n++) {
                list.add(path + "@@\\main\\" + n);
            }
            versions.put(path, list);
        }
        return versions;
    }

    /**
     * Content of file at a version \main\N or \main\LATEST (with or without a "path@@" in front);
     * empty for \main\0, null when the file has no such version or was deleted in it.
     */
    public byte[] getVersionContent(File file, String version) throws ScmCommunicationException {
        String commit = getVersionCommit(file, version);
        if (commit == null) {
            return null;
        }
        if (commit.length() == 0) {
            return new byte[0];
        }
        String path = relativePath(file);
        if (gitExec("cat-file", "-e", commit + ":" + path).exitCode != 0) {
            return null;
        }
        return git("show", commit + ":" + path).out;
    }

    /** The commit of a version: "" for \main\0, null when there is no such version. */
    String getVersionCommit(File file, String version) throws ScmCommunicationException {
        Matcher matcher = MAIN_VERSION.matcher(version == null ? "" : version.trim());
        if (!matcher.find()) {
            return null;
        }
        List<String> commits = getMainLineCommits().get(relativePath(file));
        if (commits == null) {
            return null;
        }
        int n = matcher.group(1).equals("LATEST") ? commits.size() : Integer.parseInt(matcher.group(1));
        if (n > commits.size()) {
            return null;
        }
        return n == 0 ? "" : commits.get(n - 1);
    }

    /** The main line: branch main, else master, else HEAD. */
    protected String getMainLine() throws ScmCommunicationException {
        for (String branch : new String[] { "main", "master" }) {
            if (gitExec("rev-parse", "--verify", "-q", "refs/heads/" + branch).exitCode == 0) {
                return branch;
            }
        }
        return "HEAD";
    }

    /** For each path (relative to the root), the main-line commits touching it, oldest first. */
    protected Map<String, List<String>> getMainLineCommits() throws ScmCommunicationException {
        Map<String, List<String>> commits = new LinkedHashMap<String, List<String>>();
        if (getHead() == null) {
            return commits;
        }
        String commit = null;
        for (String line : git("log", "--first-parent", "--diff-merges=first-parent", "--reverse", "--no-renames",
                "--name-only", "--format=commit %H", getMainLine()).getText().split("\n")) {
            if (line.startsWith("commit ")) {
                commit = line.substring(7);
            } else if (line.length() > 0) {
                List<String> list = commits.get(line);
                if (list == null) {
                    list = new ArrayList<String>();
                    commits.put(line, list);
                }
                list.add(commit);
            }
        }
        return commits;
    }

    private static List<File> toFiles(List<IScmLocalCheckout> checkouts) {
        List<File> files = new ArrayList<File>();
        for (IScmLocalCheckout checkout : checkouts) {
            files.add(checkout.getLocalPath());
        }
        return files;
    }
}
