package com.welvitro.collaborator.scm;

import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;

/**
 * A set of changes picked in the add-to-review wizard: shown as one row and uploaded by one
 * command.
 */
public interface IScmChangeAdapter
{
	/**
	 * True when there is nothing to upload.
	 */
	boolean isEmpty();

	/**
	 * The command that uploads these changes; the caller sets its review before running it.
	 */
	AbstractReviewCommand getUploadCommand();

	String getDisplayLabel();

	String getDisplayContents();

	/**
	 * SCM options the upload command runs with.
	 */
	IScmOptions getScmOptions();
}
