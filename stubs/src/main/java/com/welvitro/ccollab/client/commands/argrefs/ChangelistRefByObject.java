// Stand-in for the maker's client library: an SCM changelist given as an object already read.
package com.welvitro.ccollab.client.commands.argrefs;

import com.welvitro.scm.IScmChangelist;

public class ChangelistRefByObject implements IChangelistRef {
    private final IScmChangelist changelist;

    public ChangelistRefByObject(IScmChangelist changelist) {
        this.changelist = changelist;
    }

    public IScmChangelist getChangelist() {
        return changelist;
    }
}
