/*
 * Checks the two upload jobs against a live git working copy and the local review server.
 * AddToNewReviewJob creates a titled review from one commit plus a supporting file, and
 * AddToExistingReviewJob then appends the locally modified files to that same review. Both jobs go
 * through run, which logs in, schedules, waits and requires an OK status. uploadedPaths reads
 * back, in order, the file paths of every changelist of the review, so each assertion checks both
 * which files arrived and in what order.
 */
package com.welvitro.collaborator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welvitro.beans.ScmOptions;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.User;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.scm.AbstractFilesChangeAdapter;
import com.welvitro.collaborator.scm.ScmChangeAdapter;
import com.welvitro.collaborator.support.TestPlatform;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.ScmUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddToReviewJobTest {
    /**
     * A fresh folder for each test, removed after it, so the repository and notes file never leak
     * between tests.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Boots the framework and server once per JVM and points the preferences at them as alice.
        TestPlatform.start();
    }

    private static List<String> uploadedPaths(int reviewId) throws Exception {
        User user = Collaborator.login();
        List<String> paths = new ArrayList<String>();
        // Changelists come in upload order, so the paths of a later upload follow those of an
        // earlier one.
        for (Changelist changelist : user.getEngine().getReview(reviewId).getChangelists()) {
            paths.addAll(changelist.getFilePaths());
        }
        return paths;
    }

    private static void run(AddToReviewJob job) throws Exception {
        // The job is given a logged-in user before it is scheduled.
        job.setCurrentUser(Collaborator.login());
        job.schedule();
        // join blocks until the job has finished, so getResult is set on the next line.
        job.join();
        // The status text is the failure message, so a failing upload shows its reason.
        assertTrue(String.valueOf(job.getResult()), job.getResult().isOK());
    }

    @Test
    public void addsChangelistAndSupportingFileToNewReviewThenLocalChangesToIt() throws Exception {
        File repo = TestPlatform.gitRepo(temp.newFolder("repo"));
        ScmOptions options = new ScmOptions();
        options.setCurrentDirectory(repo);
        IScmClientConfiguration config = ScmUtils.requireScm(repo, options, null, new NullProgressMonitor(), ScmUtils.SCMS);
        // The repository holds a single commit, "first", with a.txt and b.txt, so get(0) is that
        // commit.
        IScmChangelist commit = config.getSubmittedChangelists(1, new NullProgressMonitor()).get(0);
        File notes = TestPlatform.write(temp.newFile("notes.txt"), "see above\n");

        AddToNewReviewJob newJob = new AddToNewReviewJob("First review",
                new ScmChangeAdapter(new IScmChangelist[] { commit }, "Commits", options), Collections.singletonList(notes));
        run(newJob);
        Review review = newJob.getReview();
        assertEquals("First review", review.getTitle());
        // The commit's two files come first, then the supporting file.
        assertEquals(List.of("a.txt", "b.txt", "notes.txt"), uploadedPaths(review.getId()));

        // After the commit only a.txt was edited, so this list holds the one checkout of a.txt.
        List<IScmLocalCheckout> modified = config.getModifiedFiles(repo, new NullProgressMonitor());
        AddToExistingReviewJob existingJob = new AddToExistingReviewJob(review,
                new AbstractFilesChangeAdapter<IAdaptable>(modified, Collections.<IAdaptable>emptyList(), options) {
                    @Override
                    protected File getFile(IAdaptable adaptable) {
                        return null;
                    }

                    @Override
                    protected IScmLocalCheckout getCheckout(IAdaptable adaptable, IProgressMonitor monitor) {
                        return null;
                    }
                }, Collections.emptyList());
        run(existingJob);
        // The local change arrives as a second changelist, so a.txt shows up again after the first
        // three paths.
        assertEquals(List.of("a.txt", "b.txt", "notes.txt", "a.txt"), uploadedPaths(review.getId()));
    }
}
