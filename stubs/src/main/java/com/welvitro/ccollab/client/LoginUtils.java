// Stand-in for the maker's client library: logs in to the review server named by the options.
package com.welvitro.ccollab.client;

import com.welvitro.CollabClientException;
import com.welvitro.beans.IGlobalOptions;
import com.welvitro.ccollab.datamodel.Engine;
import com.welvitro.ccollab.datamodel.User;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.apache.commons.lang.StringUtils;

public class LoginUtils {

    private LoginUtils() {
    }

    /**
     * Uses the options' URL, user, password and HTTP proxy. No URL, a URL that is not http(s), a
     * bad proxy port or a server that is not there give a CollabClientServerConnectivityException;
     * a wrong user or password a CollabClientException.
     */
    public static User login(IGlobalOptions options, ICollabClientInterface clientInterface) throws CollabClientException {
        if (options.getUrl() == null) {
            throw new CollabClientServerConnectivityException("No server URL is configured", null);
        }
        String protocol = options.getUrl().getProtocol();
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            throw new CollabClientServerConnectivityException("The server URL " + options.getUrl() + " is not an http or https URL", null);
        }
        Proxy proxy = Proxy.NO_PROXY;
        if (StringUtils.isNotBlank(options.getServerProxyHost())) {
            int port;
            try {
                port = StringUtils.isBlank(options.getServerProxyPort()) ? 80 : Integer.parseInt(options.getServerProxyPort().trim());
            } catch (NumberFormatException e) {
                throw new CollabClientServerConnectivityException("The proxy port " + options.getServerProxyPort() + " is not a number", e);
            }
            proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(options.getServerProxyHost().trim(), port));
        }
        return new Engine(options.getUrl(), proxy).login(options.getUser(), options.getPassword());
    }
}
