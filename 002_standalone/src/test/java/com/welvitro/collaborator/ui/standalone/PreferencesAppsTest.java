/*
 * End-to-end UI tests for the standalone preference applications. Each test runs an application's
 * run() on the test thread with arguments built by a GuiLauncher constant. Meanwhile a Script
 * thread polls the SWT display for the expected window, reads and sets widgets through syncExec,
 * and presses buttons through asyncExec so that modal dialogs do not block it. After run()
 * returns, play rethrows any script failure and checks EXIT_OK, and the test then checks what was
 * written to the config files or the preference store. The static helpers at the end locate
 * controls by type and by label text or dialog button id, walking the widget tree depth-first.
 */
package com.welvitro.collaborator.ui.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.IGlobalOptions;
import com.welvitro.ccollab.client.GuiLauncher;
import com.welvitro.collaborator.preferences.PreferenceConstants;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.support.TestPlatform;
import com.welvitro.collaborator.ui.CollaboratorErrorDialog;
import com.welvitro.collaborator.ui.preferences.ServerConnectionPage;
import com.welvitro.collaborator.ui.standalone.preferences.ExternalDiffConfigBlock;
import com.welvitro.collaborator.ui.standalone.preferences.ExternalDiffPreferencePage;
import com.welvitro.collaborator.ui.standalone.preferences.ExternalDiffVariableSelectionDialog;
import com.welvitro.collaborator.ui.standalone.preferences.MiscPrefsPage;
import com.welvitro.collaborator.ui.standalone.preferences.VariableSelectionBlock;

import java.net.URL;
import java.util.Arrays;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The preference applications run as the launcher runs them (argument map from the config files and the command
 * line, run() on this thread) while a script on another thread finds their windows and uses them.
 */
