// Stand-in for the maker's SCM library: the "none" system, for files under no SCM.
package com.welvitro.scm.impl.none;

import com.welvitro.beans.IScmOptions;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.common.AbstractScmSystem;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public class NoneSystem extends AbstractScmSystem {

    public static final NoneSystem INSTANCE = new NoneSystem();

    private NoneSystem() {
        super("None", "none", null, null);
    }

    /** Never detected: it is what is left when no other system controls a folder. */
    public boolean isControlled(File directory) {
        return false;
    }

    public IScmClientConfiguration getClientConfiguration(File directory, IScmOptions options, IProgressMonitor monitor) {
        return new NoneClientConfiguration(directory, options);
    }
}
