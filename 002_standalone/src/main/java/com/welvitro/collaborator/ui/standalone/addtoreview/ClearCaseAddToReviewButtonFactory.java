/*
 * Builds the ClearCase add-to-review buttons: the inherited add-changes button, buttons for the
 * user's own activities and for activities, and one that opens a versions wizard. A single
 * selection listener enables them from the first selected SCM configuration. Versions need a local
 * directory; both activity buttons also need an empty CCRC server URL. The superclass
 * createButtons is not called, so the generic changelist buttons are not added here.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.clearcase.ClearCaseAddVersionsWizard;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.LocalChangelistsSelectionPage;
import com.welvitro.collaborator.ui.wizards.SubmittedChangelistsSelectionPage;
import com.welvitro.jface.ISelectionChangedListener2;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.clearcase.ClearCaseSystem;
import com.welvitro.util.SmartBearUtils;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ClearCaseAddToReviewButtonFactory extends DefaultAddToReviewButtonFactory
{
    public static ClearCaseAddToReviewButtonFactory INSTANCE = new ClearCaseAddToReviewButtonFactory();

    private ClearCaseAddToReviewButtonFactory()
    {
        super(ClearCaseSystem.INSTANCE);
    }

    /**
     * Always true, whichever superclass lists contain ClearCase, because this class adds its own
     * buttons.
     */
    public boolean hasButtons()
    {
        return true;
    }

    @Override
    public void createButtons(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        // Adds nothing, and returns null, when ClearCase is not among the SCMs the add-changes
        // command accepts.
        createAddChangesButton(parent, selectionProvider);

        // Kept in a final local so the listener below can toggle it.
        final Button addMyActivitiesButton = createAddToReviewButton(parent, UIName.ADD_LOCAL_CHANGELISTS, new AddToReviewAdapter("Add My Activities...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                return new AddToReviewWizard("Add My Activities", new LocalChangelistsSelectionPage(clientConfig, scmConfig.getOptions()));
            }
        });

        final Button addActivitiesButton = createAddToReviewButton(parent, UIName.ADD_SUBMITTED_CHANGELISTS, new AddToReviewAdapter("Add Activities...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                return new AddToReviewWizard("Add Activities", new SubmittedChangelistsSelectionPage(clientConfig, scmConfig.getOptions()));
            }
        });

        final Button addVersionsButton = createAddToReviewButton(parent, UIName.ADD_VERSIONS, new AddToReviewAdapter("Add Versions...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                // Uses a dedicated versions wizard rather than a changes selection page.
                return new ClearCaseAddVersionsWizard(scmConfig, clientConfig);
            }
        });

        // Enable-disable buttons
        selectionProvider.addSelectionChangedListener(new ISelectionChangedListener2<ScmConfig>()
        {
            public void selectionChanged(List<ScmConfig> selection)
            {
                // Only the first selected configuration counts; if this yields null, all three
                // buttons are disabled.
                ScmConfig scmConfig = SmartBearUtils.getFirstObject(selection);

                boolean enabledAddVersions = scmConfig != null &&
                        scmConfig.getOptions().getCurrentDirectory() != null;
                // Example: a configuration with a local directory and a CCRC server URL set
                // enables Add Versions but leaves both activity buttons disabled.
                boolean enabledActivities = enabledAddVersions &&
                        StringUtils.isEmpty(scmConfig.getOptions().getCcrcServerUrl());
                addMyActivitiesButton.setEnabled(enabledActivities);
                addActivitiesButton.setEnabled(enabledActivities);
                addVersionsButton.setEnabled(enabledAddVersions);
            }
        });
    }
}
