// Stand-in for the maker's client library: a user logged in to the review server.
package com.welvitro.ccollab.datamodel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvitro.CollabClientException;

import java.util.ArrayList;
import java.util.List;

public class User {
    private final Engine engine;
    private final String login;

    User(Engine engine, String login) {
        this.engine = engine;
        this.login = login;
    }

    public Engine getEngine() {
        return engine;
    }

    /** Asks the server for this user's current action items. */
    public List<ActionItem> getActionItems() throws CollabClientException {
        List<ActionItem> items = new ArrayList<ActionItem>();
        for (JsonElement item : engine.call("actionitems", new JsonObject()).getAsJsonArray("items")) {
            items.add(new ActionItem(item.getAsJsonObject()));
        }
        return items;
    }

    @Override
    public String toString() {
        return login;
    }
}
