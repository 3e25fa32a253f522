// Stand-in for the maker's SCM library: the SCM is not enabled in the current edition.
package com.welvitro.scm;

import com.welvitro.CollabClientException;

public class ScmNotSupportedException extends CollabClientException {

    public ScmNotSupportedException(String message) {
        super(message);
    }
}
