package com.welvitro.collaborator.ui.wizards;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmClientConfiguration;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Uploads the selected submitted changelists (commits, revisions), listed newest first.
 */
public class SubmittedChangelistsSelectionPage extends ListedChangelistsSelectionPage
{
    /**
     * How many of the newest submitted changelists are listed.
     */
    private static final int MAX_LISTED = 100;

    public SubmittedChangelistsSelectionPage(IScmClientConfiguration clientConfig, IScmOptions options)
    {
        super(clientConfig.getScmSystem().getSubmittedAtomicChangelistsText(), clientConfig, options);
    }

    @Override
    protected List<IScmChangelist> loadChangelists(IProgressMonitor monitor) throws ScmCommunicationException
    {
        return clientConfig.getSubmittedChangelists(MAX_LISTED, monitor);
    }
}
