/*
 * Checks the shared RefreshActionItemsJob singleton: a successful run delivers the user's action
 * items and reschedules the job, the item list never shrinks while a refresh is under way, and a
 * refused login ends with a warning and no rescheduling. Each test starts the job and waits on its
 * done event through startAndAwaitRun, then reads the results. Because the job is one instance for
 * all tests, the teardown stops it, waits for it and restores the preferences that a test may have
 * changed.
 */
package com.welvitro.collaborator.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.client.ActionItemType;
import com.welvitro.ccollab.datamodel.client.IActionItem;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.preferences.PreferenceConstants;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.support.TestPlatform;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class RefreshActionItemsJobTest {
    /**
     * One instance for every test, so state left by one test would reach the next without the
     * teardown.
     */
    private static final RefreshActionItemsJob JOB = RefreshActionItemsJob.INSTANCE;

    @BeforeClass
    public static void start() throws Exception {
        TestPlatform.start();
    }

    @After
    public void stop() throws Exception {
        // Stop and then join, so a run still under way has finished before the next test starts it
        // again.
        JOB.stop();
        JOB.join();
        // Puts back the user and password preferences, which the refused-login test overwrites.
        TestPlatform.start();
    }

    /**
     * Starts the job as the tray and the action-items dialog do, and waits for the done event they listen to.
     */
    private static void startAndAwaitRun() throws Exception {
        startAndAwaitRun(null);
    }

    /**
     * As above, running meanwhile (when given) over and over on this thread until the done event.
     */
    private static void startAndAwaitRun(Runnable meanwhile) throws Exception {
        // Counted down once by the done event of the run started below.
        final CountDownLatch done = new CountDownLatch(1);
        JobChangeAdapter listener = new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                done.countDown();
            }
        };
        // The listener is added before start, so the done event of this run cannot be missed.
        JOB.addJobChangeListener(listener);
        try {
            JOB.start();
            // Runs meanwhile over and over until the run is done or 30 seconds pass; with null the
            // loop is skipped.
            for (long end = System.currentTimeMillis() + 30000; meanwhile != null && done.getCount() > 0
                    && System.currentTimeMillis() < end;) {
                meanwhile.run();
            }
            // A run that does not finish within 30 seconds fails the test.
            assertTrue(done.await(30, TimeUnit.SECONDS));
        } finally {
            // Removed even on failure, so listeners do not pile up on the shared job.
            JOB.removeJobChangeListener(listener);
        }
    }

    /**
     * A run reschedules its job only after its done event: give it half a second.
     */
    private static int stateAfterRun() throws InterruptedException {
        // Polls at most 50 times 10 ms, about half a second, while the job reports NONE.
        for (int i = 0; i < 50 && JOB.getState() == Job.NONE; i++) {
            Thread.sleep(10);
        }
        return JOB.getState();
    }

    @Test
    public void ownReviewInPlanningArrivesAsAnItemAndTheJobKeepsRefreshing() throws Exception {
        // Created as the user in the preferences, the same user the job refreshes for.
        Review review = Collaborator.login().getEngine().createReview("Refresh me");

        startAndAwaitRun();

        assertTrue(String.valueOf(JOB.getLastResult()), JOB.getLastResult().isOK());
        IActionItem found = null;
        // Keeps the last item that belongs to the new review.
        for (IActionItem item : JOB.getActionItems()) {
            if (item.getReviewId() == review.getId()) {
                found = item;
            }
        }
        assertNotNull(found);
        assertEquals(ActionItemType.REVIEW_NEEDS_START, found.getType());
        assertEquals("Refresh me", found.getReviewText());
        assertTrue(JOB.shouldRun());
        // SLEEPING shows the run scheduled the job again with a delay.
        assertEquals(Job.SLEEPING, stateAfterRun());
    }

    @Test
    public void aRefreshKeepsTheLastItemsReadableUntilTheNewOnesAreAllThere() throws Exception {
        Collaborator.login().getEngine().createReview("Keep me");
        startAndAwaitRun();
        int items = JOB.getActionItems().size();
        // A one-element array, because the lambda below can only change a captured array's
        // contents, not a local.
        int[] fewest = { items };

        // Records the smallest item count seen while the second run is in progress.
        startAndAwaitRun(() -> fewest[0] = Math.min(fewest[0], JOB.getActionItems().size()));

        // Equal to the count before the refresh, so the list was never emptied or shortened
        // mid-run.
        assertEquals(items, fewest[0]);
    }

    @Test
    public void refusedLoginGivesWarningAndStopsRefreshing() throws Exception {
        // The server knows only "secret" for alice, so the next login is refused.
        PrefsHelper.getEclipsePrefsNode().put(PreferenceConstants.P_PASSWORD, "wrong");

        startAndAwaitRun();

        assertEquals(IStatus.WARNING, JOB.getLastResult().getSeverity());
        assertFalse(JOB.shouldRun());
        assertEquals(Job.NONE, stateAfterRun());
    }
}
