/*
 * Supplies the AccuRev buttons for starting an add-to-review. These are the inherited add-changes
 * and changelist buttons, plus one that opens a diff wizard built around a single streams diff
 * builder. One shared instance is tied to the AccuRev system through the superclass constructor.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.ccollab.client.commands.diffs.CommandAddAccuRevDiffs;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.diffs.AccuRevStreamsDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.IDiffBuilder;
import com.welvitro.collaborator.ui.standalone.wizards.DiffChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.accurev.AccuRevSystem;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class AccuRevAddToReviewButtonFactory extends DefaultAddToReviewButtonFactory
{
    /**
     * Shared instance; the constructor is private, so callers use this one.
     */
    public static AccuRevAddToReviewButtonFactory INSTANCE = new AccuRevAddToReviewButtonFactory();

    private AccuRevAddToReviewButtonFactory()
    {
        super(AccuRevSystem.INSTANCE);
    }

    /**
     * Always true, so the diffs button is offered even when the inherited capability checks would
     * find no buttons for AccuRev.
     */
    public boolean hasButtons()
    {
        return true;
    }

    public void createButtons(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        super.createButtons(parent, selectionProvider);

        // No selection listener is attached to this button, so, unlike the add-changes button, it
        // stays enabled whatever configuration is selected.
        createAddToReviewButton(parent, UIName.ADD_SCM_DIFFS, new AddToReviewAdapter("Add AccuRev Diffs...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                // The page gets a single builder, the streams one.
                List<IDiffBuilder> diffBuilders = Arrays.asList(
                        new AccuRevStreamsDiffBuilder()
                );
                // The AccuRev diffs command descriptor tells the page which command its diffs are
                // for.
                IChangesSelectionPage changesPage = new DiffChangesSelectionPage(CommandAddAccuRevDiffs.DESCRIPTOR, scmConfig, diffBuilders);
                return new AddToReviewWizard("Add Accurev Diffs", changesPage);
            }
        });
    }
}
