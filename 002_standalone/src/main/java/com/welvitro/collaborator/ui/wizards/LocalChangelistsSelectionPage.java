/*
 * Lists the SCM's pending local changelists by handing the load step of its base page to the
 * client configuration. The page title is the SCM system's text for local atomic changelists, so
 * the same text also appears in the base page's loading, error and "No ... found" messages.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmClientConfiguration;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Uploads the selected changelists that are not submitted yet (pending changelists, activities).
 */
public class LocalChangelistsSelectionPage extends ListedChangelistsSelectionPage
{
    public LocalChangelistsSelectionPage(IScmClientConfiguration clientConfig, IScmOptions options)
    {
        super(clientConfig.getScmSystem().getLocalAtomicChangelistsText(), clientConfig, options);
    }

    @Override
    protected List<IScmChangelist> loadChangelists(IProgressMonitor monitor) throws ScmCommunicationException
    {
        // Called in the base page's worker thread, with its progress monitor.
        return clientConfig.getLocalChangelists(monitor);
    }
}
