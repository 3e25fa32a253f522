// Stand-in for the maker's SCM library: one file with its base and local content, read on demand.
package com.welvitro.scm.impl.common;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmSystem;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class ScmFileCheckout implements IScmLocalCheckout {

    /** Reads one version of a file, usually by running the SCM's tool. */
    public interface Content {
        byte[] get() throws ScmCommunicationException;
    }

    private final IScmSystem scmSystem;
    private final File localPath;
    private final String relativePath;
    private final String scmVersion;
    private final ChangeType changeType;
    private final Content base;
    private final Content local;

    /** base/local null mean no such version; local defaults to the file on disk. */
    public ScmFileCheckout(IScmSystem scmSystem, File localPath, String relativePath, String scmVersion,
            ChangeType changeType, Content base, Content local) {
        this.scmSystem = scmSystem;
        this.localPath = localPath;
        this.relativePath = relativePath;
        this.scmVersion = scmVersion;
        this.changeType = changeType;
        this.base = changeType == ChangeType.ADDED ? null : base;
        this.local = changeType == ChangeType.DELETED ? null : local;
    }

    /** A working-copy file: the local content is what is on disk. */
    public ScmFileCheckout(IScmSystem scmSystem, File localPath, String relativePath, String scmVersion,
            ChangeType changeType, Content base) {
        this(scmSystem, localPath, relativePath, scmVersion, changeType, base, diskContent(localPath));
    }

    public static Content diskContent(final File file) {
        return new Content() {
            public byte[] get() throws ScmCommunicationException {
                try {
                    return FileUtils.readFileToByteArray(file);
                } catch (IOException e) {
                    throw new ScmCommunicationException("Could not read " + file, e);
                }
            }
        };
    }

    public IScmSystem getScmSystem() {
        return scmSystem;
    }

    public File getLocalPath() {
        return localPath;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getScmVersion() {
        return scmVersion;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public byte[] getBaseContent() throws ScmCommunicationException {
        return base == null ? null : base.get();
    }

    public byte[] getLocalContent() throws ScmCommunicationException {
        return local == null ? null : local.get();
    }

    @Override
    public String toString() {
        return changeType + " " + relativePath + (scmVersion == null ? "" : " (" + scmVersion + ")");
    }
}
