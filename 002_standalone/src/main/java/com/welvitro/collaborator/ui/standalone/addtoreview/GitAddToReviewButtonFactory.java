/*
 * Builds the Git add-to-review buttons: the inherited add-changes and changelist buttons, followed
 * by a Git diffs button whose wizard compares branches. The branch builder is handed the wizard it
 * feeds. The wizard is created from the page first, then linked back to the builder before being
 * returned.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.ccollab.client.commands.diffs.CommandAddGitDiffs;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.diffs.GitBranchesDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.IDiffBuilder;
import com.welvitro.collaborator.ui.standalone.wizards.DiffChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.git.GitSystem;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class GitAddToReviewButtonFactory extends DefaultAddToReviewButtonFactory
{
    public static final GitAddToReviewButtonFactory INSTANCE = new GitAddToReviewButtonFactory();

    private GitAddToReviewButtonFactory()
    {
        super(GitSystem.INSTANCE);
    }

    /**
     * Always true, because the Git diffs button is added unconditionally.
     */
    public boolean hasButtons()
    {
        return true;
    }

    public void createButtons(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        // Built before the other buttons but registered last, so the Git diffs button comes after
        // them in the parent.
        AddToReviewAdapter gitAddToReviewAdapter = new AddToReviewAdapter("Add Git Diffs...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                // A new builder is made on every click from the freshly resolved client
                // configuration.
                GitBranchesDiffBuilder gitBranchesDiffBuilder = new GitBranchesDiffBuilder(clientConfig);
                List<IDiffBuilder> diffBuilders = Collections.singletonList(gitBranchesDiffBuilder);
                IChangesSelectionPage changesPage = new DiffChangesSelectionPage(
                        CommandAddGitDiffs.DESCRIPTOR, scmConfig, diffBuilders
                );
                AddToReviewWizard wiz = new AddToReviewWizard("Add Git Diffs", changesPage);
                // Linked after construction because the wizard itself needs the page built from
                // this builder first.
                gitBranchesDiffBuilder.setWizard(wiz);
                return wiz;
            }
        };

        createAddChangesButton(parent, selectionProvider);
        createAddChangelistButtons(parent, selectionProvider);
        // No listener toggles this button, so, unlike the inherited add-changes button, it stays
        // enabled without a local path.
        createAddToReviewButton(parent, UIName.ADD_SCM_DIFFS, gitAddToReviewAdapter);
    }
}
