/*
 * Drives the single shared main window through one whole test run, with tests run in name order,
 * so later tests see the saved configurations that earlier ones added. For each user action, play
 * runs the click on this UI thread, where the opened dialog may block, while a script thread finds
 * that dialog and fills, selects and presses its controls through the display. Git, Subversion,
 * CVS and Mercurial working copies are built with shell scripts. Each upload is checked by reading
 * the review id from the URL that the browser script logs and fetching its file paths from the
 * server. The final tests close and reopen the window and run the program as a separate process.
 */
package com.welvitro.collaborator.ui.standalone;

import static org.eclipse.jface.dialogs.IDialogConstants.CANCEL_ID;
import static org.eclipse.jface.dialogs.IDialogConstants.FINISH_ID;
import static org.eclipse.jface.dialogs.IDialogConstants.NEXT_ID;
import static org.eclipse.jface.dialogs.IDialogConstants.OK_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.ScmOptions;
import com.welvitro.ccollab.client.GuiLauncher;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.standalone.ScmConfigManager;
import com.welvitro.collaborator.support.TestPlatform;

import java.io.File;
import java.net.ConnectException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.window.Window;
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
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The main window as a user works it: a click on this thread (its dialog blocks here) while a script on another thread
 * works the dialog; reviews are read back from the server through the page the client opened. Exit runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CollabGuiWindowTest {
    @ClassRule
    public static TemporaryFolder temp = new TemporaryFolder();

    /**
     * Leaves master with commits "first" and "second" and a feature branch that changes b.txt. The
     * working copy has a.txt modified, d.txt added and c.txt untracked.
     */
    private static final String GIT = "git init -q -b master && git config user.email a@localhost && git config user.name alice"
            + " && echo one > a.txt && echo two > b.txt && git add . && git commit -qm first && git branch feature"
            + " && echo one2 > a.txt && git commit -qam second && git checkout -q feature && echo two2 > b.txt"
            + " && git commit -qam feature && git checkout -q master && echo one3 > a.txt && echo new > d.txt && git add d.txt"
            + " && echo other > c.txt";
    /**
     * The commits give revisions 1 (layout), 2 (first), 3 (branch b1) and 4 (second). The working
     * copy w has a.txt modified in changelist cl1 and e.txt unversioned.
     */
    private static final String SVN = "R=file://$PWD/r; svnadmin create r && svn -q mkdir -m layout $R/trunk $R/branches"
            + " && svn -q checkout $R/trunk w && cd w && echo one > a.txt && svn -q add a.txt && svn -q commit -m first"
            + " && svn -q copy -m branch $R/trunk $R/branches/b1 && echo two > a.txt && svn -q commit -m second"
            + " && svn -q update && echo three > a.txt && svn -q changelist cl1 a.txt && echo new > e.txt";

    /**
     * One window for all tests. start opens it, and the tests that close it reopen it.
     */
    private static CollabGuiWindow window;
    private static Display display;
    private static File browserLog;

    private interface Steps {
        String run(Shell dialog) throws Exception;
    }

    @BeforeClass
    public static void start() throws Exception {
        TestPlatform.start();
        display = Display.getDefault();
        // none saved by other tests: the window would select the first one when it opens
        new File(ConfigUtils.getConfigDir(), "scm-configs.ser").delete();
        browserLog = new File(temp.getRoot(), "browser.log");
        // Appends each URL it is given, so the log grows one line per page opened. Callers compare
        // line counts from before and after an action.
        File browser = TestPlatform.write(new File(temp.getRoot(), "browser"), "#!/bin/sh\necho \"$1\" >> " + browserLog + "\n");
        browser.setExecutable(true);
        ConfigUtils.saveConfig("browser", browser.getPath());
        window = CollabGuiWindow.INSTANCE;
        // A non-blocking open returns at once. This thread then runs the event loop through await
        // and play.
        window.setBlockOnOpen(false);
        window.open();
        // Add is enabled once the saved configurations are loaded
        await(() -> button("Add...").isEnabled() ? window : null);
    }

    @AfterClass
    public static void restore() throws Exception {
        // The exit test may already have closed the window.
        if (window.getShell() != null) {
            window.close();
        }
        new File(ConfigUtils.getConfigDir(), "scm-configs.ser").delete();
        ConfigUtils.saveConfig("browser", null);
    }

    @Test
    public void cvsAddChangesAndEachDiffTab() throws Throwable {
        File cvs = repo("export CVSROOT=$PWD/r; cvs -Q init && mkdir i && cd i && echo one > a.txt && cvs -Q import -m i mod v s"
                + " && cd .. && cvs -Q checkout -d w mod && cd w && cvs -Q tag REL1 && sleep 1 && date -u '+%F %T UTC' > ../d1"
                + " && sleep 1 && echo two > a.txt && cvs -Q commit -m second && echo three > a.txt && echo new > f.txt");
        // The date is taken after the REL1 tag and a second before the second commit, so the Dates
        // tab diff spans exactly that commit.
        String d1 = Files.readString(new File(cvs.getParentFile(), "d1").toPath()).trim();
        addConfig(cvs, null);
        // files also checks the new file f.txt, which is not versioned, so it is uploaded with the
        // modified a.txt.
        uploaded(addToReview("Add Changes...", s -> files(s, "f.txt")), "a.txt", "f.txt");
        uploaded(diff("Add CVS Diffs...", "Labels", "Before Label:", "REL1", "After Label:", "HEAD"), "a.txt");
        uploaded(diff("Add CVS Diffs...", "Dates", "Before Date:", d1, "After Date:", "tomorrow"), "a.txt");
        // The custom options pass straight to cvs diff: import creates revision 1.1, and the
        // commit of "two" creates 1.2.
        uploaded(diff("Add CVS Diffs...", "Custom", "'cvs diff' options:", "-r 1.1 -r 1.2 a.txt"), "a.txt");
    }

    @Test
    public void gitAddChangesCommitsAndEachDiffTabAndAFailingJob() throws Throwable {
        File git = repo(GIT);
        addConfig(git, null);
        uploaded(addToReview("Add Changes...", s -> files(s, "c.txt")), "a.txt", "c.txt", "d.txt");
        // Restoring a.txt makes its change a revert. The next Add Changes must still list it,
        // marked as reverted, and upload it.
        TestPlatform.run(git, "git", "checkout", "--", "a.txt");
        uploaded(addToReview("Add Changes...", s -> {
            assertEquals("a.txt  [reverted]", await(() -> item(s, "a.txt") == null ? null : item(s, "a.txt").getText()));
            return finish(s);
        }), "a.txt", "d.txt");
        // Selects the "second" commit, which touched only a.txt.
        uploaded(addToReview("Add Commits...", s -> changelists(s, "second")), "a.txt");
        // feature changed b.txt while master changed a.txt after the branch point, so the branch
        // diff holds both files.
        uploaded(diff("Add Git Diffs...", "Branches", "Before branch:", "master", "After branch:", "feature"),
                "a.txt", "b.txt");
        uploaded(diff("Add Git Diffs...", "Custom", "'git diff' options:", "HEAD~1 HEAD"), "a.txt");
        String error = diff("Add Git Diffs...", "Custom", "'git diff' options:", "no-such-branch");
        // The bad revision fails the review job. finish returns the error dialog's text instead of
        // a URL.
        assertTrue(error, error.startsWith("error: Could not finish Review Job") && error.contains("'git diff no-such-branch' fa"));
    }

    @Test
    public void helpMenuCapturesTheLogMailsSupportAndShowsTheVersion() throws Throwable {
        IAction capture = action("Help", "Capture Debugging Log");
        play(capture::run, s -> {
            // The capture action stays disabled while its dialog is open.
            assertFalse(ui(capture::isEnabled));
            // The log dialog is half as wide as the main window.
            assertEquals(ui(() -> window.getShell().getSize().x / 2), ui(() -> s.getSize().x));
            StandaloneUI.log("marker for the debugging log", null);
            await(() -> find(s, Text.class, t -> t.getText().contains("marker for the debugging log")));
            // Closing is queued, so this thread does not wait on a close that runs the UI thread's
            // own code.
            display.asyncExec(s::close);
            return null;
        });
        // The action is enabled again once the dialog has closed.
        await(() -> capture.isEnabled() ? capture : null);

        // The browser log is counted first, so the mailto link is found as the line added after
        // this point.
        int lines = browserLines().size();
        action("Help", "Email Support").run();
        String mail = await(() -> browserLines().size() > lines ? browserLines().get(lines) : null);
        // The subject is URL-encoded, with spaces written as %20.
        assertEquals("mailto:" + Product.current.getProductSupportEmail() + "?subject=GUI%20Client%20v"
                + Product.current.getProductVersionNumber(), mail);

        String about = play(action("Help", "About")::run, s -> {
            String text = ui(() -> texts(s));
            press(s, OK_ID);
            return text;
        });
        assertTrue(about, about.endsWith("Version " + Product.current.getVersionInfo() + "."
                + Product.current.getProductInternalBuildNumber()));
    }

    @Test
    public void hgAddChangesAndCustomDiffs() throws Throwable {
        File hg = repo("hg init && printf '[ui]\\nusername = alice\\n' > .hg/hgrc && echo one > a.txt && hg -q add a.txt"
                + " && hg -q commit -m first && echo two > a.txt && hg -q commit -m second && echo three > a.txt && echo new > g.txt");
        addConfig(hg, null);
        uploaded(addToReview("Add Changes...", s -> files(s, "g.txt")), "a.txt", "g.txt");
        uploaded(diff("Add Mercurial Diffs...", "Custom", "'hg diff' options:", "-r 0 -r 1"), "a.txt");
    }

    @Test
    public void preferencesShowTheClientPages() throws Throwable {
        assertEquals("[Server Connection, External Diff Launcher, Misc]", play(action("File", "Preferences")::run, s -> {
            String pages = ui(() -> Arrays.toString(Arrays.stream(find(s, Tree.class, null).getItems())
                    .map(TreeItem::getText).toArray()));
            press(s, CANCEL_ID);
            return pages;
        }));
    }

    @Test
    public void scmConfigurationsAreValidatedEditedRemovedAndKept() throws Throwable {
        File svn = repo(SVN);
        File plain = temp.newFolder();
        String shown = play(click("Add..."), s -> {
            // fill finds each field through the label just before it.
            fill(s, "Local Source Code Location:", svn.getPath());
            fill(s, "SCM:", "Subversion");
            fill(s, "Subversion User:", "alice");
            return validate(s, OK_ID);
        });
        // The text shown after validation names the detected working copy and its path.
        assertTrue(shown, shown.startsWith("Subversion working copy " + svn));
        ScmConfig config = select(svn);
        assertEquals("alice", saved(config).getOptions().getSvnUser());

        play(click("Edit..."), s -> {
            fill(s, "SCM:", "Git");
            // Switching to Git and back must not drop the Subversion user that was entered
            // earlier.
            fill(s, "SCM:", "Subversion");
            return validate(s, OK_ID);
        });
        assertEquals("alice", saved(config).getOptions().getSvnUser());

        String error = play(click("Edit..."), s -> {
            fill(s, "Local Source Code Location:", plain.getPath());
            fill(s, "SCM:", "Git");
            // A button of -1 leaves the dialog open after validation, so the error can be read and
            // the fields fixed.
            String gitError = validate(s, -1);
            // Auto-detect on a folder with no SCM still validates and closes with OK.
            fill(s, "SCM:", "(Auto-detect from Local Path)");
            validate(s, OK_ID);
            return gitError;
        });
        assertTrue(error, error.startsWith("Error: No git working copy at " + plain));
        assertEquals(plain, saved(config).getOptions().getCurrentDirectory());
        // Saving with auto-detect stores no SCM, so the choice is made again on each use.
        assertNull(saved(config).getOptions().getScm());

        // The edited configuration is still the same entry, now found by its new path.
        assertEquals(config, select(plain));
        click("Remove").run();
        assertNull(saved(config));
    }

    @Test
    public void shutdownLineOnTheSavedPortEndsTheProgram() throws Exception {
        File cfg = temp.newFolder();
        // System.setProperty returns the previous value, so dir restores the old config folder
        // once the configuration is saved in cfg.
        String dir = System.setProperty(ConfigUtils.CONFIG_DIR_PROPERTY, cfg.getPath());
        try {
            // a saved configuration with no local path: the error it logs shows that the window is up
            ScmConfigManager.load(new NullProgressMonitor()).add(new ScmConfig(new ScmOptions()));
        } finally {
            System.setProperty(ConfigUtils.CONFIG_DIR_PROPERTY, dir);
        }
        File out = new File(cfg, "out");
        File config = new File(cfg, ConfigUtils.CONFIG_FILE_NAME);
        File log = new File(cfg, "workspace/.metadata/.log");
        Process app = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-D" + ConfigUtils.CONFIG_DIR_PROPERTY
                + "=" + cfg, "-cp", System.getProperty("surefire.test.class.path"), GuiLauncher.class.getName())
                .redirectErrorStream(true).redirectOutput(out).start();
        try {
            // Waits up to 60 s (1200 checks, 50 ms apart) for the log entry that shows the window
            // is up. Each check also asserts that the process is alive, and the process output
            // serves as the failure message.
            for (int i = 0; i < 1200 && !(log.isFile() && Files.readString(log.toPath()).contains("from ScmConfig")); i++) {
                assertTrue(Files.readString(out.toPath()), app.isAlive());
                Thread.sleep(50);
            }
            // The saved port is taken from the config file by replacing the whole text with its
            // digits.
            String port = Files.readString(config.toPath()).replaceAll("(?s).*gui-shutdown-port=(\\d+).*", "$1");
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    // A connection refused on every non-loopback IPv4 address shows the port
                    // listens only on the loopback address. A connection accepted there fails the
                    // test.
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(address, Integer.parseInt(port)), 5000);
                            fail("the shutdown port listens on " + address);
                        } catch (ConnectException e) {
                            // refused: it listens on the loopback address only
                        }
                    }
                }
            }
            // The line "shutdown" sent to the port must end the program.
            try (Socket socket = new Socket("localhost", Integer.parseInt(port))) {
                socket.getOutputStream().write("shutdown\n".getBytes());
            }
            assertTrue(app.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, app.exitValue());
            // The port is set to -1 in the saved config on exit.
            assertTrue(Files.readString(config.toPath()).contains("gui-shutdown-port=-1"));
        } finally {
            app.destroyForcibly();
        }
    }

    @Test
    public void subversionAddChangesChangelistsRevisionsAndEachDiffTab() throws Throwable {
        File svn = repo(SVN);
        // The repository URL is built from the folder that holds both r and the working copy w.
        String url = "file://" + svn.getParent() + "/r";
        addConfig(svn, null);
        uploaded(addToReview("Add Changes...", s -> files(s, "e.txt")), "a.txt", "e.txt");
        // Selects the local changelist cl1, which holds a.txt.
        uploaded(addToReview("Add Local Changelists...", s -> changelists(s, "cl1")), "a.txt");
        uploaded(addToReview("Add Revisions...", s -> changelists(s, "second")), "a.txt");
        // The diff from revision 2 onward covers the copy into branches and the second commit, so
        // both trunk and branch paths appear.
        uploaded(diff("Add Subversion Diffs...", "Revisions", "Before Revision:", "2"), "trunk/a.txt", "branches/b1/a.txt");
        uploaded(diff("Add Subversion Diffs...", "Branches / Tags", "Before Subversion URL:", url + "/branches/b1",
                "After Subversion URL:", url + "/trunk"), "a.txt");
        uploaded(diff("Add Subversion Diffs...", "Dates", "Start Date:", "-1", "End Date:", "1"),
                "trunk/a.txt", "branches/b1/a.txt");
        // "-c 4" is the change made by revision 4, the "second" commit on trunk's a.txt.
        uploaded(diff("Add Subversion Diffs...", "Custom", "'svn diff' options:", "-c 4"), "a.txt");
    }

    @Test
    public void unsupportedEditionRefusesTheConfiguration() throws Throwable {
        // The working copy is Git, but Perforce is chosen so that the edition check refuses it.
        addConfig(repo(GIT), "Perforce");
        // The basic edition token is saved only for this test, and finally clears it again.
        ConfigUtils.saveConfig("product-token", Product.BASIC_EDITION_TOKEN);
        try {
            String message = play(click("Add Changes..."), s -> {
                String text = ui(() -> texts(s));
                press(s, OK_ID);
                return text;
            });
            assertTrue(message, message.startsWith("SCM 'Perforce' is not supported in this edition."));
        } finally {
            ConfigUtils.saveConfig("product-token", null);
        }
    }

    @Test
    public void windowClosedWithFileExitKeepsItsColumnLayout() throws Throwable {
        Table table = find(window.getShell(), Table.class, null);
        // The column order and width are changed directly, so reopening must restore them from
        // what Exit saved.
        table.setColumnOrder(new int[] { 2, 0, 1 });
        table.getColumn(0).setWidth(123);
        action("File", "Exit").run();
        assertNull(window.getShell());

        window.open();
        Table reopened = find(window.getShell(), Table.class, null);
        // Rows load after the window opens, so the width is checked only once rows exist.
        await(() -> reopened.getItemCount() > 0 && reopened.getColumn(0).getWidth() == 123 ? reopened : null);
        assertEquals("[2, 0, 1]", Arrays.toString(reopened.getColumnOrder()));
    }

    @Test
    public void windowWithUnreadableSavedConfigurationsOffersNoAdd() throws Throwable {
        window.close();
        // Unreadable content makes the next open fail while loading the saved configurations.
        TestPlatform.write(new File(ConfigUtils.getConfigDir(), "scm-configs.ser"), "not configurations");
        window.open();

        // The trigger does nothing. The error dialog is waited for as a shell that opens after
        // play starts.
        String error = play(() -> {
        }, s -> {
            String text = ui(() -> texts(s));
            press(s, OK_ID);
            return text;
        });
        assertTrue(error, error.startsWith("Could not load configuration"));
        assertFalse(button("Add...").isEnabled());
    }

    /** Runs the script in a new folder; the working copy is its folder w when it makes one. */
    private static File repo(String script) throws Exception {
        File dir = temp.newFolder();
        TestPlatform.run(dir, "bash", "-c", script);
        // The Subversion and CVS scripts check out into w. For other scripts the folder itself is
        // the working copy.
        return new File(dir, "w").isDirectory() ? new File(dir, "w") : dir;
    }

    /** Adds a configuration with the Add dialog (the SCM chosen, or detected when null) and selects it. */
    private static void addConfig(File path, String scm) throws Throwable {
        String shown = play(click("Add..."), s -> {
            fill(s, "Local Source Code Location:", path.getPath());
            if (scm != null) {
                fill(s, "SCM:", scm);
            }
            return validate(s, OK_ID);
        });
        assertFalse(shown, shown.startsWith("Error"));
        select(path);
    }

    /** Validates, then closes the dialog with the button (if any); gives the configuration shown. */
    private static String validate(Shell s, int button) throws Exception {
        press(s, OK_ID);
        // Text starting with "Select" means validation has not filled the field yet.
        String shown = await(() -> ((Text) field(s, "Configuration:")).getText().startsWith("Select") ? null
                : ((Text) field(s, "Configuration:")).getText());
        // A button of -1 leaves the dialog open.
        if (button >= 0) {
            press(s, button);
        }
        return shown;
    }

    /** Clicks the table row of the (last added) configuration with that local path. */
    private static ScmConfig select(File path) throws Exception {
        Table table = find(window.getShell(), Table.class, null);
        // Several rows may share a path across tests. reduce keeps the last, most recently added
        // row.
        TableItem item = await(() -> Arrays.stream(table.getItems())
                .filter(r -> path.equals(((ScmConfig) r.getData()).getOptions().getCurrentDirectory()))
                .reduce((a, b) -> b).orElse(null));
        table.setSelection(item);
        // setSelection sends no event, so the selection is fired to let the window react.
        fire(table, item, 0);
        return (ScmConfig) item.getData();
    }

    private static ScmConfig saved(ScmConfig config) throws Exception {
        // Configurations are matched through their dialog settings file, which identifies one
        // entry across loads. The method gives null once the entry is removed.
        File settings = ScmConfigManager.getDialogSettingsFile(config);
        return ScmConfigManager.load(new NullProgressMonitor()).getScmConfigs().stream()
                .filter(c -> ScmConfigManager.getDialogSettingsFile(c).equals(settings)).findFirst().orElse(null);
    }

    /** The visible button of the main window with that text. */
    private static Button button(String text) {
        // & marks mnemonics in button text, so it is removed before comparing.
        return find(window.getShell(), Button.class, b -> b.getText().replace("&", "").equals(text) && b.isVisible());
    }

    private static Runnable click(String button) {
        // The button is looked up and checked as enabled now. The returned click fires it later on
        // this thread.
        Button found = button(button);
        assertTrue(button, found.isEnabled());
        return () -> fire(found, null, 0);
    }

    /** Clicks an add-to-review button and names the new review; the steps then work the changes page and finish. */
    private static String addToReview(String button, Steps changesPage) throws Throwable {
        return play(click(button), s -> {
            // The button text doubles as the title of the new review.
            fill(s, "Title:", button);
            press(s, NEXT_ID);
            return changesPage.run(s);
        });
    }

    /** Adds diffs built on a tab of the diff page from label and value pairs (dates as days from today). */
    private static String diff(String button, String tab, String... fields) throws Throwable {
        return addToReview(button, s -> {
            ui(() -> {
                TabFolder tabs = find(s, TabFolder.class, null);
                TabItem item = Arrays.stream(tabs.getItems()).filter(i -> i.getText().equals(tab)).findFirst().get();
                tabs.setSelection(item);
                // Selecting the tab sends no event, so it is fired to let the page switch its
                // fields.
                return fire(tabs, item, 0);
            });
            for (int i = 0; i < fields.length; i += 2) {
                fill(s, fields[i], fields[i + 1]);
            }
            return finish(s);
        });
    }

    /** On the file page: checks another file too, then finishes. */
    private static String files(Shell s, String other) throws Exception {
        TreeItem item = await(() -> item(s, other));
        ui(() -> {
            item.setChecked(true);
            // SWT.CHECK in the detail marks the event as a check box change, not a row selection.
            return fire(item.getParent(), item, SWT.CHECK);
        });
        return finish(s);
    }

    private static TreeItem item(Shell s, String name) {
        Tree tree = find(s, Tree.class, null);
        // Files are children of the tree's first top-level item. A prefix match allows marks after
        // the name, such as "[reverted]".
        return tree.getItemCount() == 0 ? null
                : Arrays.stream(tree.getItem(0).getItems()).filter(i -> i.getText().startsWith(name)).findFirst().orElse(null);
    }

    /** On a changelists page: selects those with the comments, then finishes. */
    private static String changelists(Shell s, String... comments) throws Exception {
        Table table = await(() -> find(s, Table.class, t -> t.isVisible() && t.getItemCount() > 0));
        ui(() -> {
            for (TableItem row : table.getItems()) {
                // Column 3 holds the changelist comment.
                if (Arrays.asList(comments).contains(row.getText(3))) {
                    table.select(table.indexOf(row));
                    fire(table, row, 0);
                }
            }
            return null;
        });
        return finish(s);
    }

    /** Presses Finish; gives the address of the review page then opened, or the error then shown. */
    private static String finish(Shell s) throws Exception {
        int lines = browserLines().size();
        press(s, FINISH_ID);
        // Returns s as a marker when the browser log gains a line. Otherwise it returns the first
        // visible message dialog, the error.
        Shell error = await(() -> browserLines().size() > lines ? s : Arrays.stream(display.getShells())
                .filter(d -> d.isVisible() && d.getData() instanceof IconAndMessageDialog).findFirst().orElse(null));
        if (error == s) {
            return browserLines().get(lines);
        }
        String text = ui(() -> texts(error));
        press(error, OK_ID);
        return "error: " + text;
    }

    /** The review at the address opened holds those files on the server. */
    private static void uploaded(String url, String... expected) throws Exception {
        assertTrue(url, url.startsWith(TestPlatform.url() + "/go?page=ReviewDisplay&reviewid="));
        Set<String> paths = new TreeSet<String>();
        // The review id is the text after the last "=" of the URL.
        for (Changelist changelist : Collaborator.login().getEngine().getReview(Integer.parseInt(url.replaceAll(".*=", "")))
                .getChangelists()) {
            paths.addAll(changelist.getFilePaths());
        }
        // A sorted set ignores order and duplicates across changelists.
        assertEquals(new TreeSet<String>(Arrays.asList(expected)), paths);
    }

    private static List<String> browserLines() throws Exception {
        // The log does not exist until the first page is opened.
        return browserLog.isFile() ? Files.readAllLines(browserLog.toPath()) : Collections.<String>emptyList();
    }

    private static IAction action(String menu, String text) {
        for (IContributionItem bar : window.getMenuBarManager().getItems()) {
            for (IContributionItem item : ((MenuManager) bar).getItems()) {
                IAction action = ((ActionContributionItem) item).getAction();
                // The menu text carries its "&" mnemonic. Items match by prefix after the mnemonic
                // marks are removed.
                if (((MenuManager) bar).getMenuText().equals("&" + menu) && action.getText().replace("&", "").startsWith(text)) {
                    return action;
                }
            }
        }
        throw new AssertionError(menu + " > " + text);
    }

    /** Runs the trigger on this thread while the steps, on another thread, use the window it opens. */
    private static String play(Runnable trigger, Steps steps) throws Throwable {
        // Shells open before the trigger are excluded, so the script finds only the window the
        // trigger opens.
        Set<Shell> before = new HashSet<Shell>(Arrays.asList(display.getShells()));
        Object[] result = new Object[1];
        Thread script = new Thread(() -> {
            try {
                // The new window is a visible shell whose data is a JFace Window.
                result[0] = steps.run(await(() -> Arrays.stream(display.getShells()).filter(s -> !before.contains(s)
                        && s.isVisible() && s.getData() instanceof Window).findFirst().orElse(null)));
            } catch (Throwable t) {
                result[0] = t;
                // Disposing the new shells releases a trigger that is blocked in a dialog, so play
                // can rethrow the failure.
                display.asyncExec(() -> Arrays.stream(display.getShells()).filter(s -> !before.contains(s))
                        .forEach(Shell::dispose));
            }
        });
        script.start();
        // Runs on the UI thread and may block in the dialog's own event loop until the script
        // closes it.
        trigger.run();
        // On this UI thread await keeps dispatching events, which runs the script's syncExec and
        // asyncExec calls until it ends.
        await(() -> script.isAlive() ? null : script);
        if (result[0] instanceof Throwable) {
            throw (Throwable) result[0];
        }
        return (String) result[0];
    }

    /** Waits until the probe gives a value: on the UI thread running its event loop, elsewhere asking it. */
    private static <T> T await(Callable<T> probe) throws Exception {
        // On the UI thread the probe runs directly and events are dispatched between tries.
        // Elsewhere the probe goes through syncExec. Either way it gives up after 60 s.
        boolean here = display.getThread() == Thread.currentThread();
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end;) {
            T value = here ? probe.call() : ui(probe);
            if (value != null) {
                return value;
            }
            // The UI thread sleeps only when no event was waiting.
            if (!here || !display.readAndDispatch()) {
                Thread.sleep(here ? 10 : 50);
            }
        }
        throw new AssertionError("timed out");
    }

    private static <T> T ui(Callable<T> code) {
        Object[] result = new Object[1];
        // Checked exceptions are wrapped, because syncExec takes a Runnable. Called on the UI
        // thread, it runs the code directly.
        display.syncExec(() -> {
            try {
                result[0] = code.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return (T) result[0];
    }

    private static Object fire(Control control, Widget item, int detail) {
        Event event = new Event();
        event.item = item;
        event.detail = detail;
        control.notifyListeners(SWT.Selection, event);
        // Returns null so that it can end a Callable lambda.
        return null;
    }

    /** Pressed once enabled, later on the UI thread, as the button may open a dialog that blocks. */
    private static void press(Shell s, int id) throws Exception {
        Button button = await(() -> find(s, Button.class, b -> Integer.valueOf(id).equals(b.getData()) && b.isEnabled()));
        // Queued with asyncExec, so a blocking dialog opened by the click does not hold the
        // caller.
        display.asyncExec(() -> fire(button, null, 0));
    }

    /** Types into (or chooses in) the field after the label; a date field takes days from today. */
    private static void fill(Shell s, String label, String value) {
        ui(() -> {
            Control field = field(s, label);
            if (field instanceof DateTime) {
                Calendar day = Calendar.getInstance();
                // Days are added to today, so "-1" is yesterday. Calendar's zero-based month
                // matches what DateTime.setDate takes.
                day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(value));
                ((DateTime) field).setDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
                return fire(field, null, 0);
            } else if ((field.getStyle() & SWT.READ_ONLY) != 0) {
                ((Combo) field).select(Arrays.asList(((Combo) field).getItems()).indexOf(value));
                // A read-only combo accepts only its items, so the value is chosen by its index,
                // and the selection event is sent as a user's choice would send it.
                return fire(field, null, 0);
            } else if (field instanceof Combo) {
                ((Combo) field).setText(value);
            } else {
                ((Text) field).setText(value);
            }
            return null;
        });
    }

    private static <T extends Control> T find(Composite root, Class<T> type, Predicate<T> test) {
        for (Control child : root.getChildren()) {
            // A null test accepts any control of the type. The search is depth first and returns
            // the first match.
            if (type.isInstance(child) && (test == null || test.test(type.cast(child)))) {
                return type.cast(child);
            }
            T found = child instanceof Composite ? find((Composite) child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The control after the visible label. */
    private static Control field(Composite root, String label) {
        Label found = find(root, Label.class, l -> l.getText().equals(label) && l.isVisible());
        List<Control> siblings = Arrays.asList(found.getParent().getChildren());
        // The field is the control that follows the label among its parent's children.
        return siblings.get(siblings.indexOf(found) + 1);
    }

    private static String texts(Composite root) {
        StringBuilder texts = new StringBuilder();
        for (Control child : root.getChildren()) {
            String text = child instanceof Label ? ((Label) child).getText()
                    : child instanceof Composite ? texts((Composite) child) : "";
            // The texts of all labels are collected depth first and joined by newlines, and empty
            // texts are skipped.
            texts.append(texts.length() == 0 || text.isEmpty() ? "" : "\n").append(text);
        }
        return texts.toString();
    }
}
