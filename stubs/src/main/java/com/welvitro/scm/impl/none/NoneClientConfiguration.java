// Stand-in for the maker's SCM library: files under no SCM; nothing is modified, every file is
// uploaded as it is.
package com.welvitro.scm.impl.none;

import com.welvitro.beans.IScmOptions;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.impl.common.AbstractClientConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class NoneClientConfiguration extends AbstractClientConfiguration {

    public NoneClientConfiguration(File directory, IScmOptions options) {
        super(NoneSystem.INSTANCE, directory, options);
    }

    public String getDisplayableConfiguration() {
        return "No SCM" + (root == null ? "" : ": uncontrolled files in " + root);
    }

    public void logStatus(IProgressMonitor monitor) {
        log.info("No SCM for " + root);
    }

    public List<IScmLocalCheckout> getModifiedFiles(File path, IProgressMonitor monitor) {
        return new ArrayList<IScmLocalCheckout>();
    }

    public IScmLocalCheckout getLocalCheckout(File file, IProgressMonitor monitor) {
        return file.isFile() ? new NoneLocalCheckout(file) : null;
    }
}
