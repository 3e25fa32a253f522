/*
 * Picks the default Subversion URL that the diff builders show in their forms when no saved value
 * exists.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.scm.impl.subversion.SubversionClientConfiguration;

import org.apache.commons.lang.StringUtils;

public final class SubversionDiffHelper {
    private final ScmConfig _scmConfig;
    private final SubversionClientConfiguration _clientConfig;

    public SubversionDiffHelper(ScmConfig scmConfig, SubversionClientConfiguration clientConfig) {
        _scmConfig = scmConfig;
        _clientConfig = clientConfig;
    }

    /**
     * Uses the configured repository URL; if that is null or empty, it falls back to the client
     * configuration's highest accessible URL.
     */
    public String getDefaultSvnUrl() {
        return StringUtils.defaultIfEmpty(_scmConfig.getOptions().getSvnRepoUrl(), 
                _clientConfig.getHighestAccessibleUrl());
    }
}
