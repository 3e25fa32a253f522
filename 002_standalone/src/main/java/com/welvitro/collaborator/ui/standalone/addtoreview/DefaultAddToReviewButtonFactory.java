/*
 * Creates the buttons that start adding SCM content to a review, for one SCM system given at
 * construction. hasButtons and createButtons apply the same tests. An add-changes button appears
 * when the add-changes command accepts the system. Local or submitted changelist buttons appear
 * when it is a changelist SCM supporting them. On click, each button's AddToReviewAdapter reads
 * the first selected configuration, resolves a client configuration and checks the SCM is enabled.
 * It then opens the subclass-supplied wizard in a progress dialog, with an AddToReviewJobHandler
 * listening.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.client.commands.CommandAddChanges;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.CollabGUIApp;
import com.welvitro.collaborator.ui.standalone.CollabGuiWindow;
import com.welvitro.collaborator.ui.standalone.StandaloneUI;
import com.welvitro.collaborator.ui.standalone.wizards.FileChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.LocalChangelistsSelectionPage;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.collaborator.ui.wizards.SubmittedChangelistsSelectionPage;
import com.welvitro.jface.ISelectionChangedListener2;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.ScmNotSupportedException;
import com.welvitro.scm.ScmUtils;
import com.welvitro.swt.Button2;
import com.welvitro.swt.SwtUtils;
import com.welvitro.util.SmartBearUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class DefaultAddToReviewButtonFactory implements IAddToReviewButtonFactory
{
    private static final Log log = LogFactory.getLog(DefaultAddToReviewButtonFactory.class);
    /**
     * The SCM whose capabilities decide which buttons appear; its wording also labels the
     * changelist buttons.
     */
    protected final IScmSystem scmSystem;

    public DefaultAddToReviewButtonFactory(IScmSystem scmSystem)
    {
        this.scmSystem = scmSystem;
    }

    /**
     * Mirrors createButtons: returns true exactly when that method would add at least one button.
     * A system in neither list yields false.
     */
    public boolean hasButtons()
    {
        if (CommandAddChanges.VALID_SCMS.contains(scmSystem))
            return true;

        if (ScmUtils.CHANGELIST_SCMS.contains(scmSystem))
        {
            if (scmSystem.supportsLocalAtomicChangelists())
                return true;

            if (scmSystem.supportsSubmittedAtomicChangelists())
                return true;
        }

        return false;
    }

    public void createButtons(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        createAddChangesButton(parent, selectionProvider);
        createAddChangelistButtons(parent, selectionProvider);
    }

    /**
     * Adds nothing for systems outside the changelist list; otherwise adds up to two buttons,
     * local first, then submitted.
     */
    protected void createAddChangelistButtons(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        if (!ScmUtils.CHANGELIST_SCMS.contains(scmSystem))
            return;

        if (scmSystem.supportsLocalAtomicChangelists())
            createAddLocalChangelistButton(parent, selectionProvider);

        if (scmSystem.supportsSubmittedAtomicChangelists())
            createAddSubmittedChangelistButton(parent, selectionProvider);
    }

    protected Button createAddLocalChangelistButton(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        // The button label and wizard title come from the system's own changelist wording, e.g. a
        // text of X gives 'Add X...' on the button and 'Add X' as the title.
        return createAddToReviewButton(parent, UIName.ADD_LOCAL_CHANGELISTS, new AddToReviewAdapter("Add " + scmSystem.getLocalAtomicChangelistsText() + "...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                return new AddToReviewWizard("Add " + scmSystem.getLocalAtomicChangelistsText(), new LocalChangelistsSelectionPage(clientConfig, scmConfig.getOptions()));
            }
        });
    }

    protected Button createAddSubmittedChangelistButton(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        return createAddToReviewButton(parent, UIName.ADD_SUBMITTED_CHANGELISTS, new AddToReviewAdapter("Add " + scmSystem.getSubmittedAtomicChangelistsText() + "...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                return new AddToReviewWizard("Add " + scmSystem.getSubmittedAtomicChangelistsText(), new SubmittedChangelistsSelectionPage(clientConfig, scmConfig.getOptions()));
            }
        });
    }

    /**
     * Uses a Button2 so a tooltip can explain why it is disabled. Returns null when the
     * add-changes command does not accept this system, so callers cannot assume a button.
     */
    protected Button2 createAddChangesButton(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        if (!CommandAddChanges.VALID_SCMS.contains(scmSystem))
            return null;

        // Add Changes button
        final Button2 addChangesButton = new Button2(parent, SWT.NONE);
        addChangesButton.setLayoutData(GridDataFactory.swtDefaults().create());
        SwtUtils.setName(addChangesButton.getInnerButton(), UIName.ADD_CHANGES);
        AddToReviewAdapter adapter = new AddToReviewAdapter("Add Changes...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                final IScmOptions options = scmConfig.getOptions();
                // The single current directory is passed twice, filling both directory sets the
                // file page takes.
                final Set<File> directories = Collections.singleton(options.getCurrentDirectory());

                return new AddToReviewWizard("Add Files",
                        new FileChangesSelectionPage(clientConfig, options,
                                directories, directories));
            }
        };
        addChangesButton.setText(adapter.getButtonText());
        addChangesButton.setDisabledToolTipText("Can not Add Changes because SCM Configuration does not have a Local Path configured");
        addChangesButton.addSelectionListener(adapter);

        // Maintain enabled/disabled state on selection change
        selectionProvider.addSelectionChangedListener(new ISelectionChangedListener2<ScmConfig>()
        {
            public void selectionChanged(List<ScmConfig> selection)
            {
                ScmConfig scmConfig = SmartBearUtils.getFirstObject(selection);
                // Enabled only when a configuration is selected and has a local path, matching the
                // disabled tooltip set above.
                addChangesButton.setEnabled(scmConfig != null && scmConfig.getOptions().getCurrentDirectory() != null);
            }
        });
        return addChangesButton;
    }

    public final IScmSystem getScmSystem()
    {
        return scmSystem;
    }

    /**
     * Selection listener shared by every add-to-review button. It holds the label and the
     * selection provider and runs the common checks on click, leaving only the wizard to
     * subclasses.
     */
    protected abstract static class AddToReviewAdapter extends SelectionAdapter
    {
        private final String buttonText;
        private final ISelectionProvider2<ScmConfig> selectionProvider;

        protected AddToReviewAdapter(String buttonText, ISelectionProvider2<ScmConfig> selectionProvider)
        {
            this.buttonText = buttonText;
            this.selectionProvider = selectionProvider;
        }

        private final String getButtonText()
        {
            return buttonText;
        }

        /**
         * Final, so subclasses cannot skip the steps: resolve the client configuration, check
         * edition support, then open the wizard. A configuration error or an unsupported SCM shows
         * an error and returns before any wizard is built.
         */
        public final void widgetSelected(SelectionEvent e)
        {
            if (log.isDebugEnabled())
                log.debug("Running '" + getButtonText() + "'");

            ScmConfig scmConfig;
            // The selection is read at click time, so the current selection, not the one at button
            // creation, decides the configuration.
            scmConfig = SmartBearUtils.getFirstObject(selectionProvider.getSelection());

            if (log.isDebugEnabled())
                log.debug("Using ScmConfig with Path = '" + scmConfig.getOptions().getCurrentDirectory() + "', Options = " + scmConfig.getOptions());

            IScmClientConfiguration clientConfig = null;
            try
            {
                clientConfig = CollabGUIApp.getClientConfiguration(CollabGuiWindow.INSTANCE, scmConfig);
            }
            catch (ScmConfigurationException e1)
            {
                CollaboratorUI.openError(CollabGuiWindow.INSTANCE.getShell(), "Error determining SCM Configuration", e1, false, true);
                return;
            }

            // Status logging happens only at debug level; a communication failure there is logged
            // and does not stop the add.
            if (log.isDebugEnabled())
            {
                log.debug("Using " + clientConfig.getScmSystem().getName() + " clientConfig instance: " + clientConfig.getDisplayableConfiguration());


                try
                {
                    clientConfig.logStatus(new NullProgressMonitor());
                }
                catch (ScmCommunicationException ex)
                {
                    StandaloneUI.log("Could not log status of SCM configuration", ex);
                }
            }

            try
            {
                // Throws when this edition does not support the SCM, which ends the click after an
                // error dialog.
                ScmUtils.checkScmEnabled(clientConfig);
            }
            catch (ScmNotSupportedException ex)
            {
                String message =
                        "SCM '" + clientConfig.getScmSystem().getName() +
                                "' is not supported in this edition. Detected configuration '" +
                                clientConfig.getDisplayableConfiguration() + "'";

                CollaboratorUI.openError(CollabGuiWindow.INSTANCE.getShell(), message, ex, false, false);
                return;
            }

            AddToReviewWizard wizard = getWizard(scmConfig, clientConfig);
            // The handler is attached before the dialog opens, so it receives the job's completion
            // and can open the new review.
            wizard.setJobListener(new AddToReviewJobHandler());
            ProgressWizardDialog dlg = new ProgressWizardDialog(CollabGuiWindow.INSTANCE.getShell(), wizard);
            dlg.open();
        }

        protected abstract AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig);
    }

    /**
     * Shared by subclasses: the same adapter supplies the label and handles clicks. No
     * enable/disable logic is added here; callers attach their own listener if they need one.
     */
    protected static Button createAddToReviewButton(Composite parent, UIName name, AddToReviewAdapter adapter)
    {
        Button button = new Button(parent, SWT.NONE);
        button.setLayoutData(GridDataFactory.swtDefaults().create());
        button.setText(adapter.getButtonText());
        button.addSelectionListener(adapter);
        SwtUtils.setName(button, name);
        return button;
    }
}
