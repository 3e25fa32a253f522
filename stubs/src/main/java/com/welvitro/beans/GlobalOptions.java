// Stand-in for the maker's client library: the global options bean (serialized by the launcher).
package com.welvitro.beans;

import java.io.Serializable;
import java.net.URL;

public class GlobalOptions implements ISettableGlobalOptions, Serializable {

    private static final long serialVersionUID = 1L;

    private URL url;
    private String user;
    private String password;
    private String serverProxyHost;
    private String serverProxyPort;
    private String browser;
    private Boolean forceNewBrowser;
    private String profile;

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getServerProxyHost() {
        return serverProxyHost;
    }

    public void setServerProxyHost(String serverProxyHost) {
        this.serverProxyHost = serverProxyHost;
    }

    public String getServerProxyPort() {
        return serverProxyPort;
    }

    public void setServerProxyPort(String serverProxyPort) {
        this.serverProxyPort = serverProxyPort;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public Boolean isForceNewBrowser() {
        return forceNewBrowser;
    }

    public void setForceNewBrowser(Boolean forceNewBrowser) {
        this.forceNewBrowser = forceNewBrowser;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    @Override
    public String toString() {
        return "GlobalOptions[url=" + url + ", user=" + user + "]";
    }
}
