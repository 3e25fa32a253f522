/*
 * Runs the add-changes, add-changelist and print-to-review wizards through a GuiLauncher's
 * argument parsing, much as a user would. play runs the application on this thread while a Script
 * thread finds the wizard dialog and presses its buttons through the display. Each test gets a
 * fresh config folder holding the server login and a browser script. The browser script writes the
 * URL it is given to a file, and openedReview reads the review id from that file and fetches the
 * review from the server to check the upload. The static helpers search a widget tree depth first.
 */
package com.welvitro.collaborator.ui.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.ScmOptions;
import com.welvitro.ccollab.client.GuiLauncher;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.ccollab.datamodel.Engine;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.standalone.ScmConfigManager;
import com.welvitro.collaborator.standalone.changes.AdaptableFile;
import com.welvitro.collaborator.support.TestPlatform;
import com.welvitro.collaborator.ui.CollaboratorErrorDialog;
import com.welvitro.collaborator.ui.standalone.wizards.FileContentProvider;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.collaborator.ui.wizards.ReviewSelectionPage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The add-to-review applications run as the launcher runs them, started in a working copy by a new user (a config
 * folder of their own), while a script on another thread uses the wizard; the review server stand-in gets the upload.
 */
public class AddToReviewAppsTest {
    /**
     * A fresh folder for each test holds the config folder, the repositories and the file the
     * browser writes.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private String configDir;
    /**
     * Written by the browser script with the review page URL that the application opens at the
     * end.
     */
    private File opened;

    @BeforeClass
    public static void start() throws Exception {
        TestPlatform.start();
    }

    @AfterClass
    public static void restore() throws Exception {
        TestPlatform.start();
    }

    @Before
    public void newUser() throws Exception {
        // Holds the previous config folder so that oldUser can restore it after the test.
        configDir = System.getProperty(ConfigUtils.CONFIG_DIR_PROPERTY);
        System.setProperty(ConfigUtils.CONFIG_DIR_PROPERTY, temp.newFolder("config").getPath());
        opened = new File(temp.getRoot(), "opened.txt");
        // The script writes its first argument, the URL, to opened.txt, which replaces the file on
        // each call.
        File browser = TestPlatform.write(temp.newFile("browser.sh"), "#!/bin/sh\necho \"$1\" > " + opened + "\n");
        browser.setExecutable(true);
        // Saved into the new config folder, so the application logs in and opens pages without
        // asking.
        ConfigUtils.saveConfig("url", TestPlatform.url());
        ConfigUtils.saveConfig("user", TestPlatform.USER);
        ConfigUtils.saveConfig("password", TestPlatform.PASSWORD);
        ConfigUtils.saveConfig("browser", browser.getPath());
    }

    @After
    public void oldUser() {
        System.setProperty(ConfigUtils.CONFIG_DIR_PROPERTY, configDir);
    }

    @Test
    public void addChangesUploadsTheGivenModifiedFileToAnExistingReview() throws Throwable {
        File repo = TestPlatform.gitRepo(temp.newFolder("repo"));
        // b.txt is changed too but is not named in the arguments. The upload must hold a.txt
        // alone.
        TestPlatform.write(new File(repo, "b.txt"), "two changed\n");
        Review review = Collaborator.login().getEngine().createReview("Existing");

        // The arguments after the script are the review id and one file path, given as they would
        // be on the command line.
        play(new AddChangesWizard(), GuiLauncher.ADD_CHANGES, repo, new Script() {
            void steps() throws Exception {
                press(IDialogConstants.NEXT_ID);
                press(IDialogConstants.FINISH_ID);
            }
        }, String.valueOf(review.getId()), new File(repo, "a.txt").getPath());

        // The browser must have opened the existing review rather than a new one.
        assertEquals(review.getId(), openedReview().getId());
        Changelist changelist = openedReview().getChangelists().get(0);
        assertEquals(List.of("a.txt"), changelist.getFilePaths());
        assertEquals("one changed\n", new String(changelist.getFileContent("a.txt"), StandardCharsets.UTF_8));
    }

