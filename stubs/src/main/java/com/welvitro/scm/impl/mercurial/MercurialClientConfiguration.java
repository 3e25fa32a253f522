// Stand-in for the maker's SCM library: a Mercurial working copy, answered by running hg.
package com.welvitro.scm.impl.mercurial;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmLocalCheckout.ChangeType;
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

public class MercurialClientConfiguration extends AbstractClientConfiguration {

    /** Node, author, "seconds offset", first parent's node, description; split by NUL, ended by RS. */
    private static final String TEMPLATE = "{node}\\0{author}\\0{date|hgdate}\\0{p1node}\\0{desc}\\x1e";
    private static final String NULL_NODE = "0000000000000000000000000000000000000000";

    public MercurialClientConfiguration(File root, IScmOptions options) {
        super(MercurialSystem.INSTANCE, root, options);
    }

    static List<String> hgCommand(IScmOptions options, String... args) {
        List<String> command = command(exe(options == null ? null : options.getHgExe(), "hg"), "-y");
        for (String arg : args) {
            command.add(arg);
        }
        return command;
    }

    private CommandLine hg(String... args) throws ScmCommunicationException {
        return CommandLine.run(root, hgCommand(options, args));
    }

    /** Adds and removes the files as their state on disk says (-A), and commits just them. */
    @Override
    public void commit(List<File> files, String comment, IProgressMonitor monitor) throws ScmCommunicationException {
        List<String> args = new ArrayList<String>(Arrays.asList("commit", "-A", "-m", comment, "--"));
        for (File file : files) {
            args.add(relativePath(file));
        }
        hg(args.toArray(new String[0]));
    }

    public String getDisplayableConfiguration() {
        try {
            return "Mercurial working copy " + root + " on branch " + hg("branch").getText().trim();
        } catch (ScmCommunicationException e) {
            return "Mercurial working copy " + root + " (" + e.getMessage() + ")";
        }
    }

    public void logStatus(IProgressMonitor monitor) throws ScmCommunicationException {
        logOutput("status", hg("status").getText());
    }

    public List<IScmLocalCheckout> getModifiedFiles(File path, IProgressMonitor monitor) throws ScmCommunicationException {
        return getStatus(path, "-mard");
    }

    public IScmLocalCheckout getLocalCheckout(File file, IProgressMonitor monitor) throws ScmCommunicationException {
        if (file.isDirectory()) {
            return null;
        }
        List<IScmLocalCheckout> status = getStatus(file, "-mardc");
        return status.isEmpty() ? null : status.get(0);
    }

    /** "hg status" with the given filter: M modified, A added, R removed, ! missing, C clean. */
    private List<IScmLocalCheckout> getStatus(File path, String filter) throws ScmCommunicationException {
        List<IScmLocalCheckout> result = new ArrayList<IScmLocalCheckout>();
        String parent = hg("log", "-r", ".", "--template", "{node}").getText().trim();
        String base = parent.equals(NULL_NODE) ? null : parent;
        String relative = relativePath(path);
        for (String entry : hg("status", filter, "-0", relative.length() == 0 ? "." : relative).getText().split("\u0000")) {
            if (entry.length() < 3) {
                continue;
            }
            String file = entry.substring(2);
            char code = entry.charAt(0);
            ChangeType changeType = code == 'A' ? ChangeType.ADDED : code == 'R' || code == '!' ? ChangeType.DELETED
                    : code == 'C' ? ChangeType.UNCHANGED : ChangeType.MODIFIED;
            result.add(new ScmFileCheckout(scmSystem, new File(root, file), file, base, changeType, content(base, file)));
        }
        return result;
    }

    private ScmFileCheckout.Content content(final String revision, final String path) {
        if (revision == null) {
            return null;
        }
        return new ScmFileCheckout.Content() {
            public byte[] get() throws ScmCommunicationException {
                return hg("cat", "-r", revision, "path:" + path).out;
            }
        };
    }

    public IScmChangelist getChangelist(String id, IProgressMonitor monitor) throws ScmCommunicationException {
        if (id == null || id.trim().length() == 0) {
            return null;
        }
        CommandLine log = CommandLine.exec(root, hgCommand(options, "log", "-r", id.trim(), "-l", "1", "--template", TEMPLATE));
        if (log.exitCode != 0) {
            return null;
        }
        List<IScmChangelist> changesets = parseLog(log.getText());
        return changesets.isEmpty() ? null : changesets.get(0);
    }

    public List<IScmChangelist> getSubmittedChangelists(int max, IProgressMonitor monitor) throws ScmCommunicationException {
        return parseLog(hg("log", "-l", Integer.toString(max), "--template", TEMPLATE).getText());
    }

    private List<IScmChangelist> parseLog(String text) {
        List<IScmChangelist> result = new ArrayList<IScmChangelist>();
        for (String record : text.split("\u001e")) {
            if (record.length() == 0) {
                continue;
            }
            String[] fields = record.split("\u0000", 5);
            final String node = fields[0];
            final String parent = fields[3].equals(NULL_NODE) ? null : fields[3];
            result.add(new ScmChangelist(scmSystem, node, fields[1], new Date(Long.parseLong(fields[2].split(" ")[0]) * 1000),
                    fields[4], new ScmChangelist.Files() {
                        public List<IScmLocalCheckout> get() throws ScmCommunicationException {
                            return getChangesetFiles(parent, node);
                        }
                    }));
        }
        return result;
    }

    /** The files a changeset changed against its first parent. */
    private List<IScmLocalCheckout> getChangesetFiles(String parent, String node) throws ScmCommunicationException {
        List<IScmLocalCheckout> files = new ArrayList<IScmLocalCheckout>();
        for (String entry : hg("status", "--change", node, "-mar", "-0").getText().split("\u0000")) {
            if (entry.length() < 3) {
                continue;
            }
            String file = entry.substring(2);
            char code = entry.charAt(0);
            ChangeType changeType = code == 'A' ? ChangeType.ADDED : code == 'R' ? ChangeType.DELETED : ChangeType.MODIFIED;
            files.add(new ScmFileCheckout(scmSystem, new File(root, file), file, parent, changeType, content(parent, file),
                    content(node, file)));
        }
        return files;
    }
}
