/*
 * Exercises each add-to-review button factory on a git working copy built by repo, with the SCM
 * token chosen through config. run puts a factory's buttons in a shell, presses one, and drives
 * the wizard that opens from a timer callback, because the press blocks in the wizard's event loop
 * until Finish. The review id comes from the last line the browser script appended to browserLog.
 * While watching is set, closeDialogs re-arms itself every 200 ms, recording and closing any
 * non-wizard dialog into DIALOGS so that a message box cannot stall a run; run then asserts that
 * none appeared. review reads the resulting changelists back from the server for comparison.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.ScmOptions;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.support.TestPlatform;
import com.welvitro.collaborator.ui.standalone.CollabGuiWindow;
import com.welvitro.collaborator.ui.standalone.RunnableContextProgressProvider;
import com.welvitro.collaborator.ui.standalone.tfs.TfsChangesetsSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.jface.ISelectionChangedListener2;
import com.welvitro.jface.ISelectionProvider2;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The main window's buttons for the systems played by stand-ins over git: each test presses a factory's button,
 * works the wizard and checks the review whose page the browser got.
 */
public class StandInAddToReviewTest {
    /** Title and texts of each dialog (not a wizard) that opened; each is closed at once. */
    public static final List<String> DIALOGS = new ArrayList<String>();
    /**
     * The browser script appends each opened URL to this file; run uses its growing length as the
     * signal that a page was opened and reads the last line for the review id.
     */
    private static File browserLog;
    /**
     * closeDialogs checks this before doing anything, so clearing it in stop ends the
     * self-rescheduling loop.
     */
    private static boolean watching;

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        TestPlatform.start();
        browserLog = File.createTempFile("browser", ".log");
        browserLog.deleteOnExit();
        // The script appends with >>, so every opened page adds a line and earlier lines are kept.
        File browser = TestPlatform.write(File.createTempFile("browser", ".sh"), "#!/bin/sh\necho \"$1\" >> " + browserLog + "\n");
        browser.setExecutable(true);
        ConfigUtils.saveConfig("browser", browser.getPath());
        // The main window is a shared instance, so it is created only if no earlier test created
        // its shell.
        if (CollabGuiWindow.INSTANCE.getShell() == null) {
            CollabGuiWindow.INSTANCE.create();
        }
        // as the window's constructor does, once per JVM; stop() takes it away again for the other tests
        Job.getJobManager().setProgressProvider(new RunnableContextProgressProvider(CollabGuiWindow.INSTANCE));
        watching = true;
        // The first call starts the 200 ms polling loop that keeps running through every test of
        // this class.
        closeDialogs();
    }

    @AfterClass
    public static void stop() {
        watching = false;
        // Removing the provider keeps later test classes from routing job progress into this
        // window.
        Job.getJobManager().setProgressProvider(null);
    }

    private static void closeDialogs() {
        if (!watching) {
            return;
        }
        for (Shell shell : Display.getDefault().getShells()) {
            // Wizard dialogs are left open because the tests drive them; any other dialog is
            // recorded as "title: label texts" with whitespace collapsed, for example "List
            // Changesets: No changesets matching the current filter criteria were found.", and
            // then closed.
            if (shell.getData() instanceof Dialog && !(shell.getData() instanceof WizardDialog)) {
                String texts = "";
                for (Label label : all(shell, Label.class)) {
                    texts += " " + text(label);
                }
                DIALOGS.add((shell.getText().trim() + ":" + texts.replaceAll("\\s+", " ")).trim());
                shell.close();
            }
        }
        // Rescheduling from inside the callback keeps the check running for as long as watching
        // stays true.
        Display.getDefault().timerExec(200, StandInAddToReviewTest::closeDialogs);
    }

    /** A working copy: src/a.txt, doc/b.txt in 4 dated commits (tags L1 at 1, L2 at 3), branch dev from 3, a.txt changed. */
    public static File repo(File dir) throws Exception {
        // set -e aborts on the first failing command; the helper c takes a day and a message,
        // followed by path/content pairs, writes and commits them with both author and committer
        // dates fixed, and the last step leaves src/a.txt changed but uncommitted as "a-local".
        TestPlatform.run(dir, "sh", "-c", String.join("\n", "set -e; git init -q -b master; git config user.name alice",
                "git config user.email alice@localhost",
                "c() { d=${1}T12:00:00 m=$2; shift 2; while [ $# -gt 0 ]; do mkdir -p $(dirname $1); echo $2 > $1; shift 2; done",
                "  git add .; GIT_AUTHOR_DATE=$d GIT_COMMITTER_DATE=$d git commit -qm $m; }",
                "c 2024-01-10 first src/a.txt a1 doc/b.txt b1; git tag L1; c 2024-02-10 second src/a.txt a2",
                "c 2024-03-10 third doc/b.txt b2; git tag L2; git checkout -qb dev; c 2024-03-20 dev src/a.txt a-dev doc/b.txt b-dev",
                "git checkout -q master; c 2024-04-10 fourth doc/b.txt b3; echo a-local > src/a.txt"));
        return dir;
    }

    public static ScmConfig config(String scm, File dir) {
        // Only the SCM token and the current directory are set; ScmConfig is built from these
        // options alone.
        ScmOptions options = new ScmOptions();
        options.setScm(scm);
        options.setCurrentDirectory(dir);
        return new ScmConfig(options);
    }

    /** A shell with the factory's buttons, the config selected. */
    private static Shell buttons(IAddToReviewButtonFactory factory, final ScmConfig config) {
        Shell shell = new Shell(Display.getDefault());
        // The provider always returns the single config and calls each new listener at once with
        // it, so buttons take their enabled state from the config as soon as they are created.
        factory.createButtons(shell, new ISelectionProvider2<ScmConfig>() {
            public List<ScmConfig> getSelection() {
                return List.of(config);
            }

            public void addSelectionChangedListener(ISelectionChangedListener2<ScmConfig> listener) {
                listener.selectionChanged(List.of(config));
            }
        });
        return shell;
    }

    /**
     * Presses the factory's button with the text for config, runs steps in the wizard it opens and presses Finish;
     * gives the id of the review whose page the browser then got.
     */
    public static int run(IAddToReviewButtonFactory factory, ScmConfig config, String text, final Consumer<WizardDialog> steps)
            throws Exception {
        // Clearing DIALOGS here means only dialogs raised during this run fail the assertion
        // below.
        DIALOGS.clear();
        final Display display = Display.getDefault();
        Shell shell = buttons(factory, config);
        // Any failure in the steps happens inside the timer callback, where it cannot reach the
        // test directly; it is stored here and the wizard is closed so the blocking press returns
        // and the error can be rethrown.
        final Throwable[] failure = new Throwable[1];
        display.timerExec(100, new Runnable() {
            public void run() {
                WizardDialog dialog = null;
                for (Shell open : display.getShells()) {
                    // If several wizard shells are open, the last one in getShells order is
                    // driven.
                    dialog = open.getData() instanceof WizardDialog ? (WizardDialog) open.getData() : dialog;
                }
                if (dialog == null) {
                    display.timerExec(100, this);
                    return;
                }
                try {
                    steps.accept(dialog);
                    press(dialog.getShell(), "Finish");
                } catch (Throwable e) {
                    failure[0] = e;
                    dialog.close();
                }
            }
        });
        // The log length is read before the press, so only a URL written by this run counts.
        final long before = browserLog.length();
        // This press returns only after the wizard has closed, so the steps and Finish have
        // already run by the time the failure check follows.
        press(shell, text);
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
        // The wait ends either when a new URL is logged or when an unexpected dialog appears, and
        // the assertion then reports that dialog.
        waitFor(() -> browserLog.length() > before || !DIALOGS.isEmpty());
        shell.dispose();
        assertEquals(List.of(), DIALOGS);
        List<String> lines = Files.readAllLines(browserLog.toPath());
        String url = lines.get(lines.size() - 1);
        assertTrue(url, url.startsWith(TestPlatform.url() + "/go?page=ReviewDisplay&reviewid="));
        // The id is everything after the last '=', so a final line ending in reviewid=12 gives 12;
        // the startsWith check above guarantees it is the review display page.
        return Integer.parseInt(url.substring(url.lastIndexOf('=') + 1));
    }

    /** Runs the event loop until done (at most a minute). */
    public static void waitFor(BooleanSupplier done) {
        // The limit is a minute; the timeout message includes any dialogs recorded so far.
        long end = System.currentTimeMillis() + 60000;
        Display display = Display.getDefault();
        while (!done.getAsBoolean()) {
            assertTrue("timed out; dialogs: " + DIALOGS, System.currentTimeMillis() < end);
            if (!display.readAndDispatch()) {
                // Display.sleep waits for the next event, so a 10 ms no-op timer is scheduled
                // first to wake it and re-check conditions that other threads change.
                display.timerExec(10, () -> { });
                display.sleep();
            }
        }
    }

    public static <T extends Control> List<T> all(Control root, Class<T> type) {
        // Depth-first pre-order, with the root included when it matches, so indexes such as get(0)
        // or get(1) follow the layout order of the widget tree.
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    private static String text(Control control) {
        // Any control that is not a Label is cast to Button; '&' mnemonic markers are removed
        // before comparing.
        return (control instanceof Label ? ((Label) control).getText() : ((Button) control).getText()).replace("&", "");
    }

    public static Button find(Control root, String text) {
        // Returns the first button whose text matches, and throws an AssertionError if there is
        // none, so callers never receive null.
        for (Button button : all(root, Button.class)) {
            if (text(button).equals(text)) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    public static void press(Control root, String text) {
        Button button = find(root, text);
        // Buttons enabled by background work are awaited for up to the waitFor limit before being
        // pressed.
        waitFor(button::isEnabled);
        // SWT does not clear sibling radio buttons when one is selected programmatically, so every
        // button in the same parent is deselected first.
        if ((button.getStyle() & SWT.RADIO) != 0) {
            for (Button radio : all(button.getParent(), Button.class)) {
                radio.setSelection(false);
            }
        }
        // Only radio and check buttons become selected; push buttons receive false, and the
        // Selection event is what triggers their action.
        button.setSelection((button.getStyle() & (SWT.RADIO | SWT.CHECK)) != 0);
        button.notifyListeners(SWT.Selection, new Event());
    }

    public static Composite next(WizardDialog dialog) {
        // Precondition: the current page has a next page; the new page's control is returned as a
        // Composite so helpers can search it.
        dialog.showPage(dialog.getCurrentPage().getNextPage());
        return (Composite) dialog.getCurrentPage().getControl();
    }

    /** Selects the rows with these ids (first column) once there are rows. */
    public static void select(Composite page, String... ids) {
        // Uses the page's first table and waits for rows, since they can be filled after the page
        // appears; each id is located by its first-column text, and a single Selection event
        // afterwards lets the page react to all of them at once.
        final Table table = all(page, Table.class).get(0);
        waitFor(() -> table.getItemCount() > 0);
        for (String id : ids) {
            table.select(rows(page).indexOf(id));
        }
        table.notifyListeners(SWT.Selection, new Event());
    }

    public static List<String> rows(Composite page) {
        List<String> ids = new ArrayList<String>();
        for (TableItem item : all(page, Table.class).get(0).getItems()) {
            ids.add(item.getText(0));
        }
        return ids;
    }

    /** Opens the diff page's tab and types the values into its fields in order. */
    private static void diffTab(WizardDialog dialog, String tab, String... values) {
        // Moves to the next page first, then selects the tab with the given text and fires
        // Selection so the page registers the choice; values fill that tab's Text fields in widget
        // order, and nothing is typed if no tab matches.
        TabFolder tabs = all(next(dialog), TabFolder.class).get(0);
        for (int i = 0; i < tabs.getItemCount(); i++) {
            if (tabs.getItem(i).getText().equals(tab)) {
                tabs.setSelection(i);
                tabs.notifyListeners(SWT.Selection, new Event());
                List<Text> fields = all(tabs.getItem(i).getControl(), Text.class);
                for (int field = 0; field < values.length; field++) {
                    fields.get(field).setText(values[field]);
                }
            }
        }
    }

    /** Checks every item of the tree of local or branch changes, once shown. */
    public static void checkAll(Composite page) {
        // Uses the page's second Tree, waiting until it is visible and populated, then checks
        // every item and its created descendants recursively.
        final Tree tree = all(page, Tree.class).get(1);
        waitFor(() -> tree.isVisible() && tree.getItemCount() > 0);
        checkAll(tree.getItems());
    }

    private static void checkAll(TreeItem[] items) {
        for (TreeItem item : items) {
            item.setChecked(true);
            checkAll(item.getItems());
        }
    }

    /** Fills and applies the version page's autofill After combo and Before field (the last Text). */
    public static void autofill(Composite page, String after, String before) {
        // The After value goes into the first Combo and the Before value into the last Text field,
        // after which every button labelled "Apply" is pressed.
        all(page, Combo.class).get(0).setText(after);
        List<Text> texts = all(page, Text.class);
        texts.get(texts.size() - 1).setText(before);
        for (Button apply : all(page, Button.class)) {
            if (apply.getText().equals("Apply")) {
                apply.notifyListeners(SWT.Selection, new Event());
            }
        }
    }

    /** Each changelist's SCM, comment and paths, with a.txt's content. */
    public static List<String> review(int id) throws Exception {
        List<String> result = new ArrayList<String>();
        // Each changelist gives a line "token: comment [paths]"; when it contains src/a.txt, a
        // second line with that file's trimmed content follows, so the second run in the test
        // below expects "first [doc/b.txt, src/a.txt]" then "a1".
        for (Changelist changelist : Collaborator.login().getEngine().getReview(id).getChangelists()) {
            result.add(changelist.getScmToken() + ": " + changelist.getComment() + " " + changelist.getFilePaths());
            if (changelist.getFilePaths().contains("src/a.txt")) {
                result.add(new String(changelist.getFileContent("src/a.txt"), StandardCharsets.UTF_8).trim());
            }
        }
        return result;
    }

    @Test
    public void perforcePendingChangelist() throws Exception {
        File repo = repo(temp.getRoot());
        // The "default" row stands for the uncommitted working copy, so the review holds only
        // src/a.txt with its local content.
        int id = run(PerforceAddToReviewButtonFactory.INSTANCE, config("perforce", repo), "Add Pending Changelists...",
                dialog -> select(next(dialog), "default"));
        assertEquals(List.of("perforce: Uncommitted changes in " + repo + " [src/a.txt]", "a-local"), review(id));
    }

    @Test
    public void perforceSubmittedChangelists() throws Exception {
        int id = run(PerforceAddToReviewButtonFactory.INSTANCE, config("perforce", repo(temp.getRoot())), "Add Submitted Changelists...",
                dialog -> select(next(dialog), "4", "2"));
        assertEquals(List.of("perforce: fourth [doc/b.txt]", "perforce: second [src/a.txt]", "a2"), review(id));
    }

    @Test
    public void perforceDiffsBetweenLabels() throws Exception {
        int id = run(PerforceAddToReviewButtonFactory.INSTANCE, config("perforce", repo(temp.getRoot())), "Add Perforce Diffs...",
                dialog -> diffTab(dialog, "Labels", "//depot/src/...", "L1", "L2"));
        assertEquals("perforce: p4 diff2 //depot/src/...@L1 //depot/src/...@L2 [src/a.txt]", review(id).get(0));
    }

    @Test
    public void clearCaseMyActivitiesAndActivities() throws Exception {
        ScmConfig config = config("clearcase", repo(temp.getRoot()));
        // The same config serves two runs in a row; the first review's second line is the local
        // a.txt content.
        int id = run(ClearCaseAddToReviewButtonFactory.INSTANCE, config, "Add My Activities...", dialog -> select(next(dialog), "default"));
        assertEquals("a-local", review(id).get(1));
        id = run(ClearCaseAddToReviewButtonFactory.INSTANCE, config, "Add Activities...", dialog -> select(next(dialog), "3"));
        assertEquals(List.of("clearcase: third [doc/b.txt]"), review(id));
    }

    @Test
    public void clearCaseAddVersionsOfLocalChanges() throws Exception {
        File repo = repo(temp.getRoot());
        // Shows local changes, checks every changed file, then autofills the After version as
        // "local" and the Before version as \main\1.
        int id = run(ClearCaseAddToReviewButtonFactory.INSTANCE, config("clearcase", repo), "Add Versions...", dialog -> {
            Composite files = next(dialog);
            press(files, "Show Local Changes");
            checkAll(files);
            autofill(next(dialog), "local", "\\main\\1");
        });
        // The review page is fetched directly because it shows both the local version and the base
        // content a1, which review() does not expose.
        String page = new String(new URL(TestPlatform.url() + "/go?page=ReviewDisplay&reviewid=" + id).openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(page, page.contains("src/a.txt base " + repo + "/src/a.txt@@\\main\\1 version local</h4>\n<pre>a-local\n</pre>\n"
                + "<details><summary>base version</summary>\n<pre>a1\n"));
    }

    @Test
    public void ccrcOffersOnlyAddChangesAndAddVersions() throws Exception { // Add Changes as for every stand-in
        ScmConfig config = config("clearcase", repo(temp.getRoot()));
        ((ScmOptions) config.getOptions()).setCcrcServerUrl("http://localhost:1/ccrc");
        Shell shell = buttons(ClearCaseAddToReviewButtonFactory.INSTANCE, config);
        assertFalse(find(shell, "Add My Activities...").isEnabled());
        assertFalse(find(shell, "Add Activities...").isEnabled());
        shell.dispose();
        int id = run(ClearCaseAddToReviewButtonFactory.INSTANCE, config, "Add Versions...", dialog -> {
            Composite files = next(dialog);
            assertFalse(find(files, "Show Local Changes").isEnabled());
            // Tree levels appear only after Expand events, so the root is expanded, then each of
            // src and doc, and the first file under each is checked.
            Tree tree = all(files, Tree.class).get(0);
            Event expand = new Event();
            expand.item = tree.getItem(0);
            tree.notifyListeners(SWT.Expand, expand);
            for (String folder : List.of("src", "doc")) {
                for (TreeItem item : tree.getItem(0).getItems()) {
                    if (item.getText().equals(folder)) {
                        expand.item = item;
                        tree.notifyListeners(SWT.Expand, expand);
                        item.getItem(0).setChecked(true);
                    }
                }
                if (folder.equals("src")) { // the versions page of src/a.txt, then Back to select more
                    next(dialog);
                    dialog.showPage(dialog.getCurrentPage().getPreviousPage());
                }
            }
            // The versions of both selected files are compared between \main\2 and \main\1, so
            // a.txt appears with its content a2.
            autofill(next(dialog), "\\main\\2", "\\main\\1");
        });
        // the version page keeps its files in a hash map: either order
        List<String> review = review(id);
        assertTrue(review.toString(), review.equals(List.of("clearcase: ClearCase versions [src/a.txt, doc/b.txt]", "a2"))
                || review.equals(List.of("clearcase: ClearCase versions [doc/b.txt, src/a.txt]", "a2")));
        // Add Changes only needs the next page before Finish, and its review carries the local
        // a.txt content.
        assertEquals("a-local", review(run(ClearCaseAddToReviewButtonFactory.INSTANCE, config, "Add Changes...", StandInAddToReviewTest::next)).get(1));
    }

    @Test
    public void tfsChangesets() throws Exception {
        int id = run(TfsAddToReviewButtonFactory.INSTANCE, config("tfs", repo(temp.getRoot())), "Add Changesets...", dialog -> {
            Composite page = next(dialog);
            press(page, "List Changesets");
            // Commit 2 touched only src/a.txt and is missing from the default listing, while
            // commit 1 is included because it also touched doc/b.txt.
            assertEquals(List.of("4", "3", "1"), rows(page));
            select(page, "4", "1");
        });
        assertEquals(List.of("tfs: first [doc/b.txt, src/a.txt]", "a1", "tfs: fourth [doc/b.txt]"), review(id));
    }

    @Test
    public void accuRevDiffsBetweenStreams() throws Exception {
        int id = run(AccuRevAddToReviewButtonFactory.INSTANCE, config("accurev", repo(temp.getRoot())), "Add AccuRev Diffs...",
                dialog -> diffTab(dialog, "Streams", "master", "dev"));
        assertEquals("accurev: accurev diff -a -v master -V dev [doc/b.txt, src/a.txt]", review(id).get(0));
    }

    @Test
    public void starTeamDiffsBetweenRevisionsFromTheMainWindowsFactory() throws Exception {
        // The main window itself must offer this button, not just the test shell.
        assertNotNull(find(CollabGuiWindow.INSTANCE.getShell(), "Add StarTeam Diffs..."));
        int id = run(StarTeamAddToReviewButtonFactory.INSTANCE, config("starteam", repo(temp.getRoot())), "Add StarTeam Diffs...",
                dialog -> diffTab(dialog, "Revisions", "src", "1", "3"));
        assertEquals("starteam: stcmd diff -p src -vn 1 -vn 3 [src/a.txt]", review(id).get(0));
    }

    /** Lists with the filter and the ids, from and to fields: the ids listed, or the page's error. */
    private static String list(TfsChangesetsSelectionPage page, String filter, String ids, String from, String to) {
        Composite control = (Composite) page.getControl();
        // Pressing the filter selects its radio button; the three Text fields are used in order
        // for ids, from and to, and the result is the page's error message if it has one,
        // otherwise the listed ids as "[4, 3]".
        press(control, filter);
        List<Text> fields = all(control, Text.class);
        fields.get(0).setText(ids);
        fields.get(1).setText(from);
        fields.get(2).setText(to);
        press(control, "List Changesets");
        return page.getErrorMessage() != null ? page.getErrorMessage() : String.valueOf(rows(control));
    }

    @Test
    public void eachFilterListsItsChangesetsOrSaysWhatIsWrong() throws Exception {
        DIALOGS.clear();
        ScmConfig config = config("tfs", repo(temp.getRoot()));
        TfsChangesetsSelectionPage page = new TfsChangesetsSelectionPage(config.getClientConfig(null, new NullProgressMonitor()), config.getOptions());
        // The page is placed in a wizard built here rather than through a button, and the dialog
        // does not block, so the test continues while it stays open.
        WizardDialog dialog = new ProgressWizardDialog(CollabGuiWindow.INSTANCE.getShell(), new AddToReviewWizard("Changesets", page));
        dialog.setBlockOnOpen(false);
        dialog.open();
        try {
            dialog.showPage(page);
            assertEquals("[4, 3, 1]", list(page, "All changesets", "", "", ""));
            Combo projects = all(page.getControl(), Combo.class).get(0);
            // With project src selected, the listing becomes [2, 1]; doc is then selected for the
            // remaining checks.
            projects.select(projects.indexOf("src"));
            assertEquals("[2, 1]", list(page, "All changesets", "", "", ""));
            projects.select(projects.indexOf("doc"));

            assertEquals("Please specify some changeset numbers.", list(page, "Changesets by IDs", "", "", ""));
            assertEquals("'x' is not a valid changeset number.", list(page, "Changesets by IDs", "3,x", "", ""));
            // Commas and spaces both separate ids, and the blank entry and 0 add nothing, giving
            // [3, 1].
            assertEquals("[3, 1]", list(page, "Changesets by IDs", "3, ,1 0", "", ""));
            // Changeset 2 touched nothing under doc, so the list is empty and the page raises the
            // "no changesets" dialog recorded in DIALOGS.
            assertEquals("[]", list(page, "Changesets by IDs", "2", "", ""));
            assertEquals(List.of("List Changesets: No changesets matching the current filter criteria were found."), DIALOGS);

            // A start number is required even when an end is given; a range from 3 down to 1 lists
            // [3, 1], and leaving the end blank lists everything from 3 on, [4, 3].
            assertEquals("Please specify changeset number to start from.", list(page, "Changesets range", "", "", "9"));
            assertEquals("'a' is not a valid changeset number.", list(page, "Changesets range", "", "a", ""));
            assertEquals("'z' is not a valid changeset number.", list(page, "Changesets range", "", "1", "z"));
            assertEquals("[3, 1]", list(page, "Changesets range", "", "3", "1"));
            assertEquals("[4, 3]", list(page, "Changesets range", "", "3", ""));

            List<DateTime> dates = all(page.getControl(), DateTime.class);
            // SWT DateTime months are zero-based, so this range covers the second and third
            // commits; the second touched only src, which leaves [3].
            dates.get(0).setDate(2024, 1, 1);
            dates.get(1).setDate(2024, 2, 10);
            assertEquals("[3]", list(page, "Created date", "", "", ""));
        } finally {
            // Closing in finally keeps a failed assertion from leaving the wizard open for later
            // tests.
            dialog.close();
        }
    }
}
