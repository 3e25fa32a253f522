/*
 * Drives the tray icon and its Action Items dialog through the shared refresh job, against a
 * server that TestPlatform starts. startTray suspends the job manager so the run-counting listener
 * is registered after the tray's own listener, then resumes it and waits for the first finished
 * run. refresh and click each snapshot the run counter before triggering and wait until it rises,
 * so assertions see the tray state that run left behind. waitFor pumps the SWT event loop while
 * polling, so UI updates posted by job listeners execute on the test thread. stop undoes
 * everything a test may have started and calls TestPlatform.start() again before the next test.
 */
package com.welvitro.collaborator.ui.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.ScmOptions;
import com.welvitro.ccollab.datamodel.Engine;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.User;
import com.welvitro.ccollab.datamodel.client.ActionItemType;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.jobs.RefreshActionItemsJob;
import com.welvitro.collaborator.preferences.PreferenceConstants;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.support.TestPlatform;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.ScmChangeset;
import com.welvitro.scm.ScmUtils;

import java.io.File;
import java.net.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TrayItem;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The tray notifier and the Action Items dialog fed by the refresh job, against the server stand-in.
 */
public class TrayNotifierTest {
    /**
     * The refresh job is a single shared instance, so stop has to halt it and detach the counter,
     * or a later test would count runs and receive updates left over from an earlier one.
     */
    private static final RefreshActionItemsJob JOB = RefreshActionItemsJob.INSTANCE;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Display display = Display.getDefault();
    /**
     * Counts finished runs of the job; every wait compares it against a value read before the run
     * was triggered, so a run that finished earlier never satisfies the wait.
     */
    private final AtomicInteger runs = new AtomicInteger();
    private final JobChangeAdapter counter = new JobChangeAdapter() {
        public void done(IJobChangeEvent event) {
            runs.incrementAndGet();
        }
    };
    /**
     * Null until startTray runs, which is how stop knows whether there is a tray to clean up.
     */
    private TrayNotifier tray;
    /**
     * The icon created by createContent, taken as the last item of the system tray right after
     * creation.
     */
    private TrayItem item;
    /**
     * The icon image right after startup; tests compare it by identity (assertSame or
     * assertNotSame) to tell whether the alert image is showing.
     */
    private Image normal;
    /**
     * Written from the timer callback in commitCompletedReview, because an anonymous class cannot
     * assign a local variable; it holds the file paths the commit wizard listed, one per line.
     */
    private String listed;

    @BeforeClass
    public static void start() throws Exception {
        TestPlatform.start();
    }

