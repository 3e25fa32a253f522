// Stand-in for the maker's client library: the server cannot be reached or is misconfigured.
package com.welvitro.ccollab.client;

import com.welvitro.CollabClientException;

public class CollabClientServerConnectivityException extends CollabClientException {

    private static final long serialVersionUID = 1L;

    public CollabClientServerConnectivityException(String message, Throwable cause) {
        super(message, cause);
    }
}