public class PreferencesAppsTest {
    /**
     * A fresh directory for each test; it holds the file that serves as an existing external diff
     * command.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before the first test, on the same thread that later calls run() and creates
        // the default Display.
        TestPlatform.start();
    }

    @AfterClass
    public static void restore() throws Exception {
        // Drops the interval the misc page test saves (17), so a later run again starts from the 5
        // that test asserts first; the platform is then started again.
        PrefsHelper.getEclipsePrefsNode().remove(PreferenceConstants.P_ACTION_REFRESH);
        TestPlatform.start();
    }

    @Test
    public void showPrefsWithoutPageIdChecksTheServerConnectionAndSavesItToTheConfigFile() throws Throwable {
        // a new process remembers no last page; as a real start, only the stored key holds the password
        new PreferenceDialog(null, new PreferenceManager()) {
            {
                // The dialog is never opened; the anonymous subclass only gives access to the
                // protected setter that clears the page remembered by earlier tests in this JVM.
                setSelectedNodePreference(null);
            }
        };
        PrefsHelper.getEclipsePrefsNode().remove(PreferenceConstants.P_PASSWORD);
        // Seeds the config with the right URL but a wrong user and password, so the first Test
        // Connection must fail.
        ConfigUtils.saveConfig("url", TestPlatform.url());
        ConfigUtils.saveConfig("user", "bob");
        ConfigUtils.saveConfig("password", "old");

        play(new ShowPrefs(), GuiLauncher.SHOW_PREFS, new Script() {
            void steps() throws Exception {
                PreferenceDialog dialog = await(PreferenceDialog.class);
                Shell shell = dialog.getShell();
                assertTrue(ui(() -> dialog.getSelectedPage()) instanceof ServerConnectionPage);
                assertEquals("bob", ui(() -> ((Text) field(shell, "User name:")).getText()));
                assertEquals("old", ui(() -> ((Text) field(shell, "Password:")).getText()));

                // Only the user is corrected here while the password is still "old", so the check
                // below reports bad credentials.
                fill(shell, "User name:", TestPlatform.USER);
                assertEquals("Could not connect to the server:\n\nInvalid user name or password", check(shell));
                fill(shell, "Password:", TestPlatform.PASSWORD);
                assertEquals("Connected to " + TestPlatform.url() + " as alice.", check(shell));
                // An empty URL is tried after a success to show the check reads the current field
                // text; the URL is restored before OK so the good values are saved.
                fill(shell, "Server URL:", "");
                assertEquals("Could not connect to the server:\n\nNo server URL is configured", check(shell));
                fill(shell, "Server URL:", TestPlatform.url());
                press(shell, IDialogConstants.OK_ID);
            }

            // Presses Test Connection, waits for the result box, captures its label text and
            // dismisses it, so the next step finds only the preference dialog open.
            private String check(Shell shell) throws Exception {
                press(shell, "Test Connection");
                MessageDialog message = await(MessageDialog.class);
                String text = ui(() -> labels(message.getShell()));
                press(message.getShell(), IDialogConstants.OK_ID);
                return text;
            }
        });
        // Read back from the config files after run() has ended, proving OK wrote all three values
        // there.
        IGlobalOptions saved = ConfigUtils.loadConfigFiles().getA();
        assertEquals(new URL(TestPlatform.url()), saved.getUrl());
        assertEquals(TestPlatform.USER, saved.getUser());
        assertEquals(TestPlatform.PASSWORD, saved.getPassword());
    }

    @Test
    public void externalDiffPageRefusesUnknownVariablesAndMissingCommandsAndSavesGoodValues() throws Throwable {
        // A real, empty file is enough for the page's existence check; its path plus ".missing"
        // names a file that does not exist.
        final String command = temp.newFile("mydiff").getPath();
        play(new ShowPrefs(), GuiLauncher.SHOW_PREFS, new Script() {
            void steps() throws Exception {
                PreferenceDialog dialog = await(PreferenceDialog.class);
                ExternalDiffPreferencePage page = (ExternalDiffPreferencePage) ui(() -> dialog.getSelectedPage());
                ExternalDiffConfigBlock block = ui(() -> find(dialog.getShell(), ExternalDiffConfigBlock.class, null));
                Button ok = ui(() -> find(dialog.getShell(), Button.class, IDialogConstants.OK_ID));
                ui(() -> {
                    // All edits run in one ui block so each error message is read right after
                    // validation reacts to the change.
                    block.singleFileArgumentsText.setText("--left ${nonsense}");
                    assertEquals("Unknown variable ${nonsense} in the single file arguments", page.getErrorMessage());
                    assertFalse(page.isValid() || ok.isEnabled());
                    block.singleFileArgumentsText.setText("--left ");
                    block.singleFileCommandText.setText(command + ".missing");
                    assertEquals("Single file diff command does not exist", page.getErrorMessage());
                    // a bare name is looked for in the PATH
                    block.singleFileCommandText.setText("sh");
                    assertEquals(null, page.getErrorMessage());
                    block.singleFileCommandText.setText("no-such-diff-tool");
                    assertEquals("Single file diff command does not exist", page.getErrorMessage());
                    block.singleFileCommandText.setText(command);
                    // Puts the caret at offset 7, just after the seven characters of "--left ",
                    // where the picker must insert the variable.
                    block.singleFileArgumentsText.setSelection(7);
                    return null;
                });
                // the variables picker inserts the chosen variable at the caret
                press(block.singleFileVariablesButton);
                ExternalDiffVariableSelectionDialog picker = await(ExternalDiffVariableSelectionDialog.class);
                ui(() -> {
                    VariableSelectionBlock list = find(picker.getShell(), VariableSelectionBlock.class, null);
                    // Selects the first variable in the list; the assertion below shows it is
                    // ${before.local.path}.
                    list.variableListViewer.setSelection(new StructuredSelection(list.variableListViewer.getElementAt(0)));
                    return null;
                });
                press(picker.getShell(), IDialogConstants.OK_ID);
                // Waits for the picker's shell to go before reading the text, since the insertion
                // happens as the picker closes.
                awaitClosed(picker);
                assertEquals("--left ${before.local.path}", ui(() -> block.singleFileArgumentsText.getText()));
                assertTrue(ui(() -> page.isValid() && ok.isEnabled()));
                press(ok);
            }
        }, "--page-id", ExternalDiffPreferencePage.ID);
        // The values reach ConfigUtils only after OK, so this also checks the page's save path.
        assertEquals(command, ConfigUtils.getExternalDiffSingleFileCommand());
        assertEquals("--left ${before.local.path}", ConfigUtils.getExternalDiffSingleFileCommandArgs());
    }

    @Test
    public void miscPageSetsTheActionItemsRefreshInterval() throws Throwable {
        play(new ShowPrefs(), GuiLauncher.SHOW_PREFS, new Script() {
            void steps() throws Exception {
                PreferenceDialog dialog = await(PreferenceDialog.class);
                // The --page-id argument decides the first page, here the misc page.
                assertTrue(ui(() -> dialog.getSelectedPage()) instanceof MiscPrefsPage);
                ui(() -> {
                    Spinner minutes = find(dialog.getShell(), Spinner.class, null);
                    assertEquals(5, minutes.getSelection());
                    minutes.setSelection(17);
                    return null;
                });
                press(dialog.getShell(), IDialogConstants.OK_ID);
            }
        }, "--page-id", MiscPrefsPage.ID);
        // The spinner value is stored through PrefsHelper, not the config files.
        assertEquals(17, PrefsHelper.getPrefs().getActionRefresh());
    }

    @Test
    public void externalDiffErrorShowsTheErrorThenTheExternalDiffPage() throws Throwable {
        // The trailing argument becomes the detail text shown under the fixed heading in the error
        // dialog.
        play(new ExternalDiffErrorUI(), GuiLauncher.EXTERNAL_DIFF_ERROR, new Script() {
            void steps() throws Exception {
                CollaboratorErrorDialog error = await(CollaboratorErrorDialog.class);
                assertEquals("Error launching external diff program\n\ndiff tool crashed", ui(() -> labels(error.getShell())));
                // Closing the error is what opens the preference dialog; Cancel there ends the
                // application without saving.
                press(error.getShell(), IDialogConstants.OK_ID);
                PreferenceDialog dialog = await(PreferenceDialog.class);
                assertTrue(ui(() -> dialog.getSelectedPage()) instanceof ExternalDiffPreferencePage);
                press(dialog.getShell(), IDialogConstants.CANCEL_ID);
            }
        }, "diff tool crashed");
    }

    @Test
    public void externalDiffConfigPromptClosesItselfUntouchedAndItsButtonOpensTheExternalDiffPage() throws Throwable {
        // find strips '&' mnemonics, so this plain text matches the button even if its label
        // carries one.
        final String label = "Click here to configure " + StandaloneUI.PRODUCT_NAME + " External Diff Launcher";
        play(new ExternalDiffConfigPrompt(), GuiLauncher.EXTERNAL_DIFF_CONFIG_PROMPT, new Script() {
            void steps() throws Exception {
                PopupDialog prompt = await(PopupDialog.class);
                long shown = System.currentTimeMillis();
                assertTrue(ui(() -> find(prompt.getShell(), Button.class, label) != null));
                // Polls for up to 15 s; the display is disposed only when the application ends,
                // which here requires the prompt to close itself.
                while (!display.isDisposed() && System.currentTimeMillis() < shown + 15000) {
                    Thread.sleep(100);
                }
                assertTrue("the prompt did not close itself", display.isDisposed());
                // More than 4 s must pass, so a prompt that vanished at once would fail.
                assertTrue(System.currentTimeMillis() - shown > 4000);
            }
        });
        play(new ExternalDiffConfigPrompt(), GuiLauncher.EXTERNAL_DIFF_CONFIG_PROMPT, new Script() {
            void steps() throws Exception {
                PopupDialog prompt = await(PopupDialog.class);
                long shown = System.currentTimeMillis();
                press(ui(() -> find(prompt.getShell(), Button.class, label)));
                PreferenceDialog dialog = await(PreferenceDialog.class);
                assertTrue(ui(() -> dialog.getSelectedPage()) instanceof ExternalDiffPreferencePage);
                // the prompt's 5 s timer must leave the preferences open
                Thread.sleep(Math.max(0, shown + 6000 - System.currentTimeMillis()));
                press(dialog.getShell(), IDialogConstants.CANCEL_ID);
            }
        });
    }

    /**
     * Runs the application on this thread with the arguments the launcher gives it, the script alongside.
     */
    private static void play(StandaloneUI app, GuiLauncher launcher, Script script, String... args) throws Throwable {
        // The script starts first because run() keeps this thread in the event loop until every
        // window closes.
        script.start();
        Object result = app.run(launcher.buildArgs(args));
        script.join();
        // A script failure is thrown before the exit code check, so the real cause is reported
        // rather than a mismatched result.
        if (script.failure != null) {
            throw script.failure;
        }
        assertEquals(IPlatformRunnable.EXIT_OK, result);
    }

