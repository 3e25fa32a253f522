// Stand-in for the maker's SCM library: ClearCase reached through a CCRC server, which cannot be
// had here. It works on the git working copy at the local path; the server URL is only shown.
package com.welvitro.scm.impl.clearcase;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.impl.common.GitStandInClientConfiguration;

import java.io.File;

public class CcrcClientConfiguration extends GitStandInClientConfiguration {

    public CcrcClientConfiguration(IScmSystem scmSystem, File root, IScmOptions options) {
        super(scmSystem, root, options);
    }

    /** Content of file at a version, as ClearCaseClientConfiguration.getVersionContent gives it. */
    public byte[] getVersionContent(File file, String version) throws ScmCommunicationException {
        return new ClearCaseClientConfiguration(scmSystem, root, options).getVersionContent(file, version);
    }

    @Override
    public String getDisplayableConfiguration() {
        return "ClearCase Remote Client, server " + options.getCcrcServerUrl() + " (stand-in over the git working copy "
                + root + ")";
    }
}
