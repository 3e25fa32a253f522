// Stand-in for the maker's client library: the global options with setters.
package com.welvitro.beans;

import java.net.URL;

public interface ISettableGlobalOptions extends IGlobalOptions {

    void setUrl(URL url);

    void setUser(String user);

    void setPassword(String password);

    void setServerProxyHost(String host);

    void setServerProxyPort(String port);
}
