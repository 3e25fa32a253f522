// Stand-in for the maker's client library: creates a review on the server.
package com.welvitro.ccollab.client.commands.admin.review;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.client.commands.Command;
import com.welvitro.ccollab.datamodel.Review;

import org.eclipse.core.runtime.IProgressMonitor;

public class CommandReviewCreate extends Command {
    private String title;
    private Review createdReview;

    /** Without a title the server's default title is used. */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void execute(IProgressMonitor monitor) throws CollabClientException {
        monitor.beginTask("Creating review", 1);
        createdReview = getEngine().createReview(title);
        monitor.done();
    }

    /** Null until the command has run. */
    public Review getCreatedReview() {
        return createdReview;
    }
}
