// Stand-in for the maker's client library: a command that works on one review.
package com.welvitro.ccollab.client.commands.admin.review;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.client.commands.Command;
import com.welvitro.ccollab.client.commands.argrefs.IReviewRef;
import com.welvitro.ccollab.datamodel.Review;

public abstract class AbstractReviewCommand extends Command {
    private IReviewRef reviewRef;

    public void setReview(IReviewRef reviewRef) {
        this.reviewRef = reviewRef;
    }

    @Override
    protected void validate() throws CollabClientException {
        if (reviewRef == null) {
            throw new CollabClientException("No review given");
        }
    }

    protected Review getReview() throws CollabClientException {
        return reviewRef.getReview(getEngine());
    }
}
