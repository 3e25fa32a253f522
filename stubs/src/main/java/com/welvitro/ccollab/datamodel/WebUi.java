// Stand-in for the maker's client library: links into the review server's web pages.
package com.welvitro.ccollab.datamodel;

public class WebUi {

    private WebUi() {
    }

    /** Relative to the server URL, e.g. "go?page=ReviewDisplay&reviewid=42". */
    public static String getReviewSummaryLink(int reviewId) {
        return "go?page=ReviewDisplay&reviewid=" + reviewId;
    }
}
