package com.welvitro.collaborator.ui.standalone.wizards;

import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.jobs.AddToReviewJob;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.standalone.StandaloneUI;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * The add-to-review wizard of the standalone applications, where the wizard is the whole program:
 * Finish runs the upload job inside the dialog, with its progress, and the dialog stays open until
 * it is done. On success the review opens in the browser; on failure the error is shown and the
 * wizard stays open.
 */
public class StandaloneAddToReviewWizard extends AddToReviewWizard
{
    public StandaloneAddToReviewWizard(String titlePrefix, IChangesSelectionPage changesPage)
    {
        super(titlePrefix, changesPage);
    }

    @Override
    public boolean performFinish()
    {
        final AddToReviewJob job = createJob();
        if (job == null)
        {
            return false;
        }

        try
        {
            getContainer().run(true, true, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InterruptedException
                {
                    monitor.beginTask(job.getName(), IProgressMonitor.UNKNOWN);
                    job.schedule();
                    while (!job.join(200, null))
                    {
                        if (monitor.isCanceled())
                        {
                            job.cancel();
                        }
                    }
                    monitor.done();
                }
            });
        }
        catch (InvocationTargetException e)
        {
            CollaboratorUI.openError(getShell(), "Error running '" + job.getName() + "'", e.getTargetException(), false, true);
            return false;
        }
        catch (InterruptedException e)
        {
            return false;
        }

        IStatus result = job.getResult();
        // A failure comes as a MultiStatus with one child that holds the message and exception.
        if (result.isMultiStatus() && result.getChildren().length == 1)
        {
            result = result.getChildren()[0];
        }
        if (result.getSeverity() == IStatus.CANCEL)
        {
            return false;
        }
        if (result.getSeverity() == IStatus.ERROR)
        {
            CollaboratorUI.openError(getShell(), result.getMessage(), result.getException(), Collaborator.isConfigError(result.getException()), true);
            return false;
        }
        if (!result.isOK())
        {
            CollaboratorUI.openWarning(getShell(), result.getMessage());
        }

        StandaloneUI.openBrowser(Collaborator.getReviewURL(job.getReview()), getShell());
        return true;
    }
}
