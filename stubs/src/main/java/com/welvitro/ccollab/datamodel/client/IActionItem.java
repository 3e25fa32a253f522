// Stand-in for the maker's client library: an action item as the client windows show it. Equal
// when type, review, text and URL are equal.
package com.welvitro.ccollab.datamodel.client;

public interface IActionItem {

    ActionItemType getType();

    int getReviewId();

    /** The review's title. */
    String getReviewText();

    /** What the item says, e.g. "Review #3 "Fix" needs to be started". */
    String getText();

    /** The page to open, relative to the server URL; may be null. */
    String getRelativeUrl();
}
