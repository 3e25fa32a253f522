// Stand-in for the maker's client library: the SCM options of one configuration, read-only view.
package com.welvitro.beans;

import java.io.File;

public interface IScmOptions {

    /** The SCM system's token, or null/empty to detect it from the local path. */
    String getScm();

    /** The local path (working copy); may be null. */
    File getCurrentDirectory();

    File getGitExe();

    File getSvnExe();

    String getSvnUser();

    String getSvnPassword();

    /** May be null; the diff pages then use the working copy's own URL. */
    String getSvnRepoUrl();

    File getCvsExe();

    String getCvsRoot();

    File getHgExe();

    /** Set when ClearCase is reached through a CCRC server instead of a local view. */
    String getCcrcServerUrl();

    String getTfsCollection();
}
