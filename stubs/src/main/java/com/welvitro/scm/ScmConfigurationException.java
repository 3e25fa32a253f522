// Stand-in for the maker's SCM library: an SCM configuration cannot be set up.
package com.welvitro.scm;

import com.welvitro.CollabClientException;

public class ScmConfigurationException extends CollabClientException {

    public ScmConfigurationException(String message) {
        super(message);
    }

    public ScmConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
