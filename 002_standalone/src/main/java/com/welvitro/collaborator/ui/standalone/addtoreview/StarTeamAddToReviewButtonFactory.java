/*
 * Adds a StarTeam diffs button after the add-to-review buttons of the inherited factory, which is
 * bound to the StarTeam system through the superclass constructor. The button's adapter builds a
 * wizard whose single page offers three ways to choose StarTeam diffs (by dates, labels or
 * revisions) and uses the StarTeam diffs command descriptor.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.ccollab.client.commands.diffs.CommandAddStarTeamDiffs;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.diffs.IDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.StarTeamDatesDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.StarTeamLabelsDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.StarTeamRevisionsDiffBuilder;
import com.welvitro.collaborator.ui.standalone.wizards.DiffChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.starteam.StarTeamSystem;

import java.util.Arrays;

import org.eclipse.swt.widgets.Composite;

/**
 * Button factory for StarTeam: the inherited buttons plus one for diffs by dates, labels or
 * revisions.
 */
public class StarTeamAddToReviewButtonFactory extends DefaultAddToReviewButtonFactory
{
    /**
     * The single shared instance; the private constructor keeps other instances from being made.
     */
    public static final StarTeamAddToReviewButtonFactory INSTANCE = new StarTeamAddToReviewButtonFactory();

    private StarTeamAddToReviewButtonFactory()
    {
        super(StarTeamSystem.INSTANCE);
    }

    /**
     * Always true, since createButtons adds at least the diffs button.
     */
    public boolean hasButtons()
    {
        return true;
    }

    public void createButtons(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        // The inherited buttons are created first, so the StarTeam button follows them in the
        // parent.
        super.createButtons(parent, selectionProvider);

        createAddToReviewButton(parent, UIName.ADD_SCM_DIFFS, new AddToReviewAdapter("Add StarTeam Diffs...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                // Each call builds a new wizard and page over the ScmConfig passed in, with the
                // builders listed as dates, labels, revisions.
                return new AddToReviewWizard("Add StarTeam Diffs", new DiffChangesSelectionPage(CommandAddStarTeamDiffs.DESCRIPTOR, scmConfig,
                        Arrays.<IDiffBuilder>asList(new StarTeamDatesDiffBuilder(), new StarTeamLabelsDiffBuilder(), new StarTeamRevisionsDiffBuilder())));
            }
        });
    }
}
