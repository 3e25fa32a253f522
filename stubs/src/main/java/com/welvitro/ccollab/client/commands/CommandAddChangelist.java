// Stand-in for the maker's client library: uploads SCM changelists to a review, one server
// changelist each.
package com.welvitro.ccollab.client.commands;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.client.commands.argrefs.IChangelistRef;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.scm.IScmChangelist;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CommandAddChangelist extends AbstractReviewCommand {
    private IChangelistRef[] changelists = new IChangelistRef[0];

    public void setChangelists(IChangelistRef[] changelists) {
        this.changelists = changelists;
    }

    @Override
    protected void execute(IProgressMonitor monitor) throws CollabClientException {
        SubMonitor progress = SubMonitor.convert(monitor, "Adding changelists", changelists.length);
        Review review = getReview();
        for (IChangelistRef ref : changelists) {
            IScmChangelist scmChangelist = ref.getChangelist();
            Changelist changelist = getEngine().scm(scmChangelist.getScmSystem().getToken()).uploadChangelist(scmChangelist, progress.split(1));
            review.addChangelist(changelist, getUser());
        }
        progress.done();
    }
}
