// Stand-in for the maker's client library: the client interface when no program registered one;
// nobody is asked anything.
package com.welvitro.ccollab.client;

import com.welvitro.beans.IAskUser;

public class NullClient implements ICollabClientInterface {

    public IAskUser getAskUser() {
        return new IAskUser() {
        };
    }
}
