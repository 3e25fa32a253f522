// Stand-in for the maker's client library: names local files (their checkouts) to upload.
package com.welvitro.ccollab.client.commands.argrefs;

import com.welvitro.CollabClientException;
import com.welvitro.beans.IScmOptions;
import com.welvitro.scm.IScmLocalCheckout;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ILocalCheckoutsRef {

    /**
     * @param previouslyModifiedFiles files already uploaded to the review from this machine, which
     *        may since have been reverted
     */
    List<IScmLocalCheckout> getCheckouts(IScmOptions options, List<File> previouslyModifiedFiles, IProgressMonitor monitor)
            throws CollabClientException;
}
