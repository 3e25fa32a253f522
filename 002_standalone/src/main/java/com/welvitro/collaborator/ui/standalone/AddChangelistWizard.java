/*
 * Runs the add-to-review wizard for changelist ids given on the command line. The page factory
 * makes a page only for SCMs in ScmUtils.CHANGELIST_SCMS. The page fetches each id through the
 * client configuration using the wizard's background runner, and stops at the first failure with
 * an error message. On success it fills the viewer, or keeps the list for when the viewer is
 * built, selects every changelist, suggests a review title and marks itself complete. When the
 * profile is "ask", the wizard gets no preset SCM options and loading waits until the page is
 * first shown; otherwise loading starts as soon as the page joins a wizard.
 */
package com.welvitro.collaborator.ui.standalone;

import com.google.common.collect.Lists;
import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.standalone.wizards.IChangesSelectionPageFactory;
import com.welvitro.collaborator.ui.standalone.wizards.StandaloneScmConfigAddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.AtomicChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AtomicChangesViewer;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.progress.IteratorWithProgress;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.ScmUtils;
import com.welvitro.util.SmartBearUtils;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class AddChangelistWizard extends AddToReviewStandaloneUI
{
	public static final String ID = "com.welvitro.collaborator.ui.standalone.AddChangelist";

	@Override
	protected AddToReviewWizard createAddToReviewWizard()
	{
		return new StandaloneScmConfigAddToReviewWizard( "Add Changelists",
				new IChangesSelectionPageFactory() {

					@Override
					public IChangesSelectionPage createChangesPage(
							IScmClientConfiguration clientConfig, IScmOptions options) {
						// Returning null means no changelist page is offered for this SCM.
						if( !ScmUtils.CHANGELIST_SCMS.contains( clientConfig.getScmSystem() ) )
							return null;
						
						return new GenericChangelistSelectionPage(options, clientConfig);
					}
					
				}
				, isAskProfile() ? null : getScmOptions() );
	}

	private boolean isAskProfile()
	{
		return StringUtils.equalsIgnoreCase( getGlobalOptions().getProfile(), "ask" );
	}

	private List<String> getChangelistIds() {
		// Reads the parsed argument "<changelists>" with an unchecked cast.
		List<String> changelists = (List<String>)getArgs().get( "<changelists>" );
		if( SmartBearUtils.INTERNAL_DEV_MODE && changelists == null )
		{
			// In dev mode, when that argument is missing, the application arguments after the
			// first are used, because AddToReviewStandaloneUI takes the first as the review spec.
			changelists = Arrays.asList( Platform.getApplicationArgs() );
			changelists = changelists.subList( 1, changelists.size() );
		}
		return changelists;
	}

	private class GenericChangelistSelectionPage extends AtomicChangesSelectionPage {
		private final IScmClientConfiguration clientConfig;

		/**
		 * Makes the load run at most once, whichever of setWizard or setVisible triggers it first.
		 */
		private boolean initJobStarted;
		private AtomicChangesViewer viewer;
		private List<IScmChangelist> changelists;

		private GenericChangelistSelectionPage(IScmOptions options, IScmClientConfiguration clientConfig) {
			super("Changelist" , options);
			this.clientConfig = clientConfig;
			// The page stays incomplete until every changelist has loaded.
			setPageComplete( false );
		}

		@Override
		public void setWizard(IWizard newWizard)
		{
			super.setWizard(newWizard);

			// newWizard is null when the page is detached from a wizard, and no load starts then.
			if (!initJobStarted && newWizard != null && !isAskProfile())
			{
				asyncInitChangelists();
				initJobStarted = true;
			}
		}

		@Override
		public void setVisible(boolean visible)
		{
			super.setVisible(visible);

			if (!initJobStarted && visible && isAskProfile())
			{
				asyncInitChangelists();
				initJobStarted = true;
			}
		}

		@Override
		protected StructuredViewer createViewer(Composite parent) {

			viewer = new AtomicChangesViewer(parent, SWT.BORDER);

			viewer.setContentProvider(new ArrayContentProvider());
			// Set only if loading finished before this control was created. Otherwise the loader
			// fills the viewer itself.
			if (changelists != null) {
				viewer.setInput(changelists);
				viewer.setSelection(new StructuredSelection(changelists));
			}

			return viewer;
		}

		private void asyncInitChangelists()
		{
			((ProgressWizardDialog)getContainer()).runAsync(new ProgressWizardDialog.ISimpleRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
				{
					List<String> changelistIds = getChangelistIds();
					// Collected on the worker thread in a final local, so the UI runnable below
					// can read it.
					final List<IScmChangelist> changelists = Lists.newArrayListWithExpectedSize(changelistIds.size());
					IteratorWithProgress<String> itr = IteratorWithProgress.getIterator(changelistIds, "Loading Changelists", monitor);

					for (String changelistId : itr)
					{
						IScmChangelist changelist = null;
						String errorMessage = null;

						try {
							// Each fetch reports progress to the iterator's sub-monitor for the
							// current item.
							changelist = clientConfig.getChangelist(changelistId, itr.getIterationProgressMonitor());
						} catch (ScmCommunicationException e) {
							errorMessage = "Error loading changelist '" + changelistId + "': " + e.getMessage();
							// A communication error is shown in a dialog and is also set as the
							// page's error message below.
							CollaboratorUI.openError(getShell(), errorMessage, e, false, true);
						}

						// A null result without an exception means the id was not found.
						if( changelist == null && errorMessage == null)
						{
							errorMessage = "Changelist '" + changelistId + "' not found";
						}

						if( errorMessage != null )
						{
							final String finalErrorMessage = errorMessage;
							// Page state is changed on the UI thread. The return skips the
							// remaining ids; for example, with ids 1, 2 and 3, a failure on 2
							// leaves 3 unrequested and the page incomplete.
							Display.getDefault().syncExec(new Runnable() {
								@Override
								public void run() {
									setErrorMessage(finalErrorMessage);
									setPageComplete(false);
									getContainer().updateButtons();
								}
							});
							return;
						}

						changelists.add(changelist);
					}
					
					Display.getDefault().syncExec(new Runnable() {
						@Override
						public void run() {
							// If the viewer exists, it is filled directly. Otherwise the list is
							// kept in the field, and createViewer uses it later.
							if (isControlCreated()) {
								viewer.setInput(changelists);
								setDefaultSelection(new StructuredSelection(changelists));
							} else {
								GenericChangelistSelectionPage.this.changelists = changelists;
								setDefaultSelection(new StructuredSelection(changelists));
							}
							((AddToReviewWizard)getWizard()).reviewPage.suggestReviewTitle( getSuggestedNewReviewTitle(changelists) );
							setPageComplete(true);
							getContainer().updateButtons();
						}
					});
				}
			});
		}
	}
}
