/*
 * Two-step ClearCase wizard for adding versions to a review. The constructor hands a version-spec
 * page to the superclass and links that page back to this wizard. addChangesPage then adds a
 * local-files selection page, rooted at the config's current directory, ahead of the superclass's
 * pages. The getters expose the config, client configuration and selection page within the
 * package.
 */
package com.welvitro.collaborator.ui.standalone.clearcase;

import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.scm.IScmClientConfiguration;

public class ClearCaseAddVersionsWizard extends AddToReviewWizard
{
	private final ScmConfig scmConfig;
	private IScmClientConfiguration clientConfig;

	private LocalFilesSelectionPage selectionPage;

	public ClearCaseAddVersionsWizard( ScmConfig scmConfig, IScmClientConfiguration clientConfig )
	{
		// The casts rely on the superclass storing the page passed here in changesPage.
		super( "Add Versions", new ClearCaseVersionSpecPage( "Specify file versions" ) );
		( ( ClearCaseVersionSpecPage )changesPage ).setWizard( this );
		( ( ClearCaseVersionSpecPage )changesPage ).setDescription( "Specify the before and after versions to add to the Review" );

		this.scmConfig = scmConfig;
		this.clientConfig = clientConfig;
	}

	@Override
	public void addChangesPage()
	{
		selectionPage = new LocalFilesSelectionPage( scmConfig.getOptions().getCurrentDirectory(),
				clientConfig );
		selectionPage.setDescription( "Select files to add to the Review" );
		addPage( selectionPage );

		// The file selection page is added before calling super, so it comes before any pages the
		// superclass adds.
		super.addChangesPage();
	}

	/**
	 * Null until addChangesPage has run.
	 */
	LocalFilesSelectionPage getSelectionPage()
	{
		return selectionPage;
	}

	ScmConfig getScmConfig()
	{
		return scmConfig;
	}

	IScmClientConfiguration getClientConfiguration()
	{
		return clientConfig;
	}
}
