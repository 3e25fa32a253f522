// Stand-in for the maker's client library: the base exception of the client (unchecked, as ActionItemsDialog needs).
package com.welvitro;

public class CollabClientException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CollabClientException(String message) {
        super(message);
    }

    public CollabClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
