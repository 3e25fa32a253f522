/*
 * The page queries the SCM lazily and only once, on its first showing: for each root it collects
 * modified and reverted files, then records the modified paths in the dialog settings for the next
 * run. It then builds the tree and checks the initial elements. Completion follows whether
 * anything is checked. getSelectedChangesAdapter turns the fully checked elements into the
 * checkouts of the changed files under them, plus the remaining checked elements, and hands both
 * to the subclass.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.changes.ChangedAndRevertedLabelDecorator;
import com.welvitro.scm.IScmLocalCheckout;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

/**
 * A checkbox tree of the files under the roots, marking the modified and reverted ones. When the
 * page is first shown it asks the SCM (through the subclass) for the modified and reverted files
 * of each root. Checked at the start: the modified and reverted files, or, when an initial
 * selection is given, those of them under the initial folders, plus the initial files themselves.
 * <p>
 * Reverted files are files that were modified when this page last listed them and no longer are:
 * the page keeps the modified files it found in the dialog settings.
 *
 * @param <E> the tree's element type
 * @param <R> the type of the roots
 * @param <S> the type of the initially selected folders and files
 */
public abstract class AbstractFileChangesSelectionPage<E, R extends E, S extends E> extends WizardPage implements IChangesSelectionPage
{
    /**
     * The section name and key under which the local paths of the modified files from the last
     * complete load are kept; load reads them back as File objects for getRevertedFiles.
     */
    private static final String SETTINGS_SECTION = "FileChangesSelectionPage";
    private static final String PREVIOUSLY_MODIFIED_FILES = "previouslyModifiedFiles";

    private final List<R> roots;
    private final List<S> initialFolders;
    private final List<S> initialFiles;
    private final Class<E> elementType;

    /**
     * Insertion-ordered, so checking and upload follow the order in which the SCM returned files.
     * The maps are filled inside the forked runnable and read afterwards on the UI thread.
     */
    private final Map<E, IScmLocalCheckout> modifiedFiles = new LinkedHashMap<E, IScmLocalCheckout>();
    private final Map<E, IScmLocalCheckout> revertedFiles = new LinkedHashMap<E, IScmLocalCheckout>();
    private ContainerCheckedTreeViewer viewer;
    /**
     * Ensures load runs once per page instance, even if the page is hidden and shown again.
     */
    private boolean loadStarted;

    protected AbstractFileChangesSelectionPage(Collection<? extends R> roots, Collection<? extends S> initialFolders,
            Collection<? extends S> initialFiles, Class<E> elementType)
    {
        super("fileChanges");
        setTitle("Select Files");
        setDescription("Select the modified, reverted or other files to upload");
        this.roots = new ArrayList<R>(roots);
        this.initialFolders = new ArrayList<S>(initialFolders);
        this.initialFiles = new ArrayList<S>(initialFiles);
        this.elementType = elementType;
        // The page stays incomplete until load has checked at least one element.
        setPageComplete(false);
    }

    /**
     * True when resource is the folder itself or lies under it.
     */
    protected abstract boolean contains(E folder, E resource);

    protected abstract ITreeContentProvider getContentProvider(Collection<E> modifiedFiles);

    protected abstract ILabelProvider getLabelProvider(ChangedAndRevertedLabelDecorator scmDecorator);

    protected abstract ViewerSorter getSorter();

    protected abstract Map<E, IScmLocalCheckout> getModifiedFiles(R root, IProgressMonitor monitor)
            throws ScmCommunicationException;

    protected abstract Map<E, IScmLocalCheckout> getRevertedFiles(R root, Collection<IScmLocalCheckout> modifiedFiles,
            List<File> previouslyModifiedFiles, IProgressMonitor monitor) throws ScmCommunicationException;

    protected abstract IScmChangeAdapter doGetSelectedChangesAdapter(Collection<? extends IScmLocalCheckout> modifiedAndRevertedCheckouts,
            Collection<? extends E> files);

    public void createControl(Composite parent)
    {
        viewer = new ContainerCheckedTreeViewer(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        viewer.addCheckStateListener(new ICheckStateListener()
        {
            public void checkStateChanged(CheckStateChangedEvent event)
            {
                // getCheckedElements includes grayed, partly checked containers, so any check
                // anywhere completes the page.
                setPageComplete(viewer.getCheckedElements().length > 0);
            }
        });
        setControl(viewer.getControl());
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);
        // Hiding the page does nothing, and showing it again after the first time does not reload.
        if (visible && !loadStarted)
        {
            loadStarted = true;
            // After the page is shown, so the progress shows in the dialog.
            getShell().getDisplay().asyncExec(new Runnable()
            {
                public void run()
                {
                    // The dialog may have been closed before the posted runnable runs.
                    if (!viewer.getControl().isDisposed())
                    {
                        load();
                    }
                }
            });
        }
    }

