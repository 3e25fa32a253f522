/*
 * Adds changes and supporting files to a review that already exists: processReview simply hands
 * back the review given at construction, so no server call happens before the base job's uploads.
 */
package com.welvitro.collaborator.jobs;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.collaborator.scm.IScmChangeAdapter;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class AddToExistingReviewJob extends AddToReviewJob {
    Review review;

    public AddToExistingReviewJob(Review review, IScmChangeAdapter reviewDocuments,
            List supportingDocuments) {
        super("Add changes to Review: " + review.getTitle(), reviewDocuments, supportingDocuments);
        this.review = review;
    }

    @Override
    Review processReview(IProgressMonitor progressMonitor) throws CollabClientException {
        return review;
    }
}
