/*
 * Builds a preference page where the user sets an external diff command and its argument template,
 * once for comparing a single file and once for comparing several files. createContents lays out
 * the block of widgets, loads the four stored strings into it, and then wires browse,
 * variable-insertion, preset and modify listeners onto its controls. Every text edit, including
 * one made by a preset button, runs updateEnablement, which checks the commands and arguments and
 * sets the page's message and validity. performOk writes the same four preference keys back, and
 * performDefaults refills both halves with the bundled diff command and its templates.
 */
package com.welvitro.collaborator.ui.standalone.preferences;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.collab.filetypes.CollabDiffConfigManifest;
import com.welvitro.collab.filetypes.CollabDiffConfigManifest.SubstitutionVariable;
import com.welvitro.swt.RightSizeText;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public class ExternalDiffPreferencePage extends PreferencePage {
    /**
     * The ID is the fully qualified class name, and the preferences helper registers the page
     * under it as its node id.
     */
    public static final String ID = ExternalDiffPreferencePage.class.getName();
    /**
     * Holds every widget on the page. It stays null until createContents runs, which is why
     * updateEnablement and the default and save methods test it first.
     */
    private ExternalDiffConfigBlock block;

    public ExternalDiffPreferencePage() {
        super("External Diff Launcher");
    }

    /**
     * Order matters here: the stored values are loaded with setText before the modify listeners
     * are attached, so restoring them does not trigger a validation pass, while later edits by the
     * user or by a preset button do.
     */
    @Override
    protected Control createContents(Composite parent) {
        block = new ExternalDiffConfigBlock(parent, SWT.NONE);

        // Size text widgets
        Shell shell = getShell();
        GridData singleFileArgsLayoutData = (GridData) block.singleFileArgumentsText.getLayoutData();
        GridData multipleFilesArgsLayoutData = (GridData) block.multipleFilesArgumentsText.getLayoutData();
        // Each argument box gets three text lines of height and half the monitor's usable width;
        // on a monitor whose client area is 1920 pixels wide the width hint is 960. The casts rely
        // on the block having given these texts GridData layout data.
        singleFileArgsLayoutData.heightHint = block.singleFileArgumentsText.getLineHeight() * 3;
        multipleFilesArgsLayoutData.heightHint = block.multipleFilesArgumentsText.getLineHeight() * 3;
        singleFileArgsLayoutData.widthHint = shell.getMonitor().getClientArea().width / 2;
        multipleFilesArgsLayoutData.widthHint = shell.getMonitor().getClientArea().width / 2;

        // add listeners
        block.singleFileCommandBrowseButton.addSelectionListener(new BrowseAdapter(shell, block.singleFileCommandText));
        block.multipleFilesCommandBrowseButton.addSelectionListener(new BrowseAdapter(shell, block.multipleFilesCommandText));
        // Each Variables button offers only the substitution variables listed for its mode,
        // single-file or multiple-files, and inserts the chosen one at the caret.
        block.singleFileVariablesButton.addSelectionListener(new VariablesAdapter(shell, block.singleFileArgumentsText,
                CollabDiffConfigManifest.SINGLE_FILE_VARIABLES));
        block.multipleFilesVariablesButton.addSelectionListener(new VariablesAdapter(shell, block.multipleFilesArgumentsText,
                CollabDiffConfigManifest.MULTIPLE_FILES_VARIABLES));

        // restore preferences
        IPreferenceStore prefStore = getPreferenceStore();
        // These keys must match the ones written in performOk.
        block.singleFileCommandText.setText(prefStore.getString("externalDiffSingleFileCommand"));
        block.singleFileArgumentsText.setText(prefStore.getString("externalDiffSingleFileArguments"));
        block.multipleFilesCommandText.setText(prefStore.getString("externalDiffMultipleFilesCommand"));
        block.multipleFilesArgumentsText.setText(prefStore.getString("externalDiffMultipleFilesArguments"));

        // One listener is shared by all four texts, so any edit revalidates the whole page rather
        // than only the edited field.
        ModifyListener enablementListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                updateEnablement();
            }
        };
        block.singleFileCommandText.addModifyListener(enablementListener);
        block.singleFileArgumentsText.addModifyListener(enablementListener);
        block.multipleFilesCommandText.addModifyListener(enablementListener);
        block.multipleFilesArgumentsText.addModifyListener(enablementListener);

        // Each setup method either wires a preset button pair or, on an operating system that
        // preset does not support, disables the pair and explains why in a tooltip.
        setupDiffMergePresets();
        setupAraxisMergePresets();
        setupUltraComparePresets();
        setupGuiffyPresets();
        setupBeyondComparePresets();
        return block;
    }

    /**
     * This preset pair reuses the same routines as Restore Defaults, so pressing it gives exactly
     * what performDefaults gives for that half of the page.
     */
    private void setupDiffMergePresets() {
        block.singleFilePresetSourceGearDiffMergeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                performDefaultSingleFile();
            }
        });
        block.multipleFilesPresetSourceGearDiffMergeButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                performDefaultMultipleFiles();
            }
        });
    }

    private void setupAraxisMergePresets() {
        // The pair stays usable only on Windows and Mac OS X; elsewhere both buttons are disabled
        // and no listener is added.
        if (!SystemUtils.IS_OS_WINDOWS && !SystemUtils.IS_OS_MAC_OSX) {
            block.singleFilePresetAraxisMergeButton.setEnabled(false);
            block.multipleFilesPresetAraxisMergeButton.setEnabled(false);
            block.singleFilePresetAraxisMergeButton.setToolTipText("Araxis Merge only supports Windows and Mac OS X");
            block.multipleFilesPresetAraxisMergeButton.setToolTipText("Araxis Merge only supports Windows and Mac OS X");
        } else {
            block.singleFilePresetAraxisMergeButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The separator between a switch and its value differs per OS, ':' on Windows
                    // and '=' on Mac, so the title switch becomes -title1:"..." or -title1="...".
                    // On Mac the command is a bare name, which commandExists looks up through the
                    // PATH folders.
                    String separator = new String(); // OS specific
                    if (SystemUtils.IS_OS_WINDOWS) {
                        block.singleFileCommandText.setText("C:\\Program Files\\Araxis\\Araxis Merge\\Compare.exe");
                        separator = ":";
                    } else if (SystemUtils.IS_OS_MAC) {
                        block.singleFileCommandText.setText("compare");
                        separator = "=";
                    }

                    // Each line of the template holds one argument; the ${...} placeholders are
                    // substitution variables of the kind the Variables button inserts, and the two
                    // quoted local paths come last as the files to compare.
                    block.singleFileArgumentsText.setText("-nowait \n"
                            + "-readonly \n"
                            + "-2\n"
                            + "-title1" + separator + "\"${before.version.fileName} ${before.formattedScmVersion}\"\n"
                            + "-title2" + separator + "\"${after.version.fileName} ${after.formattedScmVersion}\"\n"
                            + "\"${before.local.path}\"\n"
                            + "\"${after.local.path}\"");
                }
            });

            block.multipleFilesPresetAraxisMergeButton.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    String separator = new String();// OS specific
                    if (SystemUtils.IS_OS_WINDOWS) {
                        block.multipleFilesCommandText.setText("C:\\Program Files\\Araxis\\Araxis Merge\\Compare.exe");
                        separator = ":";
                    } else if (SystemUtils.IS_OS_MAC) {
                        block.multipleFilesCommandText.setText("compare");
                        separator = "=";
                    }
                    // Unlike the single-file template, the titles here carry only the formatted
                    // SCM versions, with no file name.
                    block.multipleFilesArgumentsText.setText("-nowait \n"
                            + "-readonly \n"
                            + "-2\n"
                            + "-title1" + separator + "\"${before.formattedScmVersion}\"\n"
                            + "-title2" + separator + "\"${after.formattedScmVersion}\"\n"
                            + "\"${before.local.path}\"\n"
                            + "\"${after.local.path}\"");
                }
            });
        }
    }

    private void setupUltraComparePresets() {
        // This pair is offered only on Windows; on any other OS both buttons are disabled with a
        // tooltip.
        if (!SystemUtils.IS_OS_WINDOWS) {
            block.singleFilePresetIDMUltraCompareButton.setEnabled(false);
            block.multipleFilesPresetIDMUltraCompareButton.setEnabled(false);
            block.singleFilePresetIDMUltraCompareButton.setToolTipText("IDM UltraCompare only supports Windows");
            block.multipleFilesPresetIDMUltraCompareButton.setToolTipText("IDM UltraCompare only supports Windows");
        } else {
            block.singleFilePresetIDMUltraCompareButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    block.singleFileCommandText.setText("C:\\Program Files\\IDM Computer Solutions\\UltraCompare\\UC.exe");
                    block.singleFileArgumentsText.setText("-t\n"
                            + "\"${before.local.path}\"\n"
                            + "\"${after.local.path}\"");
                }
            });
            block.multipleFilesPresetIDMUltraCompareButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    block.multipleFilesCommandText.setText("C:\\Program Files\\IDM Computer Solutions\\UltraCompare\\UC.exe");
                    // The multiple-files variant passes -d -r in place of the single-file -t
                    // before the two paths.
                    block.multipleFilesArgumentsText.setText("-d -r\n"
                            + "\"${before.local.path}\"\n"
                            + "\"${after.local.path}\"");
                }
            });
        }
    }

    private void setupGuiffyPresets() {
        block.singleFilePresetGuiffyButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The command is a full path on Windows and a bare name on Mac or other Unix
                // systems, resolved through PATH by commandExists. On an OS matching none of the
                // three branches the command text is left as it was, while the arguments are still
                // replaced.
                if (SystemUtils.IS_OS_WINDOWS) {
                    block.singleFileCommandText.setText("C:\\Program Files\\guiffy80\\guiffy.exe");
                } else if (SystemUtils.IS_OS_MAC) {
                    block.singleFileCommandText.setText("guiffyCL.command");
                } else if (SystemUtils.IS_OS_UNIX) {
                    block.singleFileCommandText.setText("guiffy");
                }
                block.singleFileArgumentsText.setText("-ge1 -ge2 -ve -vd -off \n"
                        + "-h1\"${before.version.fileName} ${before.formattedScmVersion}\"\n"
                        + "-h2\"${after.version.fileName} ${after.formattedScmVersion}\"\n"
                        + "\"${before.local.path}\"\n"
                        + "\"${after.local.path}\"");
            }
        });
        block.multipleFilesPresetGuiffyButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (SystemUtils.IS_OS_WINDOWS) {
                    block.multipleFilesCommandText.setText("C:\\Program Files\\guiffy80\\guiffy.exe");
                } else if (SystemUtils.IS_OS_MAC) {
                    block.multipleFilesCommandText.setText("guiffyCL.command");
                } else if (SystemUtils.IS_OS_UNIX) {
                    block.multipleFilesCommandText.setText("guiffy");
                }
                // The multiple-files arguments add -recursive and drop the file names from the -h1
                // and -h2 headers.
                block.multipleFilesArgumentsText.setText("-ge1 -ge2 -ve -vd -recursive -off \n"
                        + "-h1\"${before.formattedScmVersion}\"\n"
                        + "-h2\"${after.formattedScmVersion}\"\n"
                        + "\"${before.local.path}\"\n"
                        + "\"${after.local.path}\"");
            }
        });
    }

    private void setupBeyondComparePresets() {
        // Here the pair is disabled only on Mac and enabled on every other OS.
        if (SystemUtils.IS_OS_MAC) {
            block.singleFilePresetBeyondCompareButton.setEnabled(false);
            block.multipleFilesPresetBeyondCompareButton.setEnabled(false);
            block.singleFilePresetBeyondCompareButton.setToolTipText("Beyond Compare not supported on MacOs");
            block.multipleFilesPresetBeyondCompareButton.setToolTipText("Beyond Compare not supported on MacOs");
        } else {
            block.singleFilePresetBeyondCompareButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The Unix branch gives an absolute path, so commandExists checks that file
                    // directly rather than searching PATH.
                    if (SystemUtils.IS_OS_WINDOWS) {
                        block.singleFileCommandText.setText("C:\\Program Files\\Beyond Compare 2\\BC2.exe");
                    } else if (SystemUtils.IS_OS_UNIX) {
                        block.singleFileCommandText.setText("/usr/bin/bcompare");
                    }
                    // The switch prefix follows the platform convention, '/' on Windows and '-' on
                    // Unix, giving for example /readonly versus -readonly.
                    String argPrefix = null;
                    if (SystemUtils.IS_OS_WINDOWS) {
                        argPrefix = "/";
                    } else if (SystemUtils.IS_OS_UNIX) {
                        argPrefix = "-";
                    }

                    block.singleFileArgumentsText.setText(
                            argPrefix + "fileviewer\n"
                                    + argPrefix + "noedit\n"
                                    + argPrefix + "readonly\n"
                                    + argPrefix + "title1=\"${before.version.fileName} ${before.formattedScmVersion}\"\n"
                                    + argPrefix + "title2=\"${after.version.fileName} ${after.formattedScmVersion}\"\n"
                                    + "\"${before.local.path}\"\n"
                                    + "\"${after.local.path}\"");
                }

            });

            block.multipleFilesPresetBeyondCompareButton.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (SystemUtils.IS_OS_WINDOWS) {
                        block.multipleFilesCommandText.setText("C:\\Program Files\\Beyond Compare 2\\BC2.exe");
                    } else if (SystemUtils.IS_OS_UNIX) {
                        block.multipleFilesCommandText.setText("/usr/bin/bcompare");
                    }
                    String argPrefix = null;
                    if (SystemUtils.IS_OS_WINDOWS) {
                        argPrefix = "/";
                    } else if (SystemUtils.IS_OS_UNIX) {
                        argPrefix = "-";
                    }


                    block.multipleFilesArgumentsText.setText(
                            argPrefix + "expandall\n"
                                    + argPrefix + "readonly\n"
                                    + "\"${before.local.path}\"\n"
                                    + "\"${after.local.path}\"");
                }

            });
        }
    }

    /**
     * Fills a command text from a file chooser; cancelling the dialog makes open() return null and
     * leaves the text unchanged.
     */
    private static class BrowseAdapter extends SelectionAdapter {

        private final Shell shell;
        private final RightSizeText text;

        public BrowseAdapter(Shell shell, RightSizeText text) {
            this.shell = shell;
            this.text = text;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            FileDialog dialog = new FileDialog(shell, SWT.OPEN);
            dialog.setText("Choose an External Diff Command");
            String absolutePath = dialog.open();
            if (absolutePath == null) {
                return;
            }
            text.setText(absolutePath);
        }
    }

    /**
     * Inserts a chosen substitution variable into an argument text at the caret position rather
     * than appending it at the end.
     */
    private static class VariablesAdapter extends SelectionAdapter {

        private final Shell shell;
        private final RightSizeText text;
        private final List<SubstitutionVariable> variables;

        public VariablesAdapter(Shell shell, RightSizeText text, List<SubstitutionVariable> variables) {
            this.shell = shell;
            this.text = text;
            this.variables = variables;
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            ExternalDiffVariableSelectionDialog dialog = new ExternalDiffVariableSelectionDialog(shell, variables);
            // The dialog enables OK only while a variable is selected, so getSelection is non-null
            // on this branch.
            if (dialog.open() == Window.OK) {
                SubstitutionVariable variable = dialog.getSelection();

                // The whole text is rebuilt and set again, which also fires the modify listener
                // and revalidates the page. With text "-a -b" and the caret at 3, for example, the
                // formatted key lands between "-a " and "-b".
                StringBuilder builder = new StringBuilder(text.getText());
                builder.insert(text.getCaretPosition(), variable.getFormattedKey());
                text.setText(builder.toString());
            }
        }
    }

    /**
     * Recomputes the page's message, error and validity from the four texts. Both messages are
     * cleared first so a problem fixed since the last edit no longer shows. The multiple-files
     * command is checked before the single-file one, so when both are missing the single-file
     * error is the one left shown.
     */
    public void updateEnablement() {
        setMessage(null);
        setErrorMessage(null);
        if (block == null) {
            return;
        }

        // Existence is checked only for non-empty commands. A bare name such as "compare" or
        // "guiffy" is looked for in the PATH's folders, as the diff is started through the PATH.
        String multipleFilesCommand = block.multipleFilesCommandText.getText();
        if (!StringUtils.isEmpty(multipleFilesCommand)) {
            if (!commandExists(multipleFilesCommand)) {
                setErrorMessage("Multiple files diff command does not exist");
            }
        }

        String singleFileCommand = block.singleFileCommandText.getText();
        if (!StringUtils.isEmpty(singleFileCommand)) {
            if (!commandExists(singleFileCommand)) {
                setErrorMessage("Single file diff command does not exist");
            }
        }

        String singleFileArgs = StringUtils.defaultString(block.singleFileArgumentsText.getText());
        String multipleFilesArgs = StringUtils.defaultString(block.multipleFilesArgumentsText.getText());
        try {
            // The validator's returned text is shown only as a warning, which does not affect
            // validity; of the argument checks only a thrown exception sets an error.
            setMessage(CollabDiffConfigManifest.validateExternalDiffCommandArgs(singleFileArgs, multipleFilesArgs), WARNING);
        } catch (Exception e) {
            setErrorMessage(e.getMessage());
        }

        // The page is valid only when no error text was set above, so a warning alone still lets
        // the user accept.
        setValid(StringUtils.isEmpty(getErrorMessage()));
    }

    /**
     * A command with a folder is checked as a path; a bare name is looked for in the PATH's folders.
     */
    private static boolean commandExists(String command) {
        // For example "bin/diff" has the parent "bin" and is tested directly, relative to the
        // working directory, while "diff" has no parent and goes to the PATH search below.
        File file = new File(command);
        if (file.getParent() != null) {
            return file.exists();
        }
        // An unset PATH becomes the empty string, which split turns into no folders, so the result
        // is false; empty entries between separators are dropped by split. Only existence is
        // tested, not whether the file can be run.
        for (String folder : StringUtils.split(StringUtils.defaultString(System.getenv("PATH")), File.pathSeparator)) {
            if (new File(folder, command).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the arguments for single file comparison to the SourceGear DiffMerge default
     */
    private void performDefaultSingleFile() {
        // When the bundled command lookup returns null the command becomes empty, and
        // updateEnablement skips the existence check for an empty command.
        if (block != null) {
            String diffMergeStr = StringUtils.defaultString(ConfigUtils.getBundledDiffMergeCommand());
            block.singleFileCommandText.setText(diffMergeStr);
            // Besides the two side titles, the template passes a caption built from the after-side
            // file name and the review's id and title.
            block.singleFileArgumentsText.setText(
                    "--caption=\"Diff ${after.version.fileName} for Review #${review.id}: ${review.title}\"\n"
                            + "--title1=\"${before.version.fileName} ${before.formattedScmVersion}\"\n"
                            + "--title2=\"${after.version.fileName} ${after.formattedScmVersion}\"\n"
                            + "\"${before.local.path}\"\n"
                            + "\"${after.local.path}\"");
        }
    }

    /**
     * Sets the arguments for multiple files comparison to the SourceGear DiffMerge default
     */
    private void performDefaultMultipleFiles() {
        if (block != null) {
            String diffMergeStr = StringUtils.defaultString(ConfigUtils.getBundledDiffMergeCommand());
            block.multipleFilesCommandText.setText(diffMergeStr);
            // The multiple-files caption names the two SCM versions instead of a file name.
            block.multipleFilesArgumentsText.setText(
                    "--caption=\"Diff ${after.formattedScmVersion} against ${before.formattedScmVersion} for Review #${review.id}: ${review.title}\"\n"
                            + "--title1=\"${before.formattedScmVersion}\"\n"
                            + "--title2=\"${after.formattedScmVersion}\"\n"
                            + "\"${before.local.path}\"\n"
                            + "\"${after.local.path}\"");
        }
    }

    /**
     * Refills both halves of the page with the bundled command and its templates; the setText
     * calls fire the modify listeners, so the page is revalidated. Nothing reaches the store until
     * performOk.
     */
    @Override
    protected void performDefaults() {
        performDefaultSingleFile();
        performDefaultMultipleFiles();
        super.performDefaults();
    }

    /**
     * Saves the four texts under the keys createContents reads, storing null widget text as an
     * empty string. Nothing is stored if the page was never opened, and it returns true either
     * way.
     */
    @SuppressWarnings("deprecation")
	@Override
    public boolean performOk() {
        if (block != null) {
            String singleFileCommand = StringUtils.defaultString(block.singleFileCommandText.getText());
            String singleFileArgs = StringUtils.defaultString(block.singleFileArgumentsText.getText());
            String multipleFilesCommand = StringUtils.defaultString(block.multipleFilesCommandText.getText());
            String multipleFilesArgs = StringUtils.defaultString(block.multipleFilesArgumentsText.getText());
            IPreferenceStore prefStore = getPreferenceStore();
            prefStore.setValue("externalDiffSingleFileCommand", singleFileCommand);
            prefStore.setValue("externalDiffSingleFileArguments", singleFileArgs);
            prefStore.setValue("externalDiffMultipleFilesCommand", multipleFilesCommand);
            prefStore.setValue("externalDiffMultipleFilesArguments", multipleFilesArgs);
        }
        return true;
    }
}
