/*
 * Adds Perforce buttons. The inherited default buttons come first, then an add-diffs button. When
 * that button acts, getWizard builds a diff selection page for the Perforce diff command. The page
 * offers branch, label and date diff builders and is bound to the ScmConfig chosen at that moment.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.ccollab.client.commands.diffs.CommandAddP4Diffs;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.diffs.IDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.PerforceBranchDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.PerforceDatesDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.PerforceLabelsDiffBuilder;
import com.welvitro.collaborator.ui.standalone.wizards.DiffChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.perforce.PerforceSystem;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class PerforceAddToReviewButtonFactory extends DefaultAddToReviewButtonFactory
{
	public static final PerforceAddToReviewButtonFactory INSTANCE = new PerforceAddToReviewButtonFactory();

	private PerforceAddToReviewButtonFactory()
	{
		super( PerforceSystem.INSTANCE );
	}

	@Override
	public boolean hasButtons()
	{
		return true;
	}

	@Override
	public void createButtons( Composite parent, ISelectionProvider2<ScmConfig> scmConfigSelectionProvider )
	{
		// Inherited buttons are created first, so the diffs button lands after them in the
		// parent's layout order.
		super.createButtons( parent, scmConfigSelectionProvider );
		createAddToReviewButton( parent, UIName.ADD_SCM_DIFFS, new AddToReviewAdapter( "Add Perforce Diffs...",
				scmConfigSelectionProvider )
		{
			@Override
			protected AddToReviewWizard getWizard( ScmConfig scmConfig, IScmClientConfiguration clientConfig )
			{
				// New builder instances are made for each wizard, so no builder state carries over
				// between runs; list order is branch, labels, dates.
				List<IDiffBuilder> diffBuilders = Arrays.asList( new PerforceBranchDiffBuilder(),
						new PerforceLabelsDiffBuilder(), new PerforceDatesDiffBuilder() );
				IChangesSelectionPage changesPage = new DiffChangesSelectionPage( CommandAddP4Diffs.DESCRIPTOR,
						scmConfig, diffBuilders );

				return new AddToReviewWizard( "Add Perforce Diffs", changesPage );
			}
		} );
	}
}
