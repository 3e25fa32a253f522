// Stand-in for the maker's SCM library: the set of file checkouts that one upload sends.
package com.welvitro.scm;

import com.welvitro.scm.impl.common.ScmRevertedLocalCheckout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class ScmChangeset {

    private final List<IScmLocalCheckout> checkouts = new ArrayList<IScmLocalCheckout>();

    /**
     * Adds a checkout. With onlyIfModified, an unchanged checkout is left out (a reverted one is
     * always kept). Returns whether it was added.
     */
    public boolean addLocalCheckout(IScmLocalCheckout checkout, boolean onlyIfModified, IProgressMonitor monitor) {
        if (onlyIfModified && checkout.getChangeType() == IScmLocalCheckout.ChangeType.UNCHANGED
                && !(checkout instanceof ScmRevertedLocalCheckout)) {
            return false;
        }
        checkouts.add(checkout);
        return true;
    }

    public List<IScmLocalCheckout> getLocalCheckouts() {
        return Collections.unmodifiableList(checkouts);
    }
}
