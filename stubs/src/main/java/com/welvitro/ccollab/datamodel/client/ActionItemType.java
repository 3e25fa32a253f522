// Stand-in for the maker's client library: the kinds of action item the review server derives.
package com.welvitro.ccollab.datamodel.client;

public enum ActionItemType {
    /** The user's own review is still in Planning. */
    REVIEW_NEEDS_START,
    /** The user's own review is in Inspection. */
    REVIEW_IN_PROGRESS,
    /** Someone else's review is in Inspection. */
    REVIEW_NEEDS_INSPECTION,
    /** The user's own review is Completed and its changes are not committed yet. */
    REVIEW_NEEDS_COMMIT
}
