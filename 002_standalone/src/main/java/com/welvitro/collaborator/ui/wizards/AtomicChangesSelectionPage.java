package com.welvitro.collaborator.ui.wizards;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.scm.ScmChangeAdapter;
import com.welvitro.scm.IScmChangelist;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A page that uploads the SCM changelists selected in its viewer. Subclasses build the viewer and
 * fill it; the page is complete while something is selected.
 */
public abstract class AtomicChangesSelectionPage extends WizardPage implements IChangesSelectionPage
{
    private final IScmOptions scmOptions;
    /**
     * The viewer that createViewer built; null before the page's controls exist.
     */
    protected StructuredViewer viewer;
    private IStructuredSelection defaultSelection = StructuredSelection.EMPTY;

    protected AtomicChangesSelectionPage(String title, IScmOptions scmOptions)
    {
        super(title);
        setTitle(title);
        setDescription("Select the " + title + " to add to the review");
        this.scmOptions = scmOptions;
        setPageComplete(false);
    }

    /**
     * Builds the viewer (with its content provider) in parent; its control, or the one
     * getTopControl returns, becomes the page's control.
     */
    protected abstract StructuredViewer createViewer(Composite parent);

    protected Control getTopControl()
    {
        return viewer.getControl();
    }

    public void createControl(Composite parent)
    {
        viewer = createViewer(parent);
        viewer.addSelectionChangedListener(new ISelectionChangedListener()
        {
            public void selectionChanged(SelectionChangedEvent event)
            {
                setPageComplete(!event.getSelection().isEmpty());
            }
        });
        setControl(getTopControl());
    }

    /**
     * The selection used until the user changes it; applied to the viewer if it exists.
     */
    protected void setDefaultSelection(IStructuredSelection selection)
    {
        defaultSelection = selection;
        if (viewer != null)
        {
            viewer.setSelection(selection, true);
        }
    }

    protected ISelection getDefaultSelection()
    {
        return defaultSelection;
    }

    /**
     * The order in which the selected changelists are uploaded; as selected by default.
     */
    protected List<IScmChangelist> sortSelectedChangesets(List<IScmChangelist> changeList)
    {
        return changeList;
    }

    @SuppressWarnings("unchecked")
    private List<IScmChangelist> getSelectedChangelists()
    {
        IStructuredSelection selection = viewer == null ? defaultSelection : (IStructuredSelection) viewer.getSelection();
        return new ArrayList<IScmChangelist>(selection.toList());
    }

    public IScmChangeAdapter getSelectedChangesAdapter() throws ScmCommunicationException
    {
        List<IScmChangelist> selected = sortSelectedChangesets(getSelectedChangelists());
        return new ScmChangeAdapter(selected.toArray(new IScmChangelist[selected.size()]), getTitle(), scmOptions);
    }

    public String getSuggestedNewReviewTitle()
    {
        return getSuggestedNewReviewTitle(getSelectedChangelists());
    }

    /**
     * The first line of the changelists' comments (joined with "; " for several); null for none.
     */
    protected String getSuggestedNewReviewTitle(List<IScmChangelist> changelists)
    {
        List<String> lines = new ArrayList<String>();
        for (IScmChangelist changelist : changelists)
        {
            String line = firstLine(changelist.getComment());
            if (StringUtils.isNotBlank(line) && !lines.contains(line))
            {
                lines.add(line);
            }
        }
        return lines.isEmpty() ? null : StringUtils.join(lines, "; ");
    }

    static String firstLine(String text)
    {
        if (text == null)
        {
            return "";
        }
        String trimmed = text.trim();
        int end = trimmed.indexOf('\n');
        return (end < 0 ? trimmed : trimmed.substring(0, end)).trim();
    }
}
