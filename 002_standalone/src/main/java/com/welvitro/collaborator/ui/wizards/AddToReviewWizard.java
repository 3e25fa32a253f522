/*
 * The constructor creates the pages, and Finish calls createJob, schedules the job and closes the
 * wizard without waiting for it. createJob first asks the changes page for the selected changes.
 * Then, inside the dialog's progress area, it logs in and builds a new-review or existing-review
 * job, depending on whether the review page gave an id. Subclasses can override performFinish to
 * run the job differently, or addChangesPage to vary that page.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.User;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.jobs.AddToExistingReviewJob;
import com.welvitro.collaborator.jobs.AddToNewReviewJob;
import com.welvitro.collaborator.jobs.AddToReviewJob;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.ui.CollaboratorUI;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;

/**
 * Chooses a review (new or existing), the changes to upload and supporting documents, shows what
 * will be uploaded, then runs the upload as a job. Pages: review, changes, supporting documents,
 * confirmation.
 */
public class AddToReviewWizard extends Wizard
{
    public final ReviewSelectionPage reviewPage;
    protected IChangesSelectionPage changesPage;
    protected final SupportingDocumentsPage supportingDocumentsPage;
    protected final ConfirmationPage confirmationPage;

    private IJobChangeListener jobListener;

    public AddToReviewWizard(String title, IChangesSelectionPage changesPage)
    {
        setWindowTitle(title);
        // Needed so the getContainer().run call in createJob has a progress monitor to show.
        setNeedsProgressMonitor(true);
        this.changesPage = changesPage;
        reviewPage = new ReviewSelectionPage();
        supportingDocumentsPage = new SupportingDocumentsPage();
        confirmationPage = new ConfirmationPage();
    }

    @Override
    public void addPages()
    {
        addPage(reviewPage);
        // When changesPage is null it is not added, and the wizard has three pages.
        addChangesPage();
        addPage(supportingDocumentsPage);
        addPage(confirmationPage);
    }

    protected void addChangesPage()
    {
        if (changesPage != null)
        {
            addPage(changesPage);
        }
    }

    /**
     * The listener is attached to the job that Finish schedules.
     */
    public void setJobListener(IJobChangeListener jobListener)
    {
        // Only a job built by a later createJob gets this listener; a job already scheduled is not
        // affected.
        this.jobListener = jobListener;
    }

    @Override
    public boolean performFinish()
    {
        AddToReviewJob job = createJob();
        if (job == null)
        {
            return false;
        }

        // Returns as soon as the job is scheduled; the job's own outcome reaches callers only
        // through the listener.
        job.schedule();
        return true;
    }

    /**
     * Logs in and builds the job for the chosen review and changes, with its user and listener
     * set; null (after showing the error) when that fails.
     */
    protected AddToReviewJob createJob()
    {
        final IScmChangeAdapter changes;
        try
        {
            // Called on the UI thread, before the forked runnable below.
            changes = changesPage.getSelectedChangesAdapter();
        }
        catch (ScmCommunicationException e)
        {
            CollaboratorUI.openError(getShell(), "Could not get the selected changes: " + e.getMessage(), e, false, true);
            return null;
        }

        // Read here on the UI thread, because the runnable below runs in another thread.
        final Integer reviewId = reviewPage.getReviewId();
        final String reviewTitle = reviewPage.getReviewTitle();
        // A one-element array lets the anonymous runnable hand the job back, since the locals it
        // captures must be final.
        final AddToReviewJob[] job = new AddToReviewJob[1];
        try
        {
            // Forked and not cancelable: the login cannot be cancelled from the dialog.
            getContainer().run(true, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException
                {
                    monitor.beginTask("Logging in", IProgressMonitor.UNKNOWN);
                    try
                    {
                        User user = Collaborator.login();
                        // A null id means a new review with the entered title; otherwise the
                        // review with that id is fetched through the logged-in user's engine.
                        if (reviewId == null)
                        {
                            job[0] = new AddToNewReviewJob(reviewTitle, changes, supportingDocumentsPage.getFiles());
                        }
                        else
                        {
                            Review review = user.getEngine().getReview(reviewId.intValue());
                            job[0] = new AddToExistingReviewJob(review, changes, supportingDocumentsPage.getFiles());
                        }
                        job[0].setCurrentUser(user);
                    }
                    catch (CollabClientException e)
                    {
                        // Wrapped so it crosses the run boundary; it is unwrapped in the catch
                        // below.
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
            Throwable error = e.getTargetException();
            // The fourth argument is whether Collaborator classes the failure as a configuration
            // error.
            CollaboratorUI.openError(getShell(), "Could not reach the review: " + error.getMessage(), error, Collaborator.isConfigError(error), true);
            return null;
        }
        catch (InterruptedException e)
        {
            return null;
        }

        if (jobListener != null)
        {
            // The listener is attached before the caller schedules the job, so no job event is
            // missed.
            job[0].addJobChangeListener(jobListener);
        }
        return job[0];
    }
}
