/*
 * Runs the add-to-review wizard for local file changes. The page factory makes a page only for
 * SCMs in CommandAddChanges.VALID_SCMS, built from the file specs on the command line and a single
 * root directory. When the profile is "ask", case-insensitively, the wizard gets no preset SCM
 * options.
 */
package com.welvitro.collaborator.ui.standalone;

import com.google.common.collect.Lists;
import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.client.commands.CommandAddChanges;
import com.welvitro.collaborator.ui.standalone.wizards.FileChangesSelectionPage;
import com.welvitro.collaborator.ui.standalone.wizards.IChangesSelectionPageFactory;
import com.welvitro.collaborator.ui.standalone.wizards.StandaloneScmConfigAddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.util.PathUtils;
import com.welvitro.util.SmartBearUtils;
import com.welvitro.util.commons.ObjectUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;

public class AddChangesWizard extends AddToReviewStandaloneUI
{
	public static final String ID = "com.welvitro.collaborator.ui.standalone.AddChanges";

	@Override
	protected AddToReviewWizard createAddToReviewWizard()
	{
		return new StandaloneScmConfigAddToReviewWizard( "Add Changes",
				new IChangesSelectionPageFactory(){

					@Override
					public IChangesSelectionPage createChangesPage(
							IScmClientConfiguration clientConfig, IScmOptions options) {
						if( !CommandAddChanges.VALID_SCMS.contains( clientConfig.getScmSystem() ) )
							return null;
						
						List<File> fileSpecs = getFileSpecs();
						// The single root is the options' current directory, or the default
						// working directory when that is null.
						Set<File> roots = Collections.singleton( ObjectUtils.defaultIfNull( 
								options.getCurrentDirectory() , PathUtils.getDefaultWorkingDirectory() ) );
						
						return new FileChangesSelectionPage( clientConfig, options, roots, fileSpecs );
					}

				}
			, StringUtils.equalsIgnoreCase( getGlobalOptions().getProfile(), "ask" ) ? null : getScmOptions() );
	}

	private List<File> getFileSpecs() {
		List<File> fileSpecs = (List<File>)getArgs().get( "<file-specs>" );
		if( SmartBearUtils.INTERNAL_DEV_MODE && fileSpecs == null )
		{
			fileSpecs = Lists.newArrayList();
			// In dev mode, every application argument becomes a file and the first is dropped,
			// since it is the review spec; for example, arguments "42 a.c b.c" give a.c and b.c.
			for( String fileName : Platform.getApplicationArgs() )
				fileSpecs.add( new File( fileName ) );
			fileSpecs = fileSpecs.subList( 1, fileSpecs.size() );
		}
		return fileSpecs;
	}
		
	private String getUploadComment()
	{
		// Reads "--upload-comment", or a fixed text in dev mode when the option is absent.
		String uploadComment = (String)getArgs().get( "--upload-comment" );
		if( SmartBearUtils.INTERNAL_DEV_MODE && uploadComment == null )
		{
			uploadComment = "eclipsey upload comment";
		}
		return uploadComment;
	}
	
	private String getDiffbranch()
	{
		// Reads "--diffbranch", or a fixed text in dev mode when the option is absent.
		String diffBranch = (String)getArgs().get( "--diffbranch" );
		if( SmartBearUtils.INTERNAL_DEV_MODE && diffBranch == null )
		{
			diffBranch = "eclipsey diff branch";
		}
		return diffBranch;
	}
	
}
