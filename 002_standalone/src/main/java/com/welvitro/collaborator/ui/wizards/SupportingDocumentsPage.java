/*
 * Keeps a list of local files that the user picks or that code adds, for a wizard page that shows
 * them and lets the user remove them again. The field files and the on-screen list are kept in the
 * same order: each add appends to both, and each remove drops the same indices from both. The
 * control must be created before addFile runs. getFiles can be read from another thread while the
 * page changes.
 */
package com.welvitro.collaborator.ui.wizards;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Optional local files uploaded with the changes, each as its own changelist.
 */
public class SupportingDocumentsPage extends WizardPage
{
    /**
     * Guarded by this page's monitor. Index i here is row i of the list widget, so the two must
     * change together.
     */
    private final List<File> files = new ArrayList<File>();
    private org.eclipse.swt.widgets.List list;

    public SupportingDocumentsPage()
    {
        super("supportingDocuments");
        setTitle("Supporting Documents");
        setDescription("Optionally add local files, such as design documents, to the review");
    }

    /**
     * A copy of the chosen files; may be called from any thread.
     */
    public synchronized List<File> getFiles()
    {
        // Returns a snapshot, so a caller's iteration is unaffected by later adds or removes.
        return new ArrayList<File>(files);
    }

    public void createControl(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(GridLayoutFactory.swtDefaults().numColumns(2).create());

        list = new org.eclipse.swt.widgets.List(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        list.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(1, 2).hint(400, 150).create());

        Button addButton = new Button(composite, SWT.PUSH);
        addButton.setText("Add Files...");
        addButton.setLayoutData(GridDataFactory.fillDefaults().create());
        addButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                // SWT.MULTI lets one dialog return several files. open gives null when the user
                // cancels, and then nothing is added.
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
                dialog.setText("Add Supporting Documents");
                if (dialog.open() == null)
                {
                    return;
                }
                for (String name : dialog.getFileNames())
                {
                    // getFileNames gives bare names, so each one is joined to the folder the
                    // dialog ended in. addFile then skips any file that is already listed.
                    addFile(new File(dialog.getFilterPath(), name));
                }
            }
        });

        Button removeButton = new Button(composite, SWT.PUSH);
        removeButton.setText("Remove");
        removeButton.setLayoutData(GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());
        removeButton.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                int[] indices = list.getSelectionIndices();
                synchronized (SupportingDocumentsPage.this)
                {
                    // Removal runs from the last index to the first. For ascending indices such as
                    // [1, 3], removing 3 and then 1 leaves each remaining index pointing at the
                    // same file.
                    for (int i = indices.length - 1; i >= 0; i--)
                    {
                        files.remove(indices[i]);
                    }
                }
                // The widget drops the same indices, which keeps it in the same order as files.
                list.remove(indices);
            }
        });

        setControl(composite);
    }

    /**
     * Adds a file once; the page's control must exist.
     */
    public void addFile(File file)
    {
        synchronized (this)
        {
            // Duplicates are found with File.equals, so the same path chosen twice is listed once.
            if (files.contains(file))
            {
                return;
            }
            files.add(file);
        }
        // This runs outside the lock because it touches the SWT widget, which needs the UI thread
        // and a created control.
        list.add(file.getPath());
    }
}
