/*
 * Base Eclipse job that adds material to a review in three steps: the subclass's processReview
 * supplies the target review, the SCM changes go up through the adapter's upload command, and then
 * each supporting file goes up as its own changelist through the engine's no-SCM path.
 * setCurrentUser must be called once before scheduling; that user runs every command. Once the job
 * has finished, getReview returns the review it worked on.
 */
package com.welvitro.collaborator.jobs;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.client.commands.argrefs.ReviewRefByObject;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.Scm;
import com.welvitro.ccollab.datamodel.User;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.resourcebundlers.Messages;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.ScmChangeset;
import com.welvitro.scm.ScmUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AddToReviewJob extends Job {
    private User currentUser;
    IScmChangeAdapter changes;
    List<File> supportingDocuments;
    private Review review;

    public AddToReviewJob(String name, IScmChangeAdapter changes, List<File> supportingDocuments) {
        super(name);

        // Marks the job as user-initiated in the Eclipse job sense, unlike the system refresh
        // jobs.
        setUser(true);

        this.changes = changes;
        this.supportingDocuments = supportingDocuments;
    }

    /**
     * The user can be set only once: a second call throws once a non-null user is stored, whatever
     * value is passed.
     */
    public void setCurrentUser(User currentUser) {
        if (this.currentUser != null) {
            throw new RuntimeException("Connection already set");
        }

        this.currentUser = currentUser;
    }

    protected User getCurrentUser() {
        return currentUser;
    }


    /**
     * Lets a job-manager query for Collaborator.JOB_FAMILY find these jobs; matching is by
     * identity.
     */
    public boolean belongsTo(Object family) {
        if (family == Collaborator.JOB_FAMILY) {
            return true;
        }
        return false;
    }

    /**
     * The monitor is split into 100 units: 5 for processReview, then 95 for changes if there are
     * no supporting files, or 75 for changes and 20 for files otherwise. A cancellation becomes
     * CANCEL_STATUS, and any other exception is wrapped in an error MultiStatus naming the job.
     * supportingDocuments must not be null.
     */
    protected IStatus run(final IProgressMonitor monitor) {
        try {
            monitor.beginTask(Messages.getString("ReviewJob.task.updateReview"), 100);
            // Stored in the field so that getReview can return it after the job ends, even if a
            // later step fails.
            review = processReview(new SubProgressMonitor(monitor, 5));

            final IProgressMonitor changesMonitor;
            IProgressMonitor supportingMonitor;
            // With no supporting files, their monitor is a NullProgressMonitor, so the empty loop
            // reports nowhere and the changes step gets the whole remaining 95 units.
            if (supportingDocuments.isEmpty()) {
                changesMonitor = new SubProgressMonitor(monitor, 95);
                supportingMonitor = new NullProgressMonitor();
            } else {
                changesMonitor = new SubProgressMonitor(monitor, 75);
                supportingMonitor = new SubProgressMonitor(monitor, 20);
            }

            processChanges(changesMonitor, review);
            // Calling done here uses up the sub-monitor's full share even if the upload command
            // reported less work.
            changesMonitor.done();

            processSupportingDocuments(supportingMonitor, review);
            supportingMonitor.done();

            return Status.OK_STATUS;
        } catch (OperationCanceledException e) {
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            return new MultiStatus(Collaborator.ID, 0,
                    new IStatus[]{new Status(IStatus.ERROR, Collaborator.ID, 0, "Could not finish Review Job", e)},
                    "An error occurred trying to " + getName(),
                    null);
        } finally {
            monitor.done();
        }
    }

    abstract Review processReview(IProgressMonitor progressMonitor) throws CollabClientException;

    /**
     * Takes the upload command from the adapter, points it at the review, and runs it with the
     * adapter's own SCM options.
     */
    private void processChanges(IProgressMonitor monitor, Review review) throws CollabClientException, IOException {
        final AbstractReviewCommand command = changes.getUploadCommand();
        command.setReview(new ReviewRefByObject(review));
        Collaborator.execute(command, currentUser, changes.getScmOptions(), monitor);
    }


    private void processSupportingDocuments(IProgressMonitor monitor, Review review)
            throws CollabClientException, IOException {
        // Each file gets 100 ticks: 20 for adding its local checkout and 80 for the upload. For
        // three files the task is 300 ticks, which are scaled into this monitor's share.
        monitor.beginTask(Messages.getString("ReviewJob.task.supportingDocuments"), supportingDocuments.size() * 100);

        for (File file : supportingDocuments) {
            ScmChangeset changeSet = new ScmChangeset();

            // Every file is treated as uncontrolled, goes into a changeset of its own, and becomes
            // a separate changelist attached to the review by the current user.
            IScmLocalCheckout checkout = ScmUtils.getUncontrolledFile(file);
            changeSet.addLocalCheckout(checkout, false, new SubProgressMonitor(monitor, 20));

            Scm scm = review.getEngine().scmNone();
            Changelist changeList = scm.uploadChangeset(changeSet, Messages.getString("ReviewJob.changeSet.supportingDocuments"), new SubProgressMonitor(monitor, 80));

            review.addChangelist(changeList, currentUser);
        }

        monitor.done();
    }

    /**
     * getResult stays null until the job has finished, so calling this earlier throws. Afterwards
     * the review may still be null if processReview failed.
     */
    public final Review getReview() {
        if (getResult() == null) {
            throw new RuntimeException("AddToReview job is not done");
        }

        return review;
    }
}
