package com.welvitro.collaborator.scm;

import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.client.commands.CommandAddChangelist;
import com.welvitro.ccollab.client.commands.CommandNoop;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.client.commands.argrefs.ChangelistRefByObject;
import com.welvitro.ccollab.client.commands.argrefs.IChangelistRef;
import com.welvitro.scm.IScmChangelist;

/**
 * Just a wrapper of SCM changelists implementing IScmChangeAdapter that
 * could be a list row in the wizard and could perform the upload.
 * <p/>
 * Used to list the changelists selected to upload and to craft the correct
 * upload command.
 */
public class ScmChangeAdapter implements IScmChangeAdapter
{
	IScmChangelist[] changes;
	String displayLabel;
	IScmOptions options;

	public ScmChangeAdapter( IScmChangelist[] changes, String displayLabel, IScmOptions options )
	{
		this.changes = changes;
		this.displayLabel = displayLabel;
		this.options = options;
	}

	/**
	 * Comma-joined changelist ids with no spaces. For example, ids 12 and 15 give "12,15", and no
	 * changelists give "".
	 */
	public String getDisplayContents()
	{
		if( changes.length == 0 )
			return "";
		StringBuffer buff = new StringBuffer();
		buff.append( changes[0].getId() );

		for( int i = 1; i < changes.length; i++ )
		{
			buff.append( "," );
			buff.append( changes[i].getId() );
		}
		return buff.toString();
	}

	public String getDisplayLabel()
	{
		return displayLabel;
	}

	public boolean isEmpty()
	{
		if( changes.length == 0 )
			return true;
		else
			return false;
	}

	/**
	 * A no-op command when there are no changelists. Otherwise there is one reference per
	 * changelist, in array order.
	 */
	public AbstractReviewCommand getUploadCommand()
	{
		if( isEmpty() )
			return CommandNoop.INSTANCE;
		CommandAddChangelist command = new CommandAddChangelist();
		IChangelistRef[] changeRefs = new IChangelistRef[changes.length];
		for (int i=0;i<changes.length;i++)
		{
			changeRefs[i] = new ChangelistRefByObject(changes[i]);
		}
		command.setChangelists( changeRefs );
		return command;
	}

	@Override
	public IScmOptions getScmOptions()
	{
		return options;
	}
}
