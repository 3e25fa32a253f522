// Stand-in for the maker's SCM library: one kind of SCM (git, Subversion, ...).
package com.welvitro.scm;

import com.welvitro.beans.IScmOptions;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IScmSystem {

    /** Name shown to the user, e.g. "Subversion". */
    String getName();

    /** Token stored in the options and in the edition's list of SCMs, e.g. "subversion". */
    String getToken();

    boolean supportsLocalAtomicChangelists();

    boolean supportsSubmittedAtomicChangelists();

    /** What this SCM calls its local changelists, e.g. "Pending Changelists". */
    String getLocalAtomicChangelistsText();

    /** What this SCM calls its submitted changelists, e.g. "Commits". */
    String getSubmittedAtomicChangelistsText();

    /** True when this SCM controls the given directory (used for auto-detection). */
    boolean isControlled(File directory);

    /** The client configuration for a working copy at the given directory. */
    IScmClientConfiguration getClientConfiguration(File directory, IScmOptions options, IProgressMonitor monitor)
            throws ScmConfigurationException;
}
