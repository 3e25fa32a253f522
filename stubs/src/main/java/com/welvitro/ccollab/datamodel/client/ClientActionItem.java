// Stand-in for the maker's client library: an action item read from the review server.
package com.welvitro.ccollab.datamodel.client;

import java.util.Objects;

public class ClientActionItem implements IActionItem {
    private final ActionItemType type;
    private final int reviewId;
    private final String reviewText;
    private final String text;
    private final String relativeUrl;

    public ClientActionItem(ActionItemType type, int reviewId, String reviewText, String text, String relativeUrl) {
        this.type = type;
        this.reviewId = reviewId;
        this.reviewText = reviewText;
        this.text = text;
        this.relativeUrl = relativeUrl;
    }

    public ActionItemType getType() {
        return type;
    }

    public int getReviewId() {
        return reviewId;
    }

    public String getReviewText() {
        return reviewText;
    }

    public String getText() {
        return text;
    }

    public String getRelativeUrl() {
        return relativeUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ClientActionItem)) {
            return false;
        }
        ClientActionItem other = (ClientActionItem) obj;
        return type == other.type && reviewId == other.reviewId && Objects.equals(reviewText, other.reviewText)
                && Objects.equals(text, other.text) && Objects.equals(relativeUrl, other.relativeUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, reviewId, reviewText, text, relativeUrl);
    }

    @Override
    public String toString() {
        return text;
    }
}
