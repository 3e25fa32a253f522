// Stand-in for the maker's client library: a review on the review server, as last read from it.
package com.welvitro.ccollab.datamodel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvitro.CollabClientException;

import java.util.ArrayList;
import java.util.List;

public class Review {
    private final Engine engine;
    private JsonObject data;

    Review(Engine engine, JsonObject data) {
        this.engine = engine;
        this.data = data;
    }

    public int getId() {
        return data.get("id").getAsInt();
    }

    public String getTitle() {
        return data.get("title").getAsString();
    }

    public ReviewPhase getPhase() {
        return ReviewPhase.fromName(data.get("phase").getAsString());
    }

    public boolean isCommitted() {
        return data.get("committed").getAsBoolean();
    }

    public Engine getEngine() {
        return engine;
    }

    public List<Changelist> getChangelists() {
        List<Changelist> changelists = new ArrayList<Changelist>();
        for (JsonElement changelist : data.getAsJsonArray("changelists")) {
            changelists.add(new Changelist(changelist.getAsJsonObject()));
        }
        return changelists;
    }

    /** Attaches an uploaded changelist to this review. */
    public void addChangelist(Changelist changelist, User user) throws CollabClientException {
        JsonObject request = new JsonObject();
        request.addProperty("reviewId", getId());
        request.addProperty("changelistId", changelist.getId());
        data = user.getEngine().call("review/addchangelist", request);
    }

    /** Marks a completed review's changes as committed. */
    public void markCommitted() throws CollabClientException {
        data = engine.call("review/commit", idRequest());
    }

    /** Moves the review to its next phase, as the review page's button does. */
    public void advancePhase() throws CollabClientException {
        data = engine.call("review/advance", idRequest());
    }

    private JsonObject idRequest() {
        JsonObject request = new JsonObject();
        request.addProperty("id", getId());
        return request;
    }

    @Override
    public String toString() {
        return "Review #" + getId() + ": " + getTitle();
    }
}