    private void load()
    {
        final IDialogSettings settings = CollaboratorUI.getDialogSettingsSection(CollaboratorUI.getDialogSettings(), SETTINGS_SECTION);
        final List<File> previouslyModifiedFiles = new ArrayList<File>();
        // getArray returns null when the key was never stored, as on the first run.
        String[] previous = settings.getArray(PREVIOUSLY_MODIFIED_FILES);
        if (previous != null)
        {
            for (String path : previous)
            {
                previouslyModifiedFiles.add(new File(path));
            }
        }

        try
        {
            getContainer().run(true, true, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
                {
                    // Two work units per root, one for the modified query and one for the reverted
                    // query; for example, three roots give six units.
                    monitor.beginTask("Looking for modified files", roots.size() * 2);
                    try
                    {
                        for (R root : roots)
                        {
                            Map<E, IScmLocalCheckout> modified = getModifiedFiles(root, new SubProgressMonitor(monitor, 1));
                            modifiedFiles.putAll(modified);
                            // The reverted query for a root gets only that root's modified
                            // checkouts, but the previous list for all roots.
                            revertedFiles.putAll(getRevertedFiles(root, new ArrayList<IScmLocalCheckout>(modified.values()),
                                    previouslyModifiedFiles, new SubProgressMonitor(monitor, 1)));
                            // Cancellation is checked only between roots, so the current root's
                            // queries finish first; results from roots already done remain in the
                            // maps and are still shown.
                            if (monitor.isCanceled())
                            {
                                throw new InterruptedException();
                            }
                        }
                    }
                    catch (ScmCommunicationException e)
                    {
                        // Wrapped so the container's run rethrows it to the catch below, which
                        // shows the message and logs it.
                        throw new InvocationTargetException(e);
                    }
                    finally
                    {
                        monitor.done();
                    }
                }
            });

            // Reached only when every root loaded; after an error or a cancel the stored list is
            // left as it was. The set drops duplicate paths.
            Set<String> modifiedPaths = new LinkedHashSet<String>();
            for (IScmLocalCheckout checkout : modifiedFiles.values())
            {
                modifiedPaths.add(checkout.getLocalPath().getPath());
            }
            settings.put(PREVIOUSLY_MODIFIED_FILES, modifiedPaths.toArray(new String[modifiedPaths.size()]));
            CollaboratorUI.saveDialogSettings();
        }
        catch (InvocationTargetException e)
        {
            setErrorMessage("Could not get the modified files: " + e.getTargetException().getMessage());
            CollaboratorUI.log("Could not get the modified files", e.getTargetException());
        }
        catch (InterruptedException e)
        {
            setErrorMessage("Looking for modified files was cancelled");
        }

        // The tree is filled even after an error or a cancel, with whatever the maps hold by then.
        if (!viewer.getControl().isDisposed())
        {
            fillTree();
        }
    }

    private void fillTree()
    {
        // Union of modified and reverted files, modified first; a file in both appears once.
        Set<E> changed = new LinkedHashSet<E>(modifiedFiles.keySet());
        changed.addAll(revertedFiles.keySet());

        ChangedAndRevertedLabelDecorator decorator = new ChangedAndRevertedLabelDecorator();
        decorator.setChanges(modifiedFiles.keySet(), revertedFiles.keySet());
        viewer.setContentProvider(getContentProvider(changed));
        viewer.setLabelProvider(getLabelProvider(decorator));
        viewer.setComparator(getSorter());
        viewer.setInput(roots);

        // With no initial folders or files, every changed file is checked; with an initial folder
        // F, only changed files that contains(F, file) accepts, plus the initial files.
        boolean noInitialSelection = initialFolders.isEmpty() && initialFiles.isEmpty();
        for (E element : changed)
        {
            if (noInitialSelection || initialFiles.contains(element) || isUnder(initialFolders, element))
            {
                check(element);
            }
        }
        // Initial files are checked even when unchanged, so they are uploaded as other files.
        for (S file : initialFiles)
        {
            check(file);
        }
        setPageComplete(viewer.getCheckedElements().length > 0);
    }

    private void check(E element)
    {
        // Expands the tree down to the element so every initially checked file is visible.
        viewer.reveal(element);
        viewer.setChecked(element, true);
    }

    /**
     * Linear scan with the subclass's contains; because contains accepts the folder itself, a
     * folder counts as under itself.
     */
    private boolean isUnder(Collection<? extends E> folders, E element)
    {
        for (E folder : folders)
        {
            if (contains(folder, element))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The checked modified and reverted files (also those under a checked folder that was never
     * expanded), and the other checked elements.
     */
    public IScmChangeAdapter getSelectedChangesAdapter() throws ScmCommunicationException
    {
        // Grayed elements are partly checked containers and are skipped; their checked descendants
        // count on their own.
        List<E> fullyChecked = new ArrayList<E>();
        // The viewer is null if the page's controls were never created, and the content provider
        // is null if load never ran; both leave the list empty.
        if (viewer != null && viewer.getContentProvider() != null)
        {
            for (Object checked : viewer.getCheckedElements())
            {
                if (!viewer.getGrayed(checked) && elementType.isInstance(checked))
                {
                    fullyChecked.add(elementType.cast(checked));
                }
            }
        }

        List<IScmLocalCheckout> checkouts = new ArrayList<IScmLocalCheckout>();
        // Reverted entries override modified ones that have the same key.
        Map<E, IScmLocalCheckout> changes = new LinkedHashMap<E, IScmLocalCheckout>(modifiedFiles);
        changes.putAll(revertedFiles);
        for (Map.Entry<E, IScmLocalCheckout> change : changes.entrySet())
        {
            // A checked folder D that was never expanded has no items for its descendants, but
            // isUnder(D) still picks up the changed files beneath it.
            if (fullyChecked.contains(change.getKey()) || isUnder(fullyChecked, change.getKey()))
            {
                checkouts.add(change.getValue());
            }
        }

        // Other files: checked elements that are not themselves changed files, such as checked
        // folders and unchanged files.
        List<E> files = new ArrayList<E>(fullyChecked);
        files.removeAll(changes.keySet());
        return doGetSelectedChangesAdapter(checkouts, files);
    }
}