    @After
    public void stop() throws Exception {
        // Resuming first means a test that failed between suspend and resume in startTray does not
        // leave the job manager suspended for the tests after it.
        Job.getJobManager().resume();
        JOB.stop();
        // Waiting for state NONE ensures no run is still in progress when the counter is removed
        // and the tray is disposed below.
        waitFor(() -> JOB.getState() == Job.NONE);
        JOB.removeJobChangeListener(counter);
        // Windows are closed through their JFace Window so its own close handling runs; the second
        // loop then disposes every shell that is left, including the parent shell given to
        // createContent.
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.getData() instanceof Window) {
                ((Window) shell.getData()).close();
            }
        }
        for (Shell shell : display.getShells()) {
            shell.dispose();
        }
        if (tray != null) {
            tray.cleanup();
            item.dispose();
        }
        // Starts the platform again for the next test; the refused-login test depends on this call
        // to restore working credentials after it stored a wrong password.
        TestPlatform.start();
    }

    /**
     * Each call builds a fresh Engine on the platform's URL with no proxy and logs in with the
     * shared test password, so the returned User carries its own session.
     */
    private static User login(String name) throws Exception {
        return new Engine(new URL(TestPlatform.url()), Proxy.NO_PROXY).login(name, TestPlatform.PASSWORD);
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // The deadline is 20 seconds; when it passes, the assertion fails with "timed out" rather
        // than hanging the build.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // readAndDispatch returns false when no event is queued; sleeping 5 ms instead of
            // Display.sleep keeps polling conditions that change on other threads, such as the job
            // finishing, without waiting for a UI event.
            if (!display.readAndDispatch()) {
                Thread.sleep(5);
            }
        }
        // Once the condition holds, the remaining queued events are drained so UI changes that job
        // listeners posted are visible to the assertions that follow.
        while (display.readAndDispatch()) {
            // run what the job's listeners posted
        }
    }

    /** Starts the tray as the TrayNotifier application does; its first refresh is done on return. */
    private void startTray() throws Exception {
        // While the manager is suspended, the tray's first scheduled refresh cannot start;
        // otherwise it could finish before counter is added and the wait for one run would never
        // end.
        Job.getJobManager().suspend();
        tray = new TrayNotifier();
        tray.createContent(new Shell(display));
        item = display.getSystemTray().getItem(display.getSystemTray().getItemCount() - 1);
        normal = item.getImage();
        // after the tray's own listener, so a counted run has updated the tray
        JOB.addJobChangeListener(counter);
        Job.getJobManager().resume();
        // Exactly one run is expected here, because the counter was attached before the manager
        // resumed.
        waitFor(() -> runs.get() == 1);
    }

    private void refresh() throws Exception {
        int before = runs.get();
        JOB.start();
        waitFor(() -> runs.get() > before);
    }

    /** The text of the visible labels and table rows. */
    private static String text(Control control) {
        // Recurses through composites, so passing a Shell gives the text of a whole dialog; an
        // invisible control contributes nothing and its children are skipped.
        StringBuilder text = new StringBuilder();
        if (!control.getVisible()) {
            return "";
        } else if (control instanceof Label) {
            text.append(((Label) control).getText()).append('\n');
        } else if (control instanceof Table) {
            for (TableItem row : ((Table) control).getItems()) {
                // TableItem.getText() gives the first column, so each row contributes one line.
                text.append(row.getText()).append('\n');
            }
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                text.append(text(child));
            }
        }
        return text.toString();
    }

    /** The notice the tray popped up since the last call (closing it), or null. */
    private String popup() {
        // Every matching notice shell is closed, and the text of the last one found is returned;
        // the Action Items dialog is excluded so that only notices count.
        String notice = null;
        for (Shell shell : display.getShells()) {
            if (!shell.isDisposed() && shell.getData() instanceof PopupDialog && !(shell.getData() instanceof ActionItemsDialog)) {
                notice = text(shell).trim();
                ((PopupDialog) shell.getData()).close();
            }
        }
        return notice;
    }

    private Shell dialog() {
        // Returns the first shell whose data is the Action Items dialog, or null when none is
        // open.
        for (Shell shell : display.getShells()) {
            if (shell.getData() instanceof ActionItemsDialog) {
                return shell;
            }
        }
        return null;
    }

    /** A single click on the tray icon: after the double-click time the dialog opens and a refresh runs. */
    private Shell click() throws Exception {
        int before = runs.get();
        // A Selection event on the tray item counts as the single click; the wait needs both the
        // dialog and a new run, because opening the dialog also triggers a refresh.
        item.notifyListeners(SWT.Selection, new Event());
        waitFor(() -> dialog() != null && runs.get() > before);
        return dialog();
    }

    private static <T extends Control> T find(Control control, Class<T> type, String text) {
        // When text is given, the control is cast to Button, so text matching works only for
        // button types; the mnemonic marker '&' is stripped, so "&Finish" matches "Finish".
        if (type.isInstance(control) && (text == null || text.equals(((Button) control).getText().replace("&", "")))) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Double-clicks the dialog's row that contains text. */
    private void open(Shell dialog, String text) {
        Table table = find(dialog, Table.class, null);
        for (TableItem row : table.getItems()) {
            if (row.getText().contains(text)) {
                // The row is selected before DefaultSelection is fired with event.item set to it,
                // as a real double-click would do, so both the selection-based and event-based
                // handlers see that row.
                table.setSelection(row);
                Event event = new Event();
                event.item = row;
                table.notifyListeners(SWT.DefaultSelection, event);
                return;
            }
        }
        // The failure message includes the visible table text, which shows which rows were present
        // instead.
        throw new AssertionError(text + " not in " + text(table));
    }

    @Test
    public void startedTrayAlertsOnTheRefreshedItemsAndItsDialogOpensTheirPages() throws Exception {
        // Another user creates the review that needs starting, so it shows up among the logged-in
        // tray user's action items.
        Review review = login("alice").getEngine().createReview("Tray review");
        File opened = new File(temp.getRoot(), "opened");
        // The configured browser is a shell script that writes its first argument to the file
        // "opened", which makes the page the dialog opens observable.
        File browser = TestPlatform.write(temp.newFile("browser.sh"), "#!/bin/sh\necho \"$1\" > " + opened + "\n");
        browser.setExecutable(true);
        ConfigUtils.saveConfig("browser", browser.getPath());

        startTray();
        assertEquals("You have new Action Items", popup());
        assertTrue(item.getToolTipText().startsWith("You have "));
        // A different image object means the alert icon replaced the normal one.
        assertNotSame(normal, item.getImage());

        Shell dialog = click();
        String needsStart = "Review #" + review.getId() + " \"Tray review\" needs to be started";
        waitFor(() -> text(dialog).contains(needsStart));
        open(dialog, needsStart);
        waitFor(() -> opened.exists());
        assertEquals(TestPlatform.url() + "/go?page=NewReview&reviewid=" + review.getId(),
                new String(Files.readAllBytes(opened.toPath())).trim());
        // Clearing the browser setting keeps the script from being used by later tests.
        ConfigUtils.saveConfig("browser", null);
    }

    /**
     * Alice's Completed review of the working copy's changes: its item opened from the dialog of a tray started in
     * startFolder, the commit wizard finished once it listed the files; gives the review, the files listed in listed.
     */
    private Review commitCompletedReview(File repo, File startFolder) throws Exception {
        // Builds a changeset from every modified file the detected SCM reports in the working
        // copy, uploads it as the review's changelist and advances the phase twice, which brings
        // the review to the Completed state that the commit item needs.
        ScmOptions options = new ScmOptions();
        options.setCurrentDirectory(repo);
        NullProgressMonitor monitor = new NullProgressMonitor();
        ScmChangeset changes = new ScmChangeset();
        IScmClientConfiguration config = ScmUtils.requireScm(repo, options, null, monitor, ScmUtils.SCMS);
        for (IScmLocalCheckout checkout : config.getModifiedFiles(repo, monitor)) {
            changes.addLocalCheckout(checkout, true, monitor);
        }
        User alice = login("alice");
        Review review = alice.getEngine().createReview("Commit me");
        review.addChangelist(alice.getEngine().scm(config.getScmSystem().getToken()).uploadChangeset(changes, "a changed", monitor), alice);
        review.advancePhase();
        review.advancePhase();

        // The same options object is passed to the dialog, so switching its current directory here
        // controls where the tray appears to have been started, which the Subversion test sets
        // outside the working copy.
        options.setCurrentDirectory(startFolder);
        ActionItemsDialog.show(new Shell(display), null, options);
        // The dialog is shown directly rather than from a tray click, so the job is started by
        // hand to fill it.
        JOB.start();
        String needsCommit = "Review #" + review.getId() + " \"Commit me\" is completed and needs to be committed";
        waitFor(() -> text(dialog()).contains(needsCommit));
        // the wizard dialog blocks: press its Finish from inside once the page has listed the files
        display.timerExec(50, new Runnable() {
            int tries;

            public void run() {
                for (Shell shell : display.getShells()) {
                    Button finish = find(shell, Button.class, "Finish");
                    if (finish != null && finish.isEnabled()) {
                        // (?s) lets .* match across newlines; the two replacements keep only the
                        // lines between "Files to commit:" and "Commit comment:", for example
                        // "Gone/c.txt\na.txt\n".
                        listed = text(shell).replaceAll("(?s).*Files to commit:\n", "").replaceAll("(?s)Commit comment:.*", "");
                        finish.notifyListeners(SWT.Selection, new Event());
                        return;
                    }
                }
                if (++tries < 400) {
                    display.timerExec(50, this);
                } else {
                    // After the last try, every window except the Action Items dialog is closed so
                    // the blocking open() returns and the assertions fail instead of hanging.
                    for (Shell shell : display.getShells()) {
                        if (shell.getData() instanceof Window && !(shell.getData() instanceof ActionItemsDialog)) {
                            ((Window) shell.getData()).close();
                        }
                    }
                }
            }
        });
        open(dialog(), needsCommit);

        // The commit state is read back from the server through a fresh getReview call, not from
        // the local Review object.
        assertTrue(alice.getEngine().getReview(review.getId()).isCommitted());
        // After the commit, a later refresh must drop the item from the dialog, and the job's last
        // run must have succeeded.
        waitFor(() -> !text(dialog()).contains(needsCommit));
        assertTrue(JOB.getLastResult().isOK());
        return review;
    }

    @Test
    public void finishingTheCommitWizardOfACompletedItemCommitsItsFilesAndClearsTheItem() throws Exception {
        File repo = TestPlatform.gitRepo(temp.newFolder("repo"));
        // a committed folder deleted before the review: its file is recorded first
        TestPlatform.write(new File(repo, "Gone/c.txt"), "three\n");
        // The folder is committed and then removed from disk, so the working copy holds a deletion
        // under Gone alongside the a.txt change; the listing shows Gone/c.txt ahead of a.txt.
        TestPlatform.run(repo, "sh", "-c", "git add Gone && git commit -q -m second && rm -r Gone");
        Review review = commitCompletedReview(repo, repo);
        assertEquals("Gone/c.txt\na.txt\n", listed);
        // The commit subject combines the review title with its id, and the empty porcelain status
        // shows every change was committed.
        assertEquals("Commit me (review " + review.getId() + ")", TestPlatform.run(repo, "git", "log", "-1", "--format=%s").trim());
        assertEquals("", TestPlatform.run(repo, "git", "status", "--porcelain"));
    }

    @Test
    public void aSubversionReviewIsCommittedFromATrayStartedOutsideItsWorkingCopy() throws Exception {
        // Builds a file-based repository and working copy w with a.txt, lib/b.c and old/c.c, then
        // changes a.txt, deletes lib from disk only and removes old through svn rm, so the commit
        // covers a plain deletion and a scheduled one.
        TestPlatform.run(temp.getRoot(), "sh", "-c", "svnadmin create r && svn -q checkout file://$PWD/r w && cd w"
                + " && echo one > a.txt && mkdir lib old && echo two > lib/b.c && echo three > old/c.c"
                + " && svn -q add a.txt lib old && svn -q commit -m first && echo changed > a.txt && rm -r lib && svn rm -q old");
        File repo = new File(temp.getRoot(), "w");
        // The tray is started in a separate "home" folder outside the working copy, yet the commit
        // still has to find w.
        Review review = commitCompletedReview(repo, temp.newFolder("home"));
        // Both deleted folders are listed by their files, lib/b.c and old/c.c, and the log
        // assertion checks that each folder was committed as a deletion.
        assertEquals("a.txt\nlib/b.c\nold/c.c\n", listed);
        String log = TestPlatform.run(repo, "svn", "log", "-v", "-l", "1", "file://" + temp.getRoot() + "/r");
        assertTrue(log, log.contains("Commit me (review " + review.getId() + ")") && log.contains("D /lib") && log.contains("D /old"));
        assertEquals("", TestPlatform.run(repo, "svn", "status"));
    }

    @Test
    public void refusedLoginShowsTheErrorAndRetryFromTheDialogRecovers() throws Exception {
        // A wrong stored password makes the tray's first login fail.
        PrefsHelper.getEclipsePrefsNode().put(PreferenceConstants.P_PASSWORD, "wrong");
        startTray();
        assertEquals("Error reading Action Items", popup());
        assertEquals("Error reading Action items", item.getToolTipText());

        Shell dialog = click();
        waitFor(() -> text(dialog).contains("Invalid user name or password"));
        // Restarting the platform restores a working password before Retry is pressed.
        TestPlatform.start();
        find(dialog, Button.class, "Retry").notifyListeners(SWT.Selection, new Event());
        // Three runs are needed: the first from startTray, the second from the click, and the
        // third from Retry; the wait also requires the job to be idle and the error text gone.
        waitFor(() -> runs.get() >= 3 && JOB.getState() != Job.RUNNING && !text(dialog).contains("Invalid"));
        assertTrue(JOB.getLastResult().isOK());
        assertFalse(item.getToolTipText().startsWith("Error"));
    }

    @Test
    public void alertsOnlyForNewItemsThatNeedAction() throws Exception {
        // Every item type except REVIEW_IN_PROGRESS counts as needing the user's action.
        for (ActionItemType type : ActionItemType.values()) {
            assertEquals(type != ActionItemType.REVIEW_IN_PROGRESS, JsonAPIHandler.isUserActionRequired(type));
        }
        User alice = login("alice");
        User bob = login("bob");
        // The second user's own review is advanced once into inspection, and the user preference
        // switches the tray to that account.
        bob.getEngine().createReview("Bob's own").advancePhase();
        PrefsHelper.getEclipsePrefsNode().put(PreferenceConstants.P_USER, "bob");

        // an own review in inspection waits on others: counted, no alert
        startTray();
        assertNull(popup());
        assertEquals("You have 1 Action Item", item.getToolTipText());
        assertSame(normal, item.getImage());

        // someone else's review to inspect arrives
        Review first = alice.getEngine().createReview("Inspect me");
        first.advancePhase();
        refresh();
        assertEquals("You have new Action Items", popup());
        assertNotSame(normal, item.getImage());

        // the same items again: still alert, no second popup
        refresh();
        assertNull(popup());
        assertNotSame(normal, item.getImage());

        // the user has seen them in the dialog; the same items again stay quiet
        click().notifyListeners(SWT.Deactivate, new Event());
        assertSame(normal, item.getImage());
        refresh();
        assertNull(popup());
        assertSame(normal, item.getImage());

        // one item goes, another comes: as many as before, but new
        first.advancePhase();
        alice.getEngine().createReview("Inspect me too").advancePhase();
        refresh();
        assertEquals("You have new Action Items", popup());
        assertEquals("You have 2 Action Items", item.getToolTipText());
    }
}