    /**
     * Uses the windows from its own thread; on a failure it closes every window so that the application ends.
     */
    private abstract static class Script extends Thread {
        /**
         * The field initializer runs while the test thread builds the Script, so this is that
         * thread's Display, the one run() uses.
         */
        final Display display = Display.getDefault();
        /**
         * Written on the script thread and read only after join(), which makes the write visible.
         */
        Throwable failure;

        interface UI<T> {
            T get() throws Exception;
        }

        abstract void steps() throws Exception;

        @Override
        public void run() {
            try {
                steps();
            } catch (Throwable t) {
                // syncExec wraps anything thrown inside a ui block in an SWTException; unwrapping
                // one level reports the original assertion or exception.
                failure = t instanceof SWTException && t.getCause() != null ? t.getCause() : t;
                try {
                    // Disposing every shell lets run() return so play can reach join(); if the
                    // display is already gone, asyncExec throws and nothing is left to close.
                    display.asyncExec(() -> Arrays.stream(display.getShells()).forEach(Shell::dispose));
                } catch (SWTException e) {
                    // already ended
                }
            }
        }

        <T> T ui(final UI<T> code) {
            // A one-slot array carries the result out of the lambda, which cannot assign a local.
            final Object[] result = new Object[1];
            display.syncExec(() -> {
                try {
                    result[0] = code.get();
                } catch (Exception e) {
                    // Runnable cannot throw checked exceptions, so they are wrapped and then
                    // unwrapped again in run().
                    throw new RuntimeException(e);
                }
            });
            return (T) result[0];
        }

