/*
 * Supplies the Git branch-comparison page. createControl builds a GitBranchesBlock, forwards combo
 * edits to the wizard listener, and starts a background task through the wizard's
 * ProgressWizardDialog. That task lists branches from the Git client configuration and fills both
 * combos on the UI thread. getDiffArgs joins the two branch names with a space, getWarningMessage
 * requires both, and init and save keep the combo text in dialog settings. setWizard must be
 * called before createControl, which dereferences the wizard.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.ui.standalone.StandaloneUI;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.git.GitClientConfiguration;
import com.welvitro.util.commons.ArrayUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class GitBranchesDiffBuilder implements IDiffBuilder {
    private static final String DIALOG_SETTINGS_BEFORE_TEXT = "Before text";
    private static final String DIALOG_SETTINGS_AFTER_TEXT = "After text";

    /**
     * The constructor casts its argument, so passing a configuration of any other type throws
     * ClassCastException at construction.
     */
    private final GitClientConfiguration clientConfig;
    /**
     * Set through setWizard; createControl reads its container, so it must be non-null by then.
     */
    private Wizard wizard;
    private GitBranchesBlock block;

    public GitBranchesDiffBuilder(IScmClientConfiguration clientConfig) {
        this.clientConfig = (GitClientConfiguration) clientConfig;
    }

    @Override
    public void createControl(Composite parent, Shell parentShell, IDiffBuilderListener listener) {
        block = new GitBranchesBlock(parent, SWT.NONE);
        block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        block.beforeGitBranchesCombo.addModifyListener(listener);
        block.afterGitBranchesCombo.addModifyListener(listener);

        // Populate branch combo values asynchronously.
        ((ProgressWizardDialog) wizard.getContainer()).runAsync(new ProgressWizardDialog.ISimpleRunnableWithProgress() {
            @Override
            public void run(IProgressMonitor monitor) {
                // All 100 units of work are handed to the SubProgressMonitor used by listBranches.
                monitor.beginTask("Loading branches", 100);

                List<String> branchesList;
                try {
                    branchesList = clientConfig.listBranches(new SubProgressMonitor(monitor, 100));
                } catch (ScmCommunicationException e) {
                    StandaloneUI.log("Unable to list branches for git client configuration", e);
                    return;
                }

                monitor.done();

                final String[] branches = branchesList.toArray(ArrayUtils.EMPTY_STRING_ARRAY);
                // SWT widgets may only be touched on the UI thread, so filling the combos is
                // passed to the display with syncExec and the background thread waits until it
                // finishes.
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The page can be closed while branches are still loading; calling
                        // setItems on a disposed widget would throw an SWTException.
                        if (block.isDisposed())
                            return;

                        // Both combos receive the same array, so either side can pick any listed
                        // branch.
                        block.beforeGitBranchesCombo.setItems(branches);
                        block.afterGitBranchesCombo.setItems(branches);
                    }
                });
            }
        });
    }

    @Override
    public String getDescription() {
        return "Compare two branches";
    }

    @Override
    public String getDiffArgs() {
        if (null == block) {
            return StringUtils.EMPTY;
        }

        // Gives the before branch, a single space, then the after branch; main and feature/x
        // become "main feature/x". Nothing is quoted.
        StringBuilder b = new StringBuilder();
        b.append(block.beforeGitBranchesCombo.getText());
        b.append(" ");
        b.append(block.afterGitBranchesCombo.getText());
        return b.toString();
    }

    @Override
    public String getName() {
        return "Branches";
    }

    @Override
    public String getWarningMessage() {
        if (null == block) {
            return null;
        }

        // Only blankness is checked, so choosing the same branch on both sides passes.
        if (StringUtils.isBlank(block.beforeGitBranchesCombo.getText())) {
            return "Before branch must be specified";
        }
        if (StringUtils.isBlank(block.afterGitBranchesCombo.getText())) {
            return "After branch must be specified";
        }

        return null;
    }

    @Override
    public void init(IDialogSettings dialogSettings) {
        if (block == null) {
            return;
        }

        // There are no defaults here: a missing setting becomes "" through defaultString, leaving
        // the combo empty.
        block.beforeGitBranchesCombo.setText(StringUtils.defaultString(dialogSettings.get(DIALOG_SETTINGS_BEFORE_TEXT)));
        block.afterGitBranchesCombo.setText(StringUtils.defaultString(dialogSettings.get(DIALOG_SETTINGS_AFTER_TEXT)));
    }

    @Override
    public void save(IDialogSettings dialogSettings) {
        if (block == null) {
            return;
        }

        dialogSettings.put(DIALOG_SETTINGS_BEFORE_TEXT, block.beforeGitBranchesCombo.getText());
        dialogSettings.put(DIALOG_SETTINGS_AFTER_TEXT, block.afterGitBranchesCombo.getText());
    }

    /**
     * Must be called before createControl, which uses the wizard's container to run the branch
     * listing.
     */
    public void setWizard(Wizard wizard) {
        this.wizard = wizard;
    }
}
