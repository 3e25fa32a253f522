// Stand-in for the maker's command-line library: failure talking to an SCM (running its tool).
package com.welvitro.cmdline;

import com.welvitro.CollabClientException;

public class ScmCommunicationException extends CollabClientException {

    private static final long serialVersionUID = 1L;

    public ScmCommunicationException(String message) {
        super(message);
    }

    public ScmCommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