    @Test
    public void addChangelistOffersTheCommitsCommentsAsTitleAndUploadsThem() throws Throwable {
        File repo = TestPlatform.gitRepo(temp.newFolder("repo"));
        // The second commit changes only a.txt. HEAD~1 is then the first commit, whose comment is
        // "first".
        TestPlatform.run(repo, "git", "commit", "-q", "-am", "Change a");
        String first = TestPlatform.run(repo, "git", "rev-parse", "HEAD~1").trim();
        String second = TestPlatform.run(repo, "git", "rev-parse", "HEAD").trim();

        play(new AddChangelistWizard(), GuiLauncher.ADD_CHANGELIST, repo, new Script() {
            void steps() throws Exception {
                Text title = ui(() -> find(wizard().reviewPage.getControl(), Text.class));
                // The title field fills in from the commits after their comments load. The two
                // comments are joined with "; " in commit order.
                await(() -> "first; Change a".equals(title.getText()));
                press(IDialogConstants.FINISH_ID);
            }
        }, "new", first, second);

        Review review = openedReview();
        assertEquals("first; Change a", review.getTitle());
        List<String> uploaded = new ArrayList<String>();
        for (Changelist changelist : review.getChangelists()) {
            uploaded.add(changelist.getComment() + ": " + changelist.getFilePaths());
        }
        // Each commit becomes its own changelist, carrying its comment and only the files it
        // touched.
        assertEquals(List.of("first: [a.txt, b.txt]", "Change a: [a.txt]"), uploaded);
    }

    @Test
    public void printToReviewUploadsThePageImagesAsOneDocument() throws Throwable {
        File page1 = TestPlatform.write(temp.newFile("p1.png"), "page one");
        File page2 = TestPlatform.write(temp.newFile("p2.png"), "page two");

        play(new PrintToReviewWizard(), GuiLauncher.PRINT_TO_REVIEW, temp.getRoot(), new Script() {
            void steps() throws Exception {
                press(IDialogConstants.FINISH_ID);
            }
        }, "--document-name", "Specs/Design", "--page-image", page1.getPath(), "--page-image", page2.getPath(), "new");

        Changelist document = openedReview().getChangelists().get(0);
        // Each page image is stored under the document name as a folder: "Specs/Design" plus
        // "p1.png" gives "Specs/Design/p1.png".
        assertEquals(List.of("Specs/Design/p1.png", "Specs/Design/p2.png"), document.getFilePaths());
        assertEquals("page two", new String(document.getFileContent("Specs/Design/p2.png"), StandardCharsets.UTF_8));
    }

    @Test
    public void reviewSpecChoosesANewTheLastOrTheGivenReviewAndRefusesOthers() throws Exception {
        Engine engine = Collaborator.login().getEngine();
        int older = engine.createReview("older").getId();
        int newer = engine.createReview("newer").getId();
        // "new" and a missing spec behave the same: the page is complete, no review id is chosen,
        // and the page shows an informational message.
        assertEquals("true null No title given: the review gets the server's default title", spec("new"));
        assertEquals("true null No title given: the review gets the server's default title", spec(null));
        // "last" picks the most recently created review, which here is newer rather than older.
        assertEquals("true " + newer + " null", spec("last"));
        assertEquals("true " + older + " null", spec(String.valueOf(older)));
        // An id the server does not know, or any other word, leaves the page incomplete and gives
        // an error message instead of an id.
        assertEquals("false null Review 999999 was not found", spec("999999"));
        assertEquals("false null Unknown review 'newest': give new, ask, last or a review id", spec("newest"));
    }

