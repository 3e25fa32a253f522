// Stand-in for the maker's client library: turns the data model's action items into client ones.
package com.welvitro.ccollab.datamodel.client;

import com.welvitro.ccollab.datamodel.ActionItem;
import com.welvitro.ccollab.datamodel.User;

public class ClientFactory {
    /** The user whose items these are. */
    private final User user;

    public ClientFactory(User user) {
        this.user = user;
    }

    public ClientActionItem get(ActionItem item) {
        return new ClientActionItem(ActionItemType.valueOf(item.getType()), item.getReviewId(), item.getReviewTitle(),
                item.getText(), item.getRelativeUrl());
    }
}
