// Stand-in for the maker's client library: one action item as the review server derives it.
package com.welvitro.ccollab.datamodel;

import com.google.gson.JsonObject;

public class ActionItem {
    private final JsonObject data;

    ActionItem(JsonObject data) {
        this.data = data;
    }

    /** The server's name of its kind, e.g. "REVIEW_NEEDS_COMMIT". */
    public String getType() {
        return data.get("type").getAsString();
    }

    public int getReviewId() {
        return data.get("reviewId").getAsInt();
    }

    public String getReviewTitle() {
        return data.get("reviewTitle").getAsString();
    }

    public String getText() {
        return data.get("text").getAsString();
    }

    /** The page to open, relative to the server URL. */
    public String getRelativeUrl() {
        return data.get("url").getAsString();
    }
}
