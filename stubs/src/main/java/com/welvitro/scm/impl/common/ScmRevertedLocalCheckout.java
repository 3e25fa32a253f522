// Stand-in for the maker's SCM library: a file that was uploaded as modified and is now back to
// its base version; it is uploaded anyway so the review sees the change undone.
package com.welvitro.scm.impl.common;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmSystem;

import java.io.File;

public class ScmRevertedLocalCheckout implements IScmLocalCheckout {

    private final IScmLocalCheckout wrapped;

    public ScmRevertedLocalCheckout(IScmLocalCheckout wrapped) {
        this.wrapped = wrapped;
    }

    public IScmSystem getScmSystem() {
        return wrapped.getScmSystem();
    }

    public File getLocalPath() {
        return wrapped.getLocalPath();
    }

    public String getRelativePath() {
        return wrapped.getRelativePath();
    }

    public String getScmVersion() {
        return wrapped.getScmVersion();
    }

    public ChangeType getChangeType() {
        return wrapped.getChangeType();
    }

    public byte[] getBaseContent() throws ScmCommunicationException {
        return wrapped.getBaseContent();
    }

    public byte[] getLocalContent() throws ScmCommunicationException {
        return wrapped.getLocalContent();
    }

    @Override
    public String toString() {
        return "reverted " + wrapped;
    }
}
