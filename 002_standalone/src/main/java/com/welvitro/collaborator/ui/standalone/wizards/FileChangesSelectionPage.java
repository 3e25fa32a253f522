/*
 * Builds the wizard page that finds files under the given roots whose SCM state is modified or
 * reverted, using AdaptableFile for folders, resources and selections alike. The initial selection
 * is split into directories and non-directories before being passed to the base class. Modified
 * checkouts come from the client configuration. Reverted ones are derived from the previously
 * modified files and wrapped as reverted checkouts, and both kinds are keyed by local path. The
 * selected adapter keeps only regular files and resolves each one's checkout, falling back to an
 * uncontrolled file.
 */
package com.welvitro.collaborator.ui.standalone.wizards;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.client.commands.CommandAddChanges;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.scm.AbstractFilesChangeAdapter;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.standalone.changes.AdaptableFile;
import com.welvitro.collaborator.ui.changes.ChangedAndRevertedLabelDecorator;
import com.welvitro.collaborator.ui.wizards.AbstractFileChangesSelectionPage;
import com.welvitro.progress.IteratorWithProgress;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmLocalCheckout;
import com.welvitro.scm.ScmUtils;
import com.welvitro.scm.impl.common.ScmRevertedLocalCheckout;
import com.welvitro.util.FileMath;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;

public class FileChangesSelectionPage extends AbstractFileChangesSelectionPage<AdaptableFile, AdaptableFile, AdaptableFile>
{
	private final IScmClientConfiguration clientConfig;
	private final IScmOptions options;

	public FileChangesSelectionPage( IScmClientConfiguration clientConfig, IScmOptions options,
										Collection<File> roots, Collection<File> initialSelection )
	{
		// A path that does not exist is not a directory, so it ends up in the non-directory group.
		super(	AdaptableFile.wrapper( roots ),
				AdaptableFile.wrapper( filterDirectories( initialSelection ) ),
				AdaptableFile.wrapper( filterFiles( initialSelection ) ),
				AdaptableFile.class );

		this.clientConfig = clientConfig;
		this.options = options;
	}

	@Override
	protected boolean contains( AdaptableFile folder, AdaptableFile resource )
	{
		// Containment is decided by path ancestry only, with no check that either path exists.
		return FileMath.isAncestor( folder.file, resource.file, true );
	}

	public String getSuggestedNewReviewTitle() { return null; }

	@Override
	protected ITreeContentProvider getContentProvider( Collection<AdaptableFile> modifiedFiles )
	{
		return new FileContentProvider( modifiedFiles );
	}

	protected ILabelProvider getLabelProvider( ChangedAndRevertedLabelDecorator scmDecorator )
	{
		return new FileSystemLabelProvider( scmDecorator );
	}

	@Override
	protected Map<AdaptableFile, IScmLocalCheckout> getModifiedFiles( AdaptableFile root, IProgressMonitor monitor )
			throws ScmCommunicationException
	{
		File path = root.file;

		List<IScmLocalCheckout> modifiedCheckouts = clientConfig.getModifiedFiles( path, monitor );
		// A null list means the query failed; an empty list is a valid result with no changes.
		if( modifiedCheckouts == null )
			throw new ScmCommunicationException( "Could not get modified files for '" + path + "'" );

		return correlateToFiles( modifiedCheckouts );
	}

	@Override
	protected Map<AdaptableFile, IScmLocalCheckout> getRevertedFiles( AdaptableFile root,
																		Collection<IScmLocalCheckout> modifiedFiles,
																		List<File> previouslyModifiedFiles,
																		IProgressMonitor monitor )
			throws ScmCommunicationException
	{
		File path = root.file;

		List<IScmLocalCheckout> revertedCheckouts = new ArrayList<IScmLocalCheckout>();
		// Each checkout lookup gets its own sub-monitor from the iterator. Files without a
		// checkout are skipped.
		IteratorWithProgress<File> itr = IteratorWithProgress.getIterator( CommandAddChanges.getRevertedFiles( path,
				modifiedFiles, previouslyModifiedFiles ), "loading reverted files", monitor );
		while( itr.hasNext() )
		{
			IScmLocalCheckout revertedCheckout = clientConfig.getLocalCheckout( itr.next(),
					itr.getIterationProgressMonitor() );
			if( revertedCheckout != null )
				revertedCheckouts.add( new ScmRevertedLocalCheckout( revertedCheckout ) );
		}

		return correlateToFiles( revertedCheckouts );
	}

	/**
	 * If two checkouts share a local path, the later one replaces the earlier in the map.
	 */
	private Map<AdaptableFile, IScmLocalCheckout> correlateToFiles( Collection<IScmLocalCheckout> checkouts )
	{
		Map<AdaptableFile, IScmLocalCheckout> map = new HashMap<AdaptableFile, IScmLocalCheckout>();
		for( IScmLocalCheckout checkout : checkouts )
			map.put( new AdaptableFile( checkout.getLocalPath() ), checkout );

		return map;
	}

	protected ViewerSorter getSorter()
	{
		return new ViewerSorter() {
			// Folders (category 1) sort before files (2). Anything that is not a regular file,
			// including a missing path, sorts as a folder.
			public int category(Object element) {
				File file = ((AdaptableFile)element).file;
				if( file.isFile() )
					return 2;
				else
					return 1;
			}
		};
	}

	@Override
	protected IScmChangeAdapter doGetSelectedChangesAdapter( Collection<? extends IScmLocalCheckout> modifiedAndRevertedCheckouts,
																Collection<? extends AdaptableFile> files )
	{
		// Directories are dropped, and the set removes duplicate entries.
		Collection<AdaptableFile> filesOnly = new HashSet<AdaptableFile>();
		for( AdaptableFile file : files )
		{
			if( file.file.isFile() )
				filesOnly.add( file );
		}

		return new AbstractFilesChangeAdapter<AdaptableFile>(modifiedAndRevertedCheckouts, filesOnly, options)
		{
			@Override
			protected File getFile( AdaptableFile adapter )
			{
				return adapter.file;
			}

			@Override
			protected IScmLocalCheckout getCheckout( AdaptableFile adapter, IProgressMonitor monitor )
					throws ScmCommunicationException
			{
				File file = adapter.file;
				IScmLocalCheckout localCheckout = clientConfig.getLocalCheckout( file, monitor );
				// Files the SCM client does not track still get a checkout, as uncontrolled files.
				if( localCheckout == null )
					localCheckout = ScmUtils.getUncontrolledFile( file );

				return localCheckout;
			}
		};
	}

	/**
	 * Returns a lazy view, so isDirectory is checked each time the result is iterated, not when it
	 * is filtered.
	 */
	private static Iterable<File> filterFiles(Iterable<File> files) 
	{
		return Iterables.filter( files, new Predicate<File>() {
			public boolean apply(File file) 
			{
				return !file.isDirectory();
			}
		} );
	}

	/**
	 * The same lazy view as filterFiles, keeping only paths that are currently directories.
	 */
	private static Iterable<File> filterDirectories(Iterable<File> files) 
	{
		return Iterables.filter( files, new Predicate<File>() {
			public boolean apply(File file) 
			{
				return file.isDirectory();
			}
		} );
	}
}
