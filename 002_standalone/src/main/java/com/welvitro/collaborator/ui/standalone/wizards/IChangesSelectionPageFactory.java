/*
 * Builds the page where the user picks the changes for a review, from a resolved SCM client
 * configuration and its options.
 */
package com.welvitro.collaborator.ui.standalone.wizards;

import com.welvitro.beans.IScmOptions;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.scm.IScmClientConfiguration;

public interface IChangesSelectionPageFactory
{
    IChangesSelectionPage createChangesPage( IScmClientConfiguration clientConfig, IScmOptions scmOptions );
}
