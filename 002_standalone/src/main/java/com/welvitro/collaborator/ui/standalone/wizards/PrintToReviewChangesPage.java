/*
 * Wizard page that asks for a document name and turns it, together with a fixed list of page image
 * files, into an upload for a review. Each edit stores the new name and runs validation again. A
 * blank name, or one ending in a slash or backslash, gets a warning and leaves the page
 * incomplete. The change adapter returned by the page reads the name when its command is built, so
 * the latest text is used.
 */
package com.welvitro.collaborator.ui.standalone.wizards;

import com.welvitro.beans.IScmOptions;
import com.welvitro.beans.ISettableScmOptions;
import com.welvitro.beans.ScmOptions;
import com.welvitro.ccollab.client.commands.CommandPrintToReview;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.client.commands.argrefs.FileListRefByObject;
import com.welvitro.ccollab.client.commands.argrefs.IFileListRef;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.scm.impl.none.NoneSystem;
import com.welvitro.swt.RightSizeText;
import com.welvitro.swt.SwtUtils;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PrintToReviewChangesPage extends WizardPage implements IChangesSelectionPage
{
    /**
     * Starts as the value passed in and is replaced by the text field's contents on every edit.
     */
    private String documentName;
    private final List<File> pageImages;

    public PrintToReviewChangesPage(String documentName, List<File> pageImages)
    {
        super( "print-to-review" );
        this.documentName = documentName;
        this.pageImages = pageImages;

        setTitle( "Document Name" );
        // The page stays incomplete until validate accepts a name.
        setPageComplete( false );
    }

    public String getSuggestedNewReviewTitle()
    {
        return null;
    }

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SwtUtils.BASE_COMPOSITE_STYLE);
        setControl(composite);
        composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

        Label label = new Label(composite, SWT.RIGHT );
        label.setText("Enter a document name, including path:");

        final RightSizeText text = new RightSizeText(composite, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData( GridDataFactory.fillDefaults().grab(true, false).create() );
        // Keeps documentName in step with the field and checks it again on every edit.
        text.addModifyListener(new ModifyListener()
        {
            public void modifyText(ModifyEvent e)
            {
                documentName = text.getText();
                validate();
            }
        });
        // A null starting name is shown as an empty field.
        text.setText( StringUtils.defaultString( documentName ) );
    }

    private void validate()
    {
        String warningMsg = null;
        // The checks run in order and the first failure wins. For example, "docs/" is not blank,
        // so it gets the trailing '/' warning.
        if( StringUtils.isBlank( documentName ) )
            warningMsg = "Enter a name for the document";
        else if (documentName.endsWith("/"))
            warningMsg = "Name must not end in '/'";
        else if (documentName.endsWith("\\"))
            warningMsg = "Name must not end in '\\'";

        if (StringUtils.isNotBlank(warningMsg))
        {
            setMessage(warningMsg, WizardPage.WARNING);
            setPageComplete(false);
        }
        else
        {
            // Clearing the message removes any earlier warning once the name is valid.
            setMessage(null, WizardPage.WARNING);
            setPageComplete(true);
        }
    }

    /**
     * Validating when the page is shown makes its completion match the current name, even if the
     * field was never edited.
     */
    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        if (visible)
        {
            validate();
        }
    }

    public IScmChangeAdapter getSelectedChangesAdapter() throws ScmCommunicationException
    {
        return new IScmChangeAdapter()
        {
            // Always reports content, because the page images make up the change.
            public boolean isEmpty()
            {
                return false;
            }

            @SuppressWarnings({ "unchecked", "rawtypes" })
            public AbstractReviewCommand getUploadCommand()
            {
                // Builds a print-to-review command from the current name, with all page images
                // passed as a single file list reference.
                CommandPrintToReview cmd = new CommandPrintToReview();
                cmd.setDocumentName(documentName);
                cmd.setPageImages(new IFileListRef[]{
                        new FileListRefByObject(pageImages)});
                return cmd;
            }

            public IScmOptions getScmOptions()
            {
                // The options set only the SCM token, taken from NoneSystem.
                ISettableScmOptions options = new ScmOptions();
                options.setScm(NoneSystem.INSTANCE.getToken());
                return options;
            }

            public String getDisplayLabel()
            {
                return "Document";
            }

            public String getDisplayContents()
            {
                // Example: the name "spec" with one image gives "spec (1 page)", and with three
                // images gives "spec (3 pages)".
                return documentName + " (" + pageImages.size() + " page" + (pageImages.size() == 1 ? "" : "s" ) + ")";
            }
        };
    }
}
