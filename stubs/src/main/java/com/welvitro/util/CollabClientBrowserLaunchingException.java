// Stand-in for the maker's utility library: the web browser could not be started.
package com.welvitro.util;

import com.welvitro.CollabClientException;

public class CollabClientBrowserLaunchingException extends CollabClientException {

    private static final long serialVersionUID = 1L;

    public CollabClientBrowserLaunchingException(String message, Throwable cause) {
        super(message, cause);
    }
}
