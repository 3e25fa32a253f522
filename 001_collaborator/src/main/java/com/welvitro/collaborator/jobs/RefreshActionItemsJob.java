/*
 * Singleton refresh job: each run fetches the logged-in user's action items, wraps each one
 * through a ClientFactory bound to that login, and publishes the finished list for readers. The
 * refresh interval comes from the preferences, in minutes.
 */
package com.welvitro.collaborator.jobs;

import com.welvitro.ccollab.datamodel.ActionItem;
import com.welvitro.ccollab.datamodel.User;
import com.welvitro.ccollab.datamodel.client.IActionItem;
import com.welvitro.ccollab.datamodel.client.ClientFactory;
import com.welvitro.collaborator.preferences.PrefsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RefreshActionItemsJob extends RefreshJob {
    public static final RefreshActionItemsJob INSTANCE = new RefreshActionItemsJob();

    /**
     * Empty until the first run. Each run assigns a new list, once it is filled, rather than
     * clearing the old one.
     */
    private volatile List<IActionItem> actionItems = Collections.emptyList();

    private RefreshActionItemsJob() {
        super("Refresh Action Items");
    }

    protected long getRefreshIntervalMillis() {
        // Minutes to milliseconds, with 60L making the product a long; a setting of 5 gives
        // 300000.
        return PrefsHelper.getPrefs().getActionRefresh() * 60L * 1000;
    }

    @Override
    protected IStatus doRun(User login, IProgressMonitor monitor) {
        ClientFactory clientFactory = new ClientFactory(login);

        // Builds a local list and assigns the volatile field only once it is full, so readers
        // never see a half-filled list.
        List<IActionItem> actionItems = new ArrayList<IActionItem>();

        for (ActionItem actionItem : login.getActionItems()) {
            actionItems.add(clientFactory.get(actionItem));
        }
        this.actionItems = actionItems;

        return Status.OK_STATUS;
    }

    public List<IActionItem> getActionItems() {
        return actionItems;
    }
}
