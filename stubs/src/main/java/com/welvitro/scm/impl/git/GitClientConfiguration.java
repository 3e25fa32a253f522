// Stand-in for the maker's SCM library: a git working copy, answered by running git.
package com.welvitro.scm.impl.git;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmLocalCheckout.ChangeType;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.impl.common.AbstractClientConfiguration;
import com.welvitro.scm.impl.common.CommandLine;
import com.welvitro.scm.impl.common.ScmChangelist;
import com.welvitro.scm.impl.common.ScmFileCheckout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class GitClientConfiguration extends AbstractClientConfiguration {

    public GitClientConfiguration(IScmSystem scmSystem, File root, IScmOptions options) {
        super(scmSystem, root, options);
    }

    /** The top folder of the git working copy holding directory. */
    public static File findRoot(File directory, IScmOptions options) throws ScmConfigurationException {
        if (directory == null || !directory.exists()) {
            throw new ScmConfigurationException("Local path " + directory + " does not exist");
        }
        File dir = directory.isDirectory() ? directory : directory.getAbsoluteFile().getParentFile();
        try {
            String top = CommandLine.run(dir, command(exe(options == null ? null : options.getGitExe(), "git"),
                    "rev-parse", "--show-toplevel")).getText().trim();
            return new File(top);
        } catch (ScmCommunicationException e) {
            throw GitSystem.configurationError("No git working copy at", directory, e);
        }
    }

    /** Stages the files (also deleted ones) and commits just them. */
    @Override
    public void commit(List<File> files, String comment, IProgressMonitor monitor) throws ScmCommunicationException {
        List<String> args = new ArrayList<String>(Arrays.asList("add", "-A", "--"));
        for (File file : files) {
            args.add(relativePath(file));
        }
        git(args.toArray(new String[0]));
        args.set(0, "commit");
        args.set(1, "-m");
        args.add(2, comment);
        git(args.toArray(new String[0]));
    }

    /** Runs git in the root; a failure is an error. */
    protected CommandLine git(String... args) throws ScmCommunicationException {
        return CommandLine.run(root, gitCommand(args));
    }

    /** Runs git in the root and returns whatever happened. */
    protected CommandLine gitExec(String... args) throws ScmCommunicationException {
        return CommandLine.exec(root, gitCommand(args));
    }

    private List<String> gitCommand(String... args) {
        return command(exe(options == null ? null : options.getGitExe(), "git"), args);
    }

    public String getDisplayableConfiguration() {
        String branch;
        try {
            branch = git("symbolic-ref", "-q", "--short", "HEAD").getText().trim();
        } catch (ScmCommunicationException e) {
            branch = "(detached HEAD)";
        }
        return scmSystem.getName() + " working copy " + root + " on branch " + branch;
    }

    public void logStatus(IProgressMonitor monitor) throws ScmCommunicationException {
        logOutput("status", git("status").getText());
    }

    /** The commit checked out, or null in a repository without commits. */
    protected String getHead() throws ScmCommunicationException {
        CommandLine head = gitExec("rev-parse", "--verify", "-q", "HEAD");
        return head.exitCode == 0 ? head.getText().trim() : null;
    }

    public List<IScmLocalCheckout> getModifiedFiles(File path, IProgressMonitor monitor) throws ScmCommunicationException {
        return getChanges(pathSpec(path));
    }

    private String pathSpec(File path) {
        String relative = relativePath(path);
        return relative.length() == 0 ? "." : relative;
    }

    /** Tracked files under pathSpec whose working copy differs from HEAD. */
    protected List<IScmLocalCheckout> getChanges(String pathSpec) throws ScmCommunicationException {
        List<IScmLocalCheckout> result = new ArrayList<IScmLocalCheckout>();
        String head = getHead();
        if (head == null) {
            for (String path : split(git("ls-files", "-z", "--", pathSpec).getText())) {
                result.add(checkout(path, null, ChangeType.ADDED));
            }
            return result;
        }
        List<String> fields = split(git("diff", "HEAD", "--no-renames", "--name-status", "-z", "--", pathSpec).getText());
        for (int i = 0; i + 1 < fields.size(); i += 2) {
            result.add(checkout(fields.get(i + 1), head, changeType(fields.get(i))));
        }
        return result;
    }

    /** A working copy file against the given commit. */
    protected IScmLocalCheckout checkout(String path, String base, ChangeType changeType) {
        return new ScmFileCheckout(scmSystem, new File(root, path), path, base, changeType, content(base, path));
    }

    public IScmLocalCheckout getLocalCheckout(File file, IProgressMonitor monitor) throws ScmCommunicationException {
        if (file.isDirectory()) {
            return null;
        }
        String path = relativePath(file);
        List<IScmLocalCheckout> changes = getChanges(path);
        if (!changes.isEmpty()) {
            return changes.get(0);
        }
        if (gitExec("ls-files", "--error-unmatch", "--", path).exitCode != 0) {
            return null;
        }
        return checkout(path, getHead(), ChangeType.UNCHANGED);
    }

    /** Branches, local first, then remote-tracking ones. */
    public List<String> listBranches(IProgressMonitor monitor) throws ScmCommunicationException {
        List<String> branches = new ArrayList<String>();
        for (String line : git("for-each-ref", "--format=%(refname:short)", "refs/heads", "refs/remotes").getText().split("\n")) {
            if (line.length() > 0 && !line.endsWith("/HEAD")) {
                branches.add(line);
            }
        }
        return branches;
    }

    public IScmChangelist getChangelist(String id, IProgressMonitor monitor) throws ScmCommunicationException {
        String sha = resolveCommit(id);
        return sha == null ? null : getCommit(sha, id);
    }

    /** The full id of a commit, or null when there is no such commit. */
    protected String resolveCommit(String id) throws ScmCommunicationException {
        if (id == null || id.trim().length() == 0 || id.startsWith("-")) {
            return null;
        }
        CommandLine sha = gitExec("rev-parse", "--verify", "-q", id.trim() + "^{commit}");
        return sha.exitCode == 0 ? sha.getText().trim() : null;
    }

    public List<IScmChangelist> getSubmittedChangelists(int max, IProgressMonitor monitor) throws ScmCommunicationException {
        List<IScmChangelist> result = new ArrayList<IScmChangelist>();
        if (getHead() == null) {
            return result;
        }
        for (String record : git("log", "-n", Integer.toString(max), "--format=" + LOG_FORMAT + "%x1e", "HEAD").getText().split("\u001e")) {
            if (record.trim().length() > 0) {
                result.add(parseCommit(stripNewline(record), null));
            }
        }
        return result;
    }

    /** Hash, author, time, parents, message; fields split by NUL. */
    protected static final String LOG_FORMAT = "%H%x00%an%x00%at%x00%P%x00%B";

    /** One commit as a changelist; id is the id to show (the hash when null). */
    protected IScmChangelist getCommit(String sha, String id) throws ScmCommunicationException {
        return parseCommit(git("show", "-s", "--format=" + LOG_FORMAT, sha).getText(), id);
    }

    protected IScmChangelist parseCommit(String record, String id) {
        String[] fields = record.split("\u0000", 5);
        final String sha = fields[0];
        String[] parents = fields[3].trim().split(" ");
        final String parent = parents[0].length() == 0 ? null : parents[0];
        return createChangelist(id == null ? sha : id, fields[1], new Date(Long.parseLong(fields[2]) * 1000),
                fields[4].trim(), new ScmChangelist.Files() {
                    public List<IScmLocalCheckout> get() throws ScmCommunicationException {
                        return getCommitFiles(parent, sha);
                    }
                });
    }

    protected IScmChangelist createChangelist(String id, String author, Date date, String comment, ScmChangelist.Files files) {
        return new ScmChangelist(scmSystem, id, author, date, comment, files);
    }

    /** The files a commit changed against its first parent (all added for a first commit). */
    protected List<IScmLocalCheckout> getCommitFiles(String parent, String sha) throws ScmCommunicationException {
        List<String> args = new ArrayList<String>(Arrays.asList("diff-tree", "-r", "--no-commit-id", "--no-renames", "--name-status", "-z"));
        if (parent == null) {
            args.add("--root");
        } else {
            args.add(parent);
        }
        args.add(sha);
        List<String> fields = split(git(args.toArray(new String[0])).getText());
        List<IScmLocalCheckout> files = new ArrayList<IScmLocalCheckout>();
        for (int i = 0; i + 1 < fields.size(); i += 2) {
            String path = fields.get(i + 1);
            files.add(new ScmFileCheckout(scmSystem, new File(root, path), path, parent, changeType(fields.get(i)),
                    content(parent, path), content(sha, path)));
        }
        return files;
    }

    /** The content of path at a commit, read with git show. */
    protected ScmFileCheckout.Content content(final String commit, final String path) {
        if (commit == null) {
            return null;
        }
        return new ScmFileCheckout.Content() {
            public byte[] get() throws ScmCommunicationException {
                return git("show", commit + ":" + path).out;
            }
        };
    }

    protected static ChangeType changeType(String status) {
        switch (status.charAt(0)) {
        case 'A':
            return ChangeType.ADDED;
        case 'D':
            return ChangeType.DELETED;
        default:
            return ChangeType.MODIFIED;
        }
    }

    /** NUL-separated fields, without the empty last one. */
    protected static List<String> split(String text) {
        List<String> fields = new ArrayList<String>();
        for (String field : text.split("\u0000")) {
            if (field.length() > 0) {
                fields.add(stripNewline(field));
            }
        }
        return fields;
    }

    protected static String stripNewline(String text) {
        return text.startsWith("\n") ? text.substring(1) : text;
    }
}
