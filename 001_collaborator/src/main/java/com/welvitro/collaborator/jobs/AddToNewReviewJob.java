/*
 * Creates a new review on the server as the first step of the base job, and hands the created
 * review on so the changes and supporting files are uploaded into it.
 */
package com.welvitro.collaborator.jobs;

import com.welvitro.CollabClientException;
import com.welvitro.beans.ScmOptions;
import com.welvitro.ccollab.client.commands.admin.review.CommandReviewCreate;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.scm.IScmChangeAdapter;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class AddToNewReviewJob extends AddToReviewJob {
    private String reviewTitle;

    public AddToNewReviewJob(String reviewTitle, IScmChangeAdapter changes,
            List<File> supportingDocuments) {
        super("Create new Review '" + reviewTitle + "'", changes, supportingDocuments);
        this.reviewTitle = reviewTitle;
    }

    @Override
    Review processReview(IProgressMonitor monitor) throws CollabClientException {
        CommandReviewCreate command = new CommandReviewCreate();

        // A blank or null title leaves the command's title unset.
        if (StringUtils.isNotBlank(reviewTitle)) {
            command.setTitle(reviewTitle);
        }

        // Needs setCurrentUser to have been called before the job runs; a null user fails here,
        // and run turns the failure into an error status. The create call gets fresh, empty SCM
        // options.
        command.validateAndExecute(
                getCurrentUser().getEngine(), getCurrentUser(), Collaborator.getClientInterface(), Collaborator.getOptions(), new ScmOptions(), monitor);
        return command.getCreatedReview();
    }
}
