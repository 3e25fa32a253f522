// Stand-in for the maker's SCM library: an SCM client set up for one working copy.
package com.welvitro.scm;

import com.welvitro.cmdline.ScmCommunicationException;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IScmClientConfiguration {

    IScmSystem getScmSystem();

    /** Root of the working copy this configuration works on. */
    File getLocalPath();

    /** One-line description of the configuration, shown to the user. */
    String getDisplayableConfiguration();

    /** Logs the SCM's status of the working copy. */
    void logStatus(IProgressMonitor monitor) throws ScmCommunicationException;

    /** Files under the given path that the SCM reports as added, modified or deleted. */
    List<IScmLocalCheckout> getModifiedFiles(File path, IProgressMonitor monitor) throws ScmCommunicationException;

    /** The checkout of one file, modified or not; null when the SCM does not know the file. */
    IScmLocalCheckout getLocalCheckout(File file, IProgressMonitor monitor) throws ScmCommunicationException;

    /** The changelist with the given id, or null when there is none. */
    IScmChangelist getChangelist(String id, IProgressMonitor monitor) throws ScmCommunicationException;

    /** Changelists not yet submitted (empty when the SCM has none). */
    List<IScmChangelist> getLocalChangelists(IProgressMonitor monitor) throws ScmCommunicationException;

    /** The newest submitted changelists, newest first, at most max of them. */
    List<IScmChangelist> getSubmittedChangelists(int max, IProgressMonitor monitor) throws ScmCommunicationException;

    /** Commits the changes of the given files of the working copy with the comment. */
    void commit(List<File> files, String comment, IProgressMonitor monitor) throws ScmCommunicationException;
}
