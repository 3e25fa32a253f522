// Stand-in for the maker's client library: uploads local files (modified or not) to a review as
// one changelist.
package com.welvitro.ccollab.client.commands;

import com.welvitro.CollabClientException;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.client.commands.argrefs.ILocalCheckoutsRef;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmChangeset;
import com.welvitro.scm.impl.accurev.AccuRevSystem;
import com.welvitro.scm.impl.clearcase.ClearCaseSystem;
import com.welvitro.scm.impl.concurrentvs.CvsSystem;
import com.welvitro.scm.impl.git.GitSystem;
import com.welvitro.scm.impl.mercurial.MercurialSystem;
import com.welvitro.scm.impl.perforce.PerforceSystem;
import com.welvitro.scm.impl.starteam.StarTeamSystem;
import com.welvitro.scm.impl.subversion.SubversionSystem;
import com.welvitro.scm.impl.tfs.TfsSystem;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CommandAddChanges extends AbstractReviewCommand {

    /** The systems with a working copy whose local changes can be added (every button factory's). */
    public static final Collection<IScmSystem> VALID_SCMS = Collections.unmodifiableList(Arrays.<IScmSystem>asList(
            SubversionSystem.INSTANCE, GitSystem.INSTANCE, MercurialSystem.INSTANCE, CvsSystem.INSTANCE,
            PerforceSystem.INSTANCE, ClearCaseSystem.INSTANCE, TfsSystem.INSTANCE, AccuRevSystem.INSTANCE,
            StarTeamSystem.INSTANCE));

    private ILocalCheckoutsRef[] fileSpecs = new ILocalCheckoutsRef[0];

    public void setFileSpecs(ILocalCheckoutsRef[] fileSpecs) {
        this.fileSpecs = fileSpecs;
    }

    /**
     * The previously modified files under root that are not among the modified files any more,
     * i.e. the ones reverted since.
     */
    public static List<File> getRevertedFiles(File root, Collection<IScmLocalCheckout> modifiedFiles, List<File> previouslyModifiedFiles) {
        List<File> reverted = new ArrayList<File>();
        if (previouslyModifiedFiles == null) {
            return reverted;
        }
        Set<Path> modified = new HashSet<Path>();
        for (IScmLocalCheckout checkout : modifiedFiles) {
            modified.add(checkout.getLocalPath().getAbsoluteFile().toPath().normalize());
        }
        Path rootPath = root.getAbsoluteFile().toPath().normalize();
        for (File file : previouslyModifiedFiles) {
            Path path = file.getAbsoluteFile().toPath().normalize();
            if (path.startsWith(rootPath) && !modified.contains(path)) {
                reverted.add(file);
            }
        }
        return reverted;
    }

    @Override
    protected void execute(IProgressMonitor monitor) throws CollabClientException {
        SubMonitor progress = SubMonitor.convert(monitor, "Adding changes", 100);
        Review review = getReview();

        // What earlier uploads to this review sent from this machine.
        List<File> previouslyModifiedFiles = new ArrayList<File>();
        for (Changelist changelist : review.getChangelists()) {
            for (String path : changelist.getFilePaths()) {
                if (changelist.getLocalPath(path) != null) {
                    previouslyModifiedFiles.add(new File(changelist.getLocalPath(path)));
                }
            }
        }

        ScmChangeset changeset = new ScmChangeset();
        String token = getScmOptions() == null ? null : getScmOptions().getScm();
        SubMonitor refsProgress = progress.split(40).setWorkRemaining(fileSpecs.length);
        for (ILocalCheckoutsRef fileSpec : fileSpecs) {
            for (IScmLocalCheckout checkout : fileSpec.getCheckouts(getScmOptions(), previouslyModifiedFiles, refsProgress.split(1))) {
                changeset.addLocalCheckout(checkout, false, new NullProgressMonitor());
                if (StringUtils.isBlank(token) && checkout.getScmSystem() != null) {
                    token = checkout.getScmSystem().getToken();
                }
            }
        }
        File directory = getScmOptions() == null ? null : getScmOptions().getCurrentDirectory();
        Changelist changelist = getEngine().scm(token).uploadChangeset(changeset,
                directory == null ? "Local changes" : "Local changes in " + directory, progress.split(55));
        review.addChangelist(changelist, getUser());
        progress.done();
    }
}
