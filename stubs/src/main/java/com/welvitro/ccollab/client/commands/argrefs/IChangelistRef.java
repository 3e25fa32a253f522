// Stand-in for the maker's client library: names an SCM changelist to upload.
package com.welvitro.ccollab.client.commands.argrefs;

import com.welvitro.CollabClientException;
import com.welvitro.scm.IScmChangelist;

public interface IChangelistRef {

    IScmChangelist getChangelist() throws CollabClientException;
}
