/*
 * Adds Subversion buttons: the inherited defaults, then an add-diffs button. When it acts,
 * getWizard wraps the chosen ScmConfig and the Subversion client configuration in one
 * SubversionDiffHelper. That helper is shared by the revisions, branches and dates diff builders
 * that feed the diff selection page for the Subversion diff command.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.ccollab.client.commands.diffs.CommandAddSvnDiffs;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.diffs.IDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.SubversionBranchesDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.SubversionDatesDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.SubversionDiffHelper;
import com.welvitro.collaborator.ui.standalone.diffs.SubversionRevisionsDiffBuilder;
import com.welvitro.collaborator.ui.standalone.wizards.DiffChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.subversion.SubversionClientConfiguration;
import com.welvitro.scm.impl.subversion.SubversionSystem;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Composite;

public class SubversionAddToReviewButtonFactory extends DefaultAddToReviewButtonFactory
{
	public static final SubversionAddToReviewButtonFactory INSTANCE = new SubversionAddToReviewButtonFactory();

	private SubversionAddToReviewButtonFactory()
	{
		super( SubversionSystem.INSTANCE );
	}

	@Override
	public boolean hasButtons()
	{
		return true;
	}

	@Override
	public void createButtons( Composite parent, ISelectionProvider2<ScmConfig> scmConfigSelectionProvider )
	{
		// Default buttons are added before the diffs button, matching the Perforce factory's
		// order.
		super.createButtons( parent, scmConfigSelectionProvider );
		createAddToReviewButton( parent, UIName.ADD_SCM_DIFFS, new AddToReviewAdapter( "Add Subversion Diffs...",
				scmConfigSelectionProvider )
		{
			@Override
			protected AddToReviewWizard getWizard( ScmConfig scmConfig, IScmClientConfiguration clientConfig )
			{
				// The cast requires the client configuration for this button to be a
				// SubversionClientConfiguration; any other type throws ClassCastException here,
				// before a wizard is shown.
				SubversionClientConfiguration svnClientConfig = ( SubversionClientConfiguration )clientConfig;
				// One helper instance is passed to all three builders, so they work from the same
				// ScmConfig and client configuration.
				SubversionDiffHelper svnConfig = new SubversionDiffHelper( scmConfig, svnClientConfig );

				// Order here is revisions, branches, dates, which is the order the page receives
				// them.
				List<IDiffBuilder> diffBuilders = Arrays.asList( new SubversionRevisionsDiffBuilder( svnConfig ),
						new SubversionBranchesDiffBuilder( svnConfig ), new SubversionDatesDiffBuilder( svnConfig ) );

				IChangesSelectionPage changesPage = new DiffChangesSelectionPage( CommandAddSvnDiffs.DESCRIPTOR,
						scmConfig, diffBuilders );

				return new AddToReviewWizard( "Add Subversion Diffs", changesPage );
			}
		} );
	}
}
