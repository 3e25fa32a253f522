package com.welvitro.collaborator.standalone;

import com.welvitro.beans.IAskUser;
import com.welvitro.beans.IScmOptions;
import com.welvitro.beans.ISettableScmOptions;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.ScmUtils;

import java.io.Serializable;
import java.util.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * One saved SCM configuration: the SCM options of a local working copy. Its id stays the same
 * when the options are edited, so its dialog settings stay with it.
 */
public class ScmConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String id = UUID.randomUUID().toString();
    private ISettableScmOptions options;

    public ScmConfig(ISettableScmOptions options) {
        this.options = options;
    }

    public IScmOptions getOptions() {
        return options;
    }

    public void setOptions(ISettableScmOptions options) {
        this.options = options;
    }

    String getId() {
        return id;
    }

    /**
     * The client configuration of the SCM the options name, or else of the SCM found to control the
     * local path. This may run the SCM's command-line client.
     */
    public IScmClientConfiguration getClientConfig(IAskUser askUser, IProgressMonitor monitor) throws ScmConfigurationException {
        return ScmUtils.requireScm(options.getCurrentDirectory(), options, askUser, monitor, ScmUtils.SCMS);
    }

    public IScmSystem getScmSystem(IAskUser askUser, IProgressMonitor monitor) throws ScmConfigurationException {
        return getClientConfig(askUser, monitor).getScmSystem();
    }

    @Override
    public String toString() {
        return "ScmConfig[scm=" + options.getScm() + ", path=" + options.getCurrentDirectory() + "]";
    }
}
