// Stand-in for the maker's SCM library: what every SCM system has (name, token, changelist support).
package com.welvitro.scm.impl.common;

import com.welvitro.scm.IScmSystem;

public abstract class AbstractScmSystem implements IScmSystem {

    private final String name;
    private final String token;
    private final String localChangelistsText;
    private final String submittedChangelistsText;

    /** A null text means the SCM has no such changelists. */
    protected AbstractScmSystem(String name, String token, String localChangelistsText, String submittedChangelistsText) {
        this.name = name;
        this.token = token;
        this.localChangelistsText = localChangelistsText;
        this.submittedChangelistsText = submittedChangelistsText;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    public boolean supportsLocalAtomicChangelists() {
        return localChangelistsText != null;
    }

    public boolean supportsSubmittedAtomicChangelists() {
        return submittedChangelistsText != null;
    }

    public String getLocalAtomicChangelistsText() {
        return localChangelistsText;
    }

    public String getSubmittedAtomicChangelistsText() {
        return submittedChangelistsText;
    }

    @Override
    public String toString() {
        return name;
    }
}
