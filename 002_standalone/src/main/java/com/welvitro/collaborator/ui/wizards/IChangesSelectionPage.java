package com.welvitro.collaborator.ui.wizards;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.scm.IScmChangeAdapter;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * The page of an add-to-review wizard that chooses what is uploaded.
 */
public interface IChangesSelectionPage extends IWizardPage
{
    /**
     * A title for a new review made from the chosen changes; null when the page has none.
     */
    String getSuggestedNewReviewTitle();

    /**
     * The chosen changes, with the command that uploads them.
     */
    IScmChangeAdapter getSelectedChangesAdapter() throws ScmCommunicationException;
}
