// Stand-in for the maker's client library: a review given as an object already read.
package com.welvitro.ccollab.client.commands.argrefs;

import com.welvitro.ccollab.datamodel.Engine;
import com.welvitro.ccollab.datamodel.Review;

public class ReviewRefByObject implements IReviewRef {
    private final Review review;

    public ReviewRefByObject(Review review) {
        this.review = review;
    }

    public Review getReview(Engine engine) {
        return review;
    }
}
