/*
 * Reacts when an add-to-review job finishes. An error result opens an error dialog; otherwise any
 * warning is shown, and the created review's summary page is opened in a browser. The
 * add-to-review button adapter attaches it as the wizard's job listener, which is why the job is
 * cast to AddToReviewJob.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.ccollab.datamodel.WebUi;
import com.welvitro.collaborator.jobs.AddToReviewJob;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.standalone.CollabGuiWindow;
import com.welvitro.collaborator.ui.standalone.StandaloneUI;
import com.welvitro.util.PathUtils;
import com.welvitro.util.commons.ArrayUtils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class AddToReviewJobHandler extends JobChangeAdapter
{
    @Override
    public void done(IJobChangeEvent event)
    {
        // Handle repeated children of a single multistatus
        IStatus result = event.getResult();

        // A multistatus with exactly one child is unwrapped, so the dialogs show that child's
        // message and exception. With zero or several children, the wrapper itself is used.
        if (result.isMultiStatus() && ArrayUtils.getLength(result.getChildren()) == 1)
            result = result.getChildren()[0];

        if (result.getSeverity() == IStatus.ERROR)
        {
            CollaboratorUI.openError(CollabGuiWindow.INSTANCE.getShell(), result.getMessage(), result.getException(), false, true);
        }
        else
        {
            // Only reached for non-error results, so the review is expected to exist here.
            AddToReviewJob job = (AddToReviewJob)event.getJob();
            int reviewId = job.getReview().getId();

            // A non-OK, non-error status means the review was created with problems: the warning
            // is shown first, and the browser still opens afterwards.
            if (!result.isOK())
            {
                // Means we successfully created the review, but there were some errors.
                CollaboratorUI.openWarning(CollabGuiWindow.INSTANCE.getShell(), result.getMessage());
            }

            // Joins the server URL from preferences with the review's summary link, using '/' as
            // the separator.
            String reviewUrl = PathUtils.joinPaths(PrefsHelper.getPrefs().getUrl(), WebUi.getReviewSummaryLink(reviewId).toString(), '/');

            StandaloneUI.openBrowser(reviewUrl, CollabGuiWindow.INSTANCE.getShell());
        }
    }
}
