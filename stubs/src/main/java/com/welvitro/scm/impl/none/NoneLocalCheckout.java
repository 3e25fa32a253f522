// Stand-in for the maker's SCM library: a file under no SCM, uploaded as a new file.
package com.welvitro.scm.impl.none;

import com.welvitro.scm.impl.common.ScmFileCheckout;

import java.io.File;

public class NoneLocalCheckout extends ScmFileCheckout {

    public NoneLocalCheckout(File file) {
        super(NoneSystem.INSTANCE, file.getAbsoluteFile(), file.getName(), null, ChangeType.ADDED, null);
    }
}