    /**
     * Opens the wizard with the review spec until the user's reviews are listed: whether the review page is complete,
     * the chosen review and the page's error or message.
     */
    private static String spec(String spec) throws InterruptedException {
        // The wizard is not run through an application, so the review page is driven on its own.
        AddToReviewWizard wizard = new AddToReviewWizard("Add", null);
        wizard.reviewPage.setReviewSpec(spec);
        ProgressWizardDialog dialog = new ProgressWizardDialog(null, wizard);
        // A non-blocking open lets this method pump the event loop itself while the reviews load.
        dialog.setBlockOnOpen(false);
        dialog.open();
        Table reviews = find(dialog.getShell(), Table.class);
        // Events are dispatched for up to 30 s until the reviews table gets its first row. The
        // thread sleeps only when no event was waiting.
        for (long end = System.currentTimeMillis() + 30000; reviews.getItemCount() == 0 && System.currentTimeMillis() < end;) {
            if (!dialog.getShell().getDisplay().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        assertTrue("the user's reviews were not listed within 30 s", reviews.getItemCount() > 0);
        ReviewSelectionPage page = wizard.reviewPage;
        // Gives, for example, "true 12 null" for a complete page with review 12 and no message.
        // The error message wins over the plain message.
        String result = page.isPageComplete() + " " + page.getReviewId() + " "
                + (page.getErrorMessage() != null ? page.getErrorMessage() : page.getMessage());
        dialog.close();
        return result;
    }

    @Test
    public void askProfileTakesTheFilesFromASavedScmConfigurationChosenAfterTheReview() throws Throwable {
        File repo = TestPlatform.gitRepo(temp.newFolder("repo"));
        ScmOptions options = new ScmOptions();
        options.setCurrentDirectory(repo);
        // The configuration is saved under the repository folder, while the application starts in
        // another folder.
        ScmConfigManager.load(new NullProgressMonitor()).add(new ScmConfig(options));
        // With the profile set to "ask", the wizard offers the saved configurations on a page
        // after the review page.
        ConfigUtils.saveConfig("profile", "ask");

        play(new AddChangesWizard(), GuiLauncher.ADD_CHANGES, temp.newFolder("elsewhere"), new Script() {
            void steps() throws Exception {
                press(IDialogConstants.NEXT_ID);
                IWizardPage configs = ui(() -> dialog.getCurrentPage());
                assertEquals("scmConfigs", configs.getName());
                // GTK may report the offered configuration's selection twice, each report building a new changes
                // page: as a user would, go back and on again when the page shown is not the one Finish takes
                while (true) {
                    press(IDialogConstants.NEXT_ID);
                    assertEquals("fileChanges", ui(() -> dialog.getCurrentPage().getName()));
                    // The probe gives "ready" once Finish is allowed, and "stale" when the page
                    // after the configurations is no longer the one shown. It gives null while
                    // neither holds, so await keeps polling.
                    if (await(() -> wizard().canFinish() ? "ready"
                            : wizard().getNextPage(configs) != dialog.getCurrentPage() ? "stale" : null).equals("ready")) {
                        break;
                    }
                    // On a stale page, going back and then on again shows the page that the wizard
                    // now builds.
                    press(IDialogConstants.BACK_ID);
                }
                press(IDialogConstants.FINISH_ID);
            }
        }, "new");

        assertEquals(List.of("a.txt"), openedReview().getChangelists().get(0).getFilePaths());
    }

    @Test
    public void addChangesInAFolderWithoutScmSaysSoAndEnds() throws Throwable {
        play(new AddChangesWizard(), GuiLauncher.ADD_CHANGES, temp.newFolder("plain"), new Script() {
            void steps() throws Exception {
                // The application reports the missing SCM in an error dialog and never shows the
                // wizard.
                CollaboratorErrorDialog error = await(() -> window(CollaboratorErrorDialog.class));
                assertEquals("Operation not supported by this SCM Configuration", ui(() -> labels(error.getShell())));
                press(error.getShell(), IDialogConstants.OK_ID);
            }
        }, "new", "x.txt");
    }

    @Test
    public void addChangelistShowsAnUnknownChangelistOnItsPage() throws Throwable {
        File repo = TestPlatform.gitRepo(temp.newFolder("repo"));
        play(new AddChangelistWizard(), GuiLauncher.ADD_CHANGELIST, repo, new Script() {
            void steps() throws Exception {
                // The page is looked up by name, and await waits until the wizard has added it.
                IWizardPage page = await(() -> wizard().getPage("Changelist"));
                assertEquals("Changelist 'deadbeef' not found", await(() -> page.getErrorMessage()));
                // With the changelist not found, neither the page nor the wizard may allow Finish.
                assertFalse(ui(() -> page.isPageComplete() || wizard().canFinish()));
                press(IDialogConstants.CANCEL_ID);
            }
        }, "new", "deadbeef");
    }

    @Test
    public void aFolderWhoseChangedFilesAreDeletedCanBeOpenedOnTheFilesPage() throws Exception {
        File emptied = temp.newFolder("keep");
        File removed = new File(temp.getRoot(), "lib");
        // The folder lib is never created, so the tree must find children from the listed files
        // rather than from the disk.
        FileContentProvider tree = new FileContentProvider(List.of(new AdaptableFile(new File(emptied, "k.c")),
                new AdaptableFile(new File(removed, "util.c"))));
        assertTrue(tree.hasChildren(new AdaptableFile(emptied)));
        assertTrue(tree.hasChildren(new AdaptableFile(removed)));
    }

    @Test
    public void printToReviewRefusesABlankDocumentNameOrOneEndingInASeparator() throws Throwable {
        File page1 = TestPlatform.write(temp.newFile("p1.png"), "page one");
        play(new PrintToReviewWizard(), GuiLauncher.PRINT_TO_REVIEW, temp.getRoot(), new Script() {
            void steps() throws Exception {
                IWizardPage page = ui(() -> wizard().getPage("print-to-review"));
                Text name = ui(() -> find(page.getControl(), Text.class));
                // The launch name "docs/" ends in '/', so the page opens with that message and the
                // wizard cannot finish.
                assertEquals("Name must not end in '/' false", ui(() -> page.getMessage() + " " + wizard().canFinish()));
                // Each row pairs an input with its expected message. A null message means the
                // input is accepted.
                for (String[] input : new String[][] { { " ", "Enter a name for the document" },
                        { "docs\\", "Name must not end in '\\'" }, { "docs/spec", null } }) {
                    ui(() -> {
                        name.setText(input[0]);
                        return null;
                    });
                    // Expected and actual use the same form: message, a space, then the other
                    // flag. For "docs/spec" the message is null and the page is complete, which
                    // gives "null true" on both sides.
                    assertEquals(input[0], input[1] + " " + (input[1] == null), ui(() -> page.getMessage() + " " + page.isPageComplete()));
                }
                press(IDialogConstants.CANCEL_ID);
            }
        }, "--document-name", "docs/", "--page-image", page1.getPath(), "new");
    }

    /** The review that the application opened in the browser, as the server holds it. */
    private Review openedReview() throws Exception {
        // Waits up to 10 s (100 checks, 100 ms apart) for the browser script to write the URL.
        for (int i = 0; i < 100 && !opened.isFile(); i++) {
            Thread.sleep(100);
        }
        // The review id is the run of digits after "reviewid=" in the opened URL.
        Matcher id = Pattern.compile("reviewid=(\\d+)").matcher(Files.readString(opened.toPath()));
        assertTrue(id.find());
        return Collaborator.login().getEngine().getReview(Integer.parseInt(id.group(1)));
    }

    /**
     * Runs the application on this thread with the arguments the launcher gives it when started in dir, the script
     * alongside.
     */
    private static void play(StandaloneUI app, GuiLauncher launcher, File dir, Script script, String... args) throws Throwable {
        // user.dir is changed only while the launcher builds its arguments, so relative paths
        // resolve against dir. finally restores it even when parsing fails.
        String userDir = System.getProperty("user.dir");
        Map<Object, Object> map;
        System.setProperty("user.dir", dir.getPath());
        try {
            map = launcher.buildArgs(args);
        } finally {
            System.setProperty("user.dir", userDir);
        }
        // The script must start first, because app.run blocks this thread in the event loop until
        // the application ends.
        script.start();
        Object result = app.run(map);
        script.join();
        // A script failure is rethrown before the exit code is checked, because the script
        // disposes every shell on failure.
        if (script.failure != null) {
            throw script.failure;
        }
        // An application that ends normally, after Finish or after Cancel, returns EXIT_OK.
        assertEquals(IPlatformRunnable.EXIT_OK, result);
    }

    /**
     * Uses the wizard from its own thread and waits for it to close; on a failure it closes every window so that the
     * application ends.
     */
    private abstract static class Script extends Thread {
        /**
         * Captured on the test thread when the script is created. The script thread then reaches
         * the UI only through syncExec and asyncExec on this display.
         */
        final Display display = Display.getDefault();
        ProgressWizardDialog dialog;
        Throwable failure;

        abstract void steps() throws Exception;

        @Override
        public void run() {
            try {
                // Blocks until the application shows its wizard dialog. Most steps and helpers
                // read the dialog from this field.
                dialog = await(() -> window(ProgressWizardDialog.class));
                steps();
                // After the steps, waits up to 30 s for the wizard to close. ui gives null once
                // the display is gone, and that counts as closed.
                for (int i = 0; i < 300 && Boolean.TRUE.equals(ui(() -> dialog.getShell() != null)); i++) {
                    Thread.sleep(100);
                }
                assertFalse("the wizard stayed open", Boolean.TRUE.equals(ui(() -> dialog.getShell() != null)));
            } catch (Throwable t) {
                // Disposing every shell ends the application's event loop, so app.run returns and
                // play can rethrow this failure.
                failure = t;
                ui(() -> {
                    Arrays.stream(display.getShells()).forEach(Shell::dispose);
                    return null;
                });
            }
        }

        AddToReviewWizard wizard() {
            // The wizard is reached through the dialog's current page.
            return (AddToReviewWizard) dialog.getCurrentPage().getWizard();
        }

        <T> T window(Class<T> type) {
            // Each JFace window stores itself as its shell's data. A match must also be visible,
            // so a hidden window is not taken.
            return Arrays.stream(display.getShells()).filter(s -> s.isVisible() && type.isInstance(s.getData()))
                    .findFirst().map(s -> type.cast(s.getData())).orElse(null);
        }

        /** Null once the application has ended. */
        <T> T ui(Callable<T> code) {
            Object[] result = new Object[1];
            try {
                // Checked exceptions from the code are wrapped, because syncExec takes a plain
                // Runnable.
                display.syncExec(() -> {
                    try {
                        result[0] = code.call();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
            } catch (SWTException e) {
                // A disposed display means the application has ended. Any other SWT error is
                // rethrown.
                if (e.code != SWT.ERROR_DEVICE_DISPOSED) {
                    throw e;
                }
            }
            return (T) result[0];
        }

        /** Waits for the code, run on the UI thread, to give something other than null or false. */
        <T> T await(Callable<T> code) throws Exception {
            // Polls for up to 30 s, 100 checks 100 ms apart. Both null and Boolean.FALSE mean not
            // yet.
            for (int i = 0; i < 300; i++) {
                T value = ui(code);
                if (value != null && !Boolean.FALSE.equals(value)) {
                    return value;
                }
                Thread.sleep(100);
            }
            throw new AssertionError("waited in vain");
        }

        void press(int id) throws Exception {
            press(dialog.getShell(), id);
        }

        /**
         * As a click: only while the button is enabled. Pressed later on the UI thread, as it may open a dialog that
         * blocks.
         */
        void press(Shell shell, int id) throws Exception {
            boolean[] pressed = new boolean[1];
            while (!pressed[0]) {
                // Only an enabled button whose data is the dialog id counts, for example
                // IDialogConstants.NEXT_ID.
                Control button = await(() -> Arrays.stream(all(shell)).filter(c -> c instanceof Button && c.isEnabled()
                        && Integer.valueOf(id).equals(c.getData())).findFirst().orElse(null));
                // The click is queued rather than sent with syncExec, so a dialog that the
                // listener opens and blocks in cannot block this thread.
                display.asyncExec(() -> {
                    // Enablement is checked again on the UI thread, because the button may have
                    // been disabled after it was found. A click on a disabled button is skipped
                    // and retried.
                    pressed[0] = button.isEnabled();
                    if (pressed[0]) {
                        button.notifyListeners(SWT.Selection, new Event());
                    }
                });
                // This round trip through the UI thread's queue runs after the queued click, so
                // pressed is read only once the click has run or been skipped.
                ui(() -> null);
            }
        }
    }

    /**
     * Lists the descendants depth first, each parent before its children.
     */
    static Control[] all(Composite root) {
        List<Control> all = new ArrayList<Control>();
        for (Control child : root.getChildren()) {
            all.add(child);
            if (child instanceof Composite) {
                all.addAll(Arrays.asList(all((Composite) child)));
            }
        }
        return all.toArray(new Control[0]);
    }

    static <T extends Control> T find(Control root, Class<T> type) {
        // The root must be a Composite. The first control of that type in depth-first order is
        // returned, or null if there is none.
        return Arrays.stream(all((Composite) root)).filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    static String labels(Shell shell) {
        StringBuilder text = new StringBuilder();
        for (Control control : all(shell)) {
            // Empty labels are skipped, so the result has no blank lines. Texts are joined with
            // newlines.
            if (control instanceof Label && !((Label) control).getText().isEmpty()) {
                text.append(text.length() == 0 ? "" : "\n").append(((Label) control).getText());
            }
        }
        return text.toString();
    }
}