        <T extends Window> T await(final Class<T> type) throws Exception {
            // 300 polls of 100 ms give about 30 s; a JFace Window stores itself as its shell's
            // data, and the visibility check skips shells created but not yet opened.
            for (int i = 0; i < 300; i++) {
                Object window = ui(() -> Arrays.stream(display.getShells())
                        .filter(s -> s.isVisible() && type.isInstance(s.getData())).findFirst().map(Shell::getData).orElse(null));
                if (window != null) {
                    return type.cast(window);
                }
                Thread.sleep(100);
            }
            throw new AssertionError("no " + type.getSimpleName() + " opened");
        }

        void awaitClosed(Window window) throws Exception {
            // Window.getShell() returns null once the window has closed; after about 30 s this
            // returns without failing even if the window is still open.
            for (int i = 0; i < 300 && ui(() -> window.getShell() != null); i++) {
                Thread.sleep(100);
            }
        }

        /** Pressed later on the UI thread, as the button may open a dialog that blocks. */
        void press(final Button button) {
            // The Event carries no fields, which is enough for listeners that only react to the
            // selection.
            display.asyncExec(() -> button.notifyListeners(SWT.Selection, new Event()));
        }

        void press(Shell shell, Object textOrId) {
            // A String matches the button text, an Integer the dialog button id that JFace stores
            // as the button's data.
            press(ui(() -> find(shell, Button.class, textOrId)));
        }

        void fill(Shell shell, String label, String value) {
            // Runs on the UI thread, where setText also fires the field's modify listeners.
            ui(() -> {
                ((Text) field(shell, label)).setText(value);
                return null;
            });
        }
    }

    /**
     * The first control of the type under root whose text without mnemonics (or dialog button id) matches.
     */
    static <T extends Control> T find(Composite root, Class<T> type, Object textOrId) {
        for (Control child : root.getChildren()) {
            // Pre-order search: a matching child wins over its own descendants and over later
            // siblings; a null textOrId takes the first control of the type.
            if (type.isInstance(child) && (textOrId == null || textOrId.equals(text(child)) || textOrId.equals(child.getData()))) {
                return type.cast(child);
            }
            if (child instanceof Composite) {
                T found = find((Composite) child, type, textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The control next to a label. */
    static Control field(Composite root, String label) {
        // A missing label makes this throw a NullPointerException, so a wrong label text fails the
        // calling step.
        Label found = find(root, Label.class, label);
        Control[] siblings = found.getParent().getChildren();
        // The field is the sibling right after the label in its parent's child order; a label that
        // comes last would throw an index error.
        return siblings[Arrays.asList(siblings).indexOf(found) + 1];
    }

    /**
     * Joins the non-empty texts of all nested labels depth-first with one newline between them;
     * buttons are excluded, and composites with no label text add no separator.
     */
    static String labels(Composite root) {
        StringBuilder text = new StringBuilder();
        for (Control child : root.getChildren()) {
            if (child instanceof Label && !text(child).isEmpty()) {
                text.append(text.length() == 0 ? "" : "\n").append(text(child));
            } else if (child instanceof Composite) {
                String inner = labels((Composite) child);
                text.append(text.length() == 0 || inner.isEmpty() ? "" : "\n").append(inner);
            }
        }
        return text.toString();
    }

    private static String text(Control control) {
        String text = control instanceof Button ? ((Button) control).getText()
                : control instanceof Label ? ((Label) control).getText() : null;
        // Controls other than buttons and labels yield null, which never equals a search text in
        // find; removing '&' lets "&OK" match "OK".
        return text == null ? null : text.replace("&", "");
    }
}
