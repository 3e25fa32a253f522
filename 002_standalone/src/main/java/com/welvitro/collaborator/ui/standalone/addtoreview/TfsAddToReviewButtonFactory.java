/*
 * Changes only the submitted-changelist button, keeping the other inherited buttons. The TFS
 * version opens a wizard whose page lists changesets, built from the client configuration and the
 * chosen config's options.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.tfs.TfsChangesetsSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.tfs.TfsSystem;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TfsAddToReviewButtonFactory extends DefaultAddToReviewButtonFactory
{
	public static final TfsAddToReviewButtonFactory INSTANCE = new TfsAddToReviewButtonFactory();

	private TfsAddToReviewButtonFactory()
	{
		super( TfsSystem.INSTANCE );
	}

	@Override
	protected Button createAddSubmittedChangelistButton( Composite parent,
			ISelectionProvider2<ScmConfig> scmConfigSelectionProvider )
	{
		// The label joins "Add ", the SCM system's submitted-changelists text and "...". This text
		// is read once when the button is made and read again each time a wizard is built.
		return createAddToReviewButton( parent, UIName.ADD_SUBMITTED_CHANGELISTS, new AddToReviewAdapter( "Add "
				+ scmSystem.getSubmittedAtomicChangelistsText() + "...", scmConfigSelectionProvider )
		{
			@Override
			protected AddToReviewWizard getWizard( ScmConfig scmConfig, IScmClientConfiguration clientConfig )
			{
				// The wizard title uses the same text without the trailing ellipsis.
				return new AddToReviewWizard( "Add " + scmSystem.getSubmittedAtomicChangelistsText(),
						new TfsChangesetsSelectionPage( clientConfig, scmConfig.getOptions() ) );
			}
		} );
	}

}
