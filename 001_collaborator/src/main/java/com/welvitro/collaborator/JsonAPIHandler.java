package com.welvitro.collaborator;

import com.welvitro.ccollab.datamodel.client.ActionItemType;

/**
 * Rules about the action items that the review server's JSON API returns.
 */
public class JsonAPIHandler {
    private JsonAPIHandler() {
    }

    /**
     * True for items that wait on the user: a review to start, to inspect or to commit. An own
     * review in progress waits on the other participants.
     */
    public static boolean isUserActionRequired(ActionItemType type) {
        return type == ActionItemType.REVIEW_NEEDS_START
                || type == ActionItemType.REVIEW_NEEDS_INSPECTION
                || type == ActionItemType.REVIEW_NEEDS_COMMIT;
    }
}
