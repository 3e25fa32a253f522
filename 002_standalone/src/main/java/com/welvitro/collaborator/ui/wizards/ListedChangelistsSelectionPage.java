/*
 * Base for the changelist pages that fill their viewer from the SCM when first shown. Subclasses
 * supply only loadChangelists. The viewer starts out with an empty list. On the first showing, the
 * load is queued with asyncExec. It runs loadChangelists in a forked, cancelable container run,
 * collects the result into a local list, and sets it as the viewer's input on the UI thread.
 * Failures are shown as the page's error message and logged. A cancellation is shown as an error
 * message, and an empty result is shown as an information message.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmClientConfiguration;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * A changelists page that lists, when first shown, the changelists the SCM client configuration
 * gives.
 */
abstract class ListedChangelistsSelectionPage extends AtomicChangesSelectionPage
{
    /**
     * Handed to subclasses for their loadChangelists.
     */
    protected final IScmClientConfiguration clientConfig;
    /**
     * Makes sure the changelists load only once, however often the page is shown.
     */
    private boolean loadStarted;

    ListedChangelistsSelectionPage(String title, IScmClientConfiguration clientConfig, IScmOptions options)
    {
        super(title, options);
        this.clientConfig = clientConfig;
    }

    /**
     * Runs in the container's worker thread with its progress monitor, so it must not touch
     * widgets.
     */
    protected abstract List<IScmChangelist> loadChangelists(IProgressMonitor monitor) throws ScmCommunicationException;

    @Override
    protected StructuredViewer createViewer(Composite parent)
    {
        AtomicChangesViewer changesViewer = new AtomicChangesViewer(parent, SWT.BORDER);
        changesViewer.setContentProvider(new ArrayContentProvider());
        // An empty input, so the viewer shows an empty list until the load ends.
        changesViewer.setInput(new ArrayList<IScmChangelist>());
        return changesViewer;
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible && !loadStarted)
        {
            loadStarted = true;
            // After the page is shown, so the progress shows in the dialog.
            getShell().getDisplay().asyncExec(new Runnable()
            {
                public void run()
                {
                    // The page may be gone by the time the queued runnable runs.
                    if (!viewer.getControl().isDisposed())
                    {
                        load();
                    }
                }
            });
        }
    }

    private void load()
    {
        final List<IScmChangelist> changelists = new ArrayList<IScmChangelist>();
        try
        {
            // Forked and cancelable. run returns only when the work has ended, so changelists is
            // complete when it is read below.
            getContainer().run(true, true, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException
                {
                    monitor.beginTask("Loading " + getTitle(), IProgressMonitor.UNKNOWN);
                    try
                    {
                        // Filled from the worker thread, but read only on the UI thread after run
                        // has returned.
                        changelists.addAll(loadChangelists(monitor));
                    }
                    catch (ScmCommunicationException e)
                    {
                        throw new InvocationTargetException(e);
                    }
                    finally
                    {
                        monitor.done();
                    }
                }
            });
        }
        catch (InvocationTargetException e)
        {
            // The message includes the page title and the cause's message; the full exception is
            // also logged.
            setErrorMessage("Could not load the " + getTitle() + ": " + e.getTargetException().getMessage());
            CollaboratorUI.log("Could not load the " + getTitle(), e.getTargetException());
            return;
        }
        catch (InterruptedException e)
        {
            setErrorMessage("Loading the " + getTitle() + " was cancelled");
            return;
        }

        // Checked again because the dialog may have closed while the changelists were loading.
        if (viewer.getControl().isDisposed())
        {
            return;
        }
        viewer.setInput(changelists);
        if (changelists.isEmpty())
        {
            // Shown as information, not as an error, so an empty list does not block the page.
            setMessage("No " + getTitle() + " found", INFORMATION);
        }
    }
}
