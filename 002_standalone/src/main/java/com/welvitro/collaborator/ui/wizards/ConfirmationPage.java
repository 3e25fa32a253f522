/*
 * Shows a summary table of what Finish will upload, rebuilt from the AddToReviewWizard's pages
 * each time the page is shown. getWizard is cast to AddToReviewWizard, so the page works only
 * inside that wizard. The table has one row for the review, one row for the selected changes when
 * they can be retrieved, and one row for each supporting document.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.scm.IScmChangeAdapter;

import java.io.File;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Shows what Finish will upload, and to which review.
 */
public class ConfirmationPage extends WizardPage
{
    private Table table;

    public ConfirmationPage()
    {
        super("confirmation");
        setTitle("Confirm");
        setDescription("Press Finish to upload the following to the review");
    }

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutFactory.swtDefaults().create());

        table = new Table(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL);
        table.setHeaderVisible(true);
        table.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(400, 150).create());
        TableColumn what = new TableColumn(table, SWT.LEFT);
        what.setText("Upload");
        what.setWidth(150);
        TableColumn contents = new TableColumn(table, SWT.LEFT);
        contents.setText("Contents");
        contents.setWidth(350);

        setControl(composite);
    }

    @Override
    public void setVisible(boolean visible)
    {
        // The table is filled before the page becomes visible, and on every showing, so choices
        // the user changed on earlier pages are reflected.
        if (visible)
        {
            fill();
        }
        super.setVisible(visible);
    }

    private void fill()
    {
        AddToReviewWizard wizard = (AddToReviewWizard) getWizard();
        // Rows and any error left from an earlier showing are cleared first.
        table.removeAll();
        setErrorMessage(null);
        addRow("Review", wizard.reviewPage.getReviewDescription());
        try
        {
            IScmChangeAdapter changes = wizard.changesPage.getSelectedChangesAdapter();
            addRow(changes.getDisplayLabel(), changes.isEmpty() ? "(nothing)" : changes.getDisplayContents());
        }
        catch (ScmCommunicationException e)
        {
            // No changes row is added, but the supporting documents are still listed below.
            setErrorMessage("Could not get the selected changes: " + e.getMessage());
        }
        for (File file : wizard.supportingDocumentsPage.getFiles())
        {
            addRow("Supporting document", file.getPath());
        }
    }

    private void addRow(String label, String contents)
    {
        TableItem item = new TableItem(table, SWT.NONE);
        // A null contents value is shown as an empty cell.
        item.setText(new String[]{label, contents == null ? "" : contents});
    }
}
