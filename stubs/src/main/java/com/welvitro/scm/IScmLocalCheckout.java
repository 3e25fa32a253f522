// Stand-in for the maker's SCM library: one file of a working copy (or of a changelist) with
// what an upload needs: its base and its local content.
package com.welvitro.scm;

import com.welvitro.cmdline.ScmCommunicationException;

import java.io.File;

public interface IScmLocalCheckout {

    enum ChangeType { ADDED, MODIFIED, DELETED, UNCHANGED }

    IScmSystem getScmSystem();

    /** The file on disk. */
    File getLocalPath();

    /** Path relative to the working copy root, with '/' separators. */
    String getRelativePath();

    /** The SCM's id of the base version (commit, revision, ...); null when there is none. */
    String getScmVersion();

    ChangeType getChangeType();

    /** Content of the base version; null for an added file. */
    byte[] getBaseContent() throws ScmCommunicationException;

    /** Content of the local (or changed) version; null for a deleted file. */
    byte[] getLocalContent() throws ScmCommunicationException;
}
