package com.welvitro.collaborator.scm;

import com.welvitro.CollabClientException;
import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.client.commands.CommandAddChanges;
import com.welvitro.ccollab.client.commands.CommandNoop;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.client.commands.argrefs.ILocalCheckoutsRef;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.progress.IteratorWithProgress;
import com.welvitro.scm.IScmLocalCheckout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * In case we just pick some files to upload, this class helps to present the
 * uploaded files in the wizard and to provide the upload command.
 */
public abstract class AbstractFilesChangeAdapter<T extends IAdaptable> implements IScmChangeAdapter
{
	/**
	 * Checkouts already resolved, uploaded without further lookup.
	 */
	private Collection<? extends IScmLocalCheckout> modifiedAndRevertedCheckouts;
	private Collection<? extends T> files;
	private final IScmOptions options;

	/**
	 * @param modifiedAndRevertedCheckouts already resolved checkouts that are uploaded as they are
	 * @param files further files whose checkouts are looked up during the upload
	 * @param options SCM options of this change
	 */
	public AbstractFilesChangeAdapter( Collection<? extends IScmLocalCheckout> modifiedAndRevertedCheckouts, Collection<? extends T> files, IScmOptions options )
	{
		this.modifiedAndRevertedCheckouts = modifiedAndRevertedCheckouts;
		this.files = files;
		this.options = options;
	}

	public String getDisplayContents()
	{
		// Counts both collections. For example, 1 gives "1 file" and 3 gives "3 files".
		int size = modifiedAndRevertedCheckouts.size() + files.size();
		return size + " file" + ( size == 1 ? "" : "s" );
	}

	public String getDisplayLabel()
	{
		return "Files";
	}

	/**
	 * Returns a no-op command when there is nothing to upload. Otherwise the checkouts for files
	 * are looked up only when the command asks for them, not here.
	 */
	public AbstractReviewCommand getUploadCommand()
	{
		if( isEmpty() )
			return CommandNoop.INSTANCE;
		CommandAddChanges command = new CommandAddChanges();
		command.setFileSpecs(new ILocalCheckoutsRef[]{ new ILocalCheckoutsRef()
		{
			@Override
			public List<IScmLocalCheckout> getCheckouts( IScmOptions options, List<File> previouslyModifiedFiles, IProgressMonitor monitor ) throws CollabClientException
			{
				List<IScmLocalCheckout> checkouts = new ArrayList<IScmLocalCheckout>();
				// Resolved checkouts come first, followed by the files in iteration order.
				checkouts.addAll( modifiedAndRevertedCheckouts );
				for( IteratorWithProgress<? extends T> itr = IteratorWithProgress.getIterator( files, "Getting unmodified files", monitor ); itr.hasNext(); )
				{
					// Each lookup reports to its own sub-monitor of the "Getting unmodified files"
					// progress.
					checkouts.add( getCheckout( itr.next(), itr.getIterationProgressMonitor() ) );
				}
				return checkouts;
			}
		}});
		return command;
	}

	@Override
	public IScmOptions getScmOptions()
	{
		return options;
	}

	/**
	 * Maps one selected resource to its SCM checkout during the upload.
	 */
	protected abstract IScmLocalCheckout getCheckout( T file, IProgressMonitor subMonitor ) throws ScmCommunicationException;

	/**
	 * The local file behind one selected resource.
	 */
	protected abstract File getFile( T file );

	@Override
	public boolean isEmpty()
	{
		// Empty only when both collections are empty.
		if( modifiedAndRevertedCheckouts.isEmpty() && files.isEmpty() )
			return true;
		else
			return false;
	}

}
