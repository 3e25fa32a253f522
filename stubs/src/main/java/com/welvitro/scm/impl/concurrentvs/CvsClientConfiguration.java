// Stand-in for the maker's SCM library: a CVS working copy, answered by running cvs.
package com.welvitro.scm.impl.concurrentvs;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmLocalCheckout.ChangeType;
import com.welvitro.scm.impl.common.AbstractClientConfiguration;
import com.welvitro.scm.impl.common.CommandLine;
import com.welvitro.scm.impl.common.ScmFileCheckout;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class CvsClientConfiguration extends AbstractClientConfiguration {

    public CvsClientConfiguration(File root, IScmOptions options) {
        super(CvsSystem.INSTANCE, root, options);
    }

    private List<String> cvsCommand(String... args) {
        List<String> command = command(exe(options == null ? null : options.getCvsExe(), "cvs"));
        if (options != null && options.getCvsRoot() != null && options.getCvsRoot().length() > 0) {
            command.add("-d");
            command.add(options.getCvsRoot());
        }
        for (String arg : args) {
            command.add(arg);
        }
        return command;
    }

    private CommandLine cvs(String... args) throws ScmCommunicationException {
        return CommandLine.run(root, cvsCommand(args));
    }

    /** Schedules lost files for removal, then commits just the files. */
    @Override
    public void commit(List<File> files, String comment, IProgressMonitor monitor) throws ScmCommunicationException {
        List<String> args = new ArrayList<String>(Arrays.asList("-q", "commit", "-m", comment));
        for (File file : files) {
            if (!file.exists()) {
                cvs("-Q", "remove", relativePath(file));
            }
            args.add(relativePath(file));
        }
        cvs(args.toArray(new String[0]));
    }

    public String getDisplayableConfiguration() {
        return "CVS working copy " + root + " of module " + readAdmin(root, "Repository") + " in " + readAdmin(root, "Root");
    }

    private static String readAdmin(File dir, String name) {
        try {
            return FileUtils.readFileToString(new File(dir, "CVS/" + name), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "?";
        }
    }

    public void logStatus(IProgressMonitor monitor) throws ScmCommunicationException {
        logOutput("status", cvs("-n", "-q", "update").getText());
    }

    /** From "cvs -n -q update": M, C modified, A added, R removed; a lost file is deleted too. */
    public List<IScmLocalCheckout> getModifiedFiles(File path, IProgressMonitor monitor) throws ScmCommunicationException {
        List<IScmLocalCheckout> result = new ArrayList<IScmLocalCheckout>();
        String relative = relativePath(path);
        for (String line : cvs("-n", "-q", "update", relative.length() == 0 ? "." : relative).getText().split("\n")) {
            if (line.length() < 3 || line.charAt(1) != ' ') {
                continue;
            }
            String file = line.substring(2);
            char code = line.charAt(0);
            ChangeType changeType = null;
            if (code == 'M' || code == 'C') {
                changeType = ChangeType.MODIFIED;
            } else if (code == 'A') {
                changeType = ChangeType.ADDED;
            } else if (code == 'R' || code == 'U' && !new File(root, file).exists()) {
                changeType = ChangeType.DELETED;
            }
            if (changeType != null) {
                result.add(checkout(file, changeType));
            }
        }
        return result;
    }

    public IScmLocalCheckout getLocalCheckout(File file, IProgressMonitor monitor) throws ScmCommunicationException {
        if (file.isDirectory()) {
            return null;
        }
        String relative = relativePath(file);
        if (getRevision(relative) == null) {
            return null;
        }
        List<IScmLocalCheckout> changed = getModifiedFiles(file, monitor);
        return changed.isEmpty() ? checkout(relative, ChangeType.UNCHANGED) : changed.get(0);
    }

    private IScmLocalCheckout checkout(final String path, ChangeType changeType) throws ScmCommunicationException {
        final String revision = getRevision(path);
        return new ScmFileCheckout(scmSystem, new File(root, path), path, revision, changeType, new ScmFileCheckout.Content() {
            public byte[] get() throws ScmCommunicationException {
                return cvs("-q", "update", "-p", "-r", revision, path).out;
            }
        });
    }

    /** The working revision cvs recorded in CVS/Entries ("1.2"; "0" added; null unknown). */
    private String getRevision(String path) throws ScmCommunicationException {
        File file = new File(root, path);
        File entries = new File(file.getParentFile(), "CVS/Entries");
        if (!entries.isFile()) {
            return null;
        }
        try {
            for (String line : FileUtils.readLines(entries, StandardCharsets.UTF_8)) {
                String[] fields = line.split("/");
                if (line.startsWith("/") && fields.length > 2 && fields[1].equals(file.getName())) {
                    return fields[2].replaceFirst("^-", "");
                }
            }
        } catch (IOException e) {
            throw new ScmCommunicationException("Could not read " + entries, e);
        }
        return null;
    }
}
