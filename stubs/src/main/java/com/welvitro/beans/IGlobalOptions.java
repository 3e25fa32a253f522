// Stand-in for the maker's client library: the global (server connection) options, read-only view.
package com.welvitro.beans;

import java.net.URL;

public interface IGlobalOptions {

    URL getUrl();

    String getUser();

    String getPassword();

    String getServerProxyHost();

    String getServerProxyPort();

    String getBrowser();

    /** Null when the option is not set. */
    Boolean isForceNewBrowser();

    /** "ask" makes the command-line wizards ask for an SCM configuration. */
    String getProfile();
}
