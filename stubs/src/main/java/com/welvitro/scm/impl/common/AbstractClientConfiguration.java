// Stand-in for the maker's SCM library: what every client configuration has (system, working copy
// root, options) and helpers to run the SCM's tool there.
package com.welvitro.scm.impl.common;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmSystem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractClientConfiguration implements IScmClientConfiguration {

    protected static final Log log = LogFactory.getLog(AbstractClientConfiguration.class);

    protected final IScmSystem scmSystem;
    protected final File root;
    protected final IScmOptions options;

    protected AbstractClientConfiguration(IScmSystem scmSystem, File root, IScmOptions options) {
        this.scmSystem = scmSystem;
        this.root = root;
        this.options = options;
    }

    public IScmSystem getScmSystem() {
        return scmSystem;
    }

    public File getLocalPath() {
        return root;
    }

    public IScmChangelist getChangelist(String id, IProgressMonitor monitor) throws ScmCommunicationException {
        return null;
    }

    public List<IScmChangelist> getLocalChangelists(IProgressMonitor monitor) throws ScmCommunicationException {
        return new ArrayList<IScmChangelist>();
    }

    public List<IScmChangelist> getSubmittedChangelists(int max, IProgressMonitor monitor) throws ScmCommunicationException {
        return new ArrayList<IScmChangelist>();
    }

    public void commit(List<File> files, String comment, IProgressMonitor monitor) throws ScmCommunicationException {
        throw new ScmCommunicationException("Committing is not supported for " + scmSystem.getName());
    }

    @Override
    public String toString() {
        return getDisplayableConfiguration();
    }

    /** Path of file relative to the root, with '/' separators ("" for the root itself). */
    protected String relativePath(File file) {
        String path;
        try {
            path = root.getCanonicalFile().toPath().relativize(file.getCanonicalFile().toPath()).toString();
        } catch (IOException e) {
            path = root.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString();
        }
        return path.replace(File.separatorChar, '/');
    }

    /** The configured executable, else the tool's name (found on the PATH). */
    protected static String exe(File configured, String name) {
        return configured != null ? configured.getPath() : name;
    }

    protected static List<String> command(String exe, String... args) {
        List<String> command = new ArrayList<String>();
        command.add(exe);
        command.addAll(Arrays.asList(args));
        return command;
    }

    /** Logs what a status command printed. */
    protected void logOutput(String what, String output) {
        log.info(scmSystem.getName() + " " + what + " of " + root + ":\n" + output);
    }
}
