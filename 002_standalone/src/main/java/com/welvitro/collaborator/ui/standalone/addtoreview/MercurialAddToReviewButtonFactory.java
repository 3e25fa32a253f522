/*
 * Adds the Mercurial add-to-review buttons. A generic add-changes button comes first, then a diffs
 * button whose wizard is built only when the button acts, using the Mercurial diff command
 * descriptor and the current SCM config.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.ccollab.client.commands.diffs.CommandAddHgDiffs;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.diffs.IDiffBuilder;
import com.welvitro.collaborator.ui.standalone.wizards.DiffChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.mercurial.MercurialSystem;

import java.util.Collections;

import org.eclipse.swt.widgets.Composite;

public class MercurialAddToReviewButtonFactory extends DefaultAddToReviewButtonFactory
{
	public static final MercurialAddToReviewButtonFactory INSTANCE = new MercurialAddToReviewButtonFactory();

	private MercurialAddToReviewButtonFactory()
	{
		super( MercurialSystem.INSTANCE );
	}

	@Override
	public boolean hasButtons()
	{
		return true;
	}

	@Override
	public void createButtons( Composite parent, ISelectionProvider2<ScmConfig> scmConfigSelectionProvider )
	{
		// The anonymous adapter defers wizard creation to getWizard, so each click gets a fresh
		// page bound to the ScmConfig chosen at that moment.
		AddToReviewAdapter addMercurialDiffs = new AddToReviewAdapter( "Add Mercurial Diffs...",
				scmConfigSelectionProvider )
		{
			@Override
			protected AddToReviewWizard getWizard( ScmConfig scmConfig, IScmClientConfiguration clientConfig )
			{
				// The empty builder list gives the diff page no preset ways to build a diff,
				// unlike the Perforce and Subversion pages.
				IChangesSelectionPage changesPage = new DiffChangesSelectionPage(CommandAddHgDiffs.DESCRIPTOR, scmConfig,
						Collections.<IDiffBuilder> emptyList() );

				return new AddToReviewWizard( "Add Mercurial Diffs", changesPage );
			}
		};

		// Calls createAddChangesButton directly rather than super.createButtons, so only these two
		// buttons are added, in this order.
		createAddChangesButton( parent, scmConfigSelectionProvider );
		createAddToReviewButton( parent, UIName.ADD_SCM_DIFFS, addMercurialDiffs );
	}
}
