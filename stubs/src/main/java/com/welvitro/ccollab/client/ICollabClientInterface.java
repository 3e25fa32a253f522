// Stand-in for the maker's client library: what the commands need from the program running them.
package com.welvitro.ccollab.client;

import com.welvitro.beans.IAskUser;

public interface ICollabClientInterface {

    /** Answers the SCM layer's questions while a command sets up an SCM client. */
    IAskUser getAskUser();
}
