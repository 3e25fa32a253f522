/*
 * A table viewer whose constructor adds four left-aligned, fixed-width columns and always adds
 * multi-selection, full-row selection and scroll bars to the caller's style. A label provider maps
 * each IScmChangelist to its id, author, short date and time, and the first line of its comment.
 * The caller supplies the content provider and the input.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.scm.IScmChangelist;

import java.text.DateFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A multi-selection table of SCM changelists: id, author, date and the first line of the comment.
 */
public class AtomicChangesViewer extends TableViewer
{
    private static final String[] COLUMNS = {"ID", "Author", "Date", "Comment"};
    /**
     * Pixel widths paired by index with COLUMNS; the two arrays must stay the same length.
     */
    private static final int[] WIDTHS = {90, 100, 130, 300};

    public AtomicChangesViewer(Composite parent, int style)
    {
        super(parent, style | SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        Table table = getTable();
        table.setHeaderVisible(true);
        for (int i = 0; i < COLUMNS.length; i++)
        {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(COLUMNS[i]);
            column.setWidth(WIDTHS[i]);
        }
        setLabelProvider(new ChangelistLabelProvider());
    }

    private static class ChangelistLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            // No column shows an icon.
            return null;
        }

        public String getColumnText(Object element, int columnIndex)
        {
            // Assumes every element is an IScmChangelist; any other element throws
            // ClassCastException.
            IScmChangelist changelist = (IScmChangelist) element;
            switch (columnIndex)
            {
                case 0:
                    return changelist.getId();
                case 1:
                    // A null author or date shows as an empty cell.
                    return changelist.getAuthor() == null ? "" : changelist.getAuthor();
                case 2:
                    // Uses the default locale's short date and time style.
                    return changelist.getDate() == null ? "" : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(changelist.getDate());
                // Index 3, and any higher index, gives the trimmed first line of the comment, or
                // an empty string for a null comment.
                default:
                    return AtomicChangesSelectionPage.firstLine(changelist.getComment());
            }
        }
    }
}
