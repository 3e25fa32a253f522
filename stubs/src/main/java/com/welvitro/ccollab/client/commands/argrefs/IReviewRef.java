// Stand-in for the maker's client library: names the review a command works on.
package com.welvitro.ccollab.client.commands.argrefs;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.datamodel.Engine;
import com.welvitro.ccollab.datamodel.Review;

public interface IReviewRef {

    Review getReview(Engine engine) throws CollabClientException;
}
