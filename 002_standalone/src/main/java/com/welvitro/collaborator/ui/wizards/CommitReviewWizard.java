/*
 * Commits a finished review's files from the local working copy, then marks the review committed
 * on the server. The single page starts a background load the first time it is shown, through
 * ProgressWizardDialog.runAsync. The load logs in, fetches the review, picks a working-copy
 * folder, resolves the SCM client configuration and collects the review's files that lie under its
 * root. It hands the results to the UI thread with syncExec, where they are stored in the page's
 * fields and shown with every file checked. performFinish reads the configuration, checked files
 * and comment from the page, then commits and marks the review in a forked run.
 */
package com.welvitro.collaborator.ui.wizards;

import com.welvitro.CollabClientException;
import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.datamodel.Changelist;
import com.welvitro.ccollab.datamodel.Review;
import com.welvitro.ccollab.datamodel.User;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ModalAskUser;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.ScmUtils;
import com.welvitro.scm.impl.none.NoneSystem;
import com.welvitro.util.FileMath;
import com.welvitro.util.PathUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Commits the files of a completed review: lists the review's files that lie in the local working
 * copy (the one holding the review's recorded local paths, else the SCM options' local path, else
 * the default working directory), takes a commit comment, and on Finish commits the checked files
 * through the SCM and marks the review committed on the server.
 */
public class CommitReviewWizard extends Wizard
{
    private final int reviewId;
    private final String reviewText;
    private final IScmOptions scmOptions;
    /**
     * Created in the constructor, so addPages and performFinish share the same page instance.
     */
    private CommitPage page;

    public CommitReviewWizard(int reviewId, String reviewText, IScmOptions scmOptions)
    {
        this.reviewId = reviewId;
        this.reviewText = reviewText;
        this.scmOptions = scmOptions;
        page = new CommitPage();
        setWindowTitle("Commit Review " + reviewId);
        // Without this the wizard dialog has no progress part, and getContainer().run in
        // performFinish could not report the commit's progress.
        setNeedsProgressMonitor(true);
    }

    @Override
    public void addPages()
    {
        addPage(page);
    }

    @Override
    public boolean performFinish()
    {
        // All three values are read here on the UI thread before forking: getCheckedFiles reads
        // the viewer's table, which SWT allows only on the UI thread.
        final IScmClientConfiguration clientConfig = page.clientConfig;
        final List<File> files = page.getCheckedFiles();
        final String comment = page.comment;
        try
        {
            // Forked and not cancelable; the dialog's controls stay disabled until the commit and
            // the server update both return.
            getContainer().run(true, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException
                {
                    monitor.beginTask("Committing " + files.size() + " file(s)", IProgressMonitor.UNKNOWN);
                    try
                    {
                        // The review is marked committed only after this returns; if the commit
                        // throws, markCommitted is never reached.
                        clientConfig.commit(files, comment, monitor);
                        User user = Collaborator.login();
                        try
                        {
                            user.getEngine().getReview(reviewId).markCommitted();
                        }
                        finally
                        {
                            // Runs whether or not markCommitted succeeded.
                            user.getEngine().close(true);
                        }
                    }
                    catch (CollabClientException e)
                    {
                        // Wrapped so that run rethrows it on the UI thread, where the catch below
                        // reports it.
                        throw new InvocationTargetException(e);
                    }
                    finally
                    {
                        monitor.done();
                    }
                }
            });
        }
        catch (InvocationTargetException e)
        {
            // Shows the underlying exception's message. Returning false keeps the wizard open, so
            // the user can change the selection or comment and try again.
            CollaboratorUI.openError(getShell(), "Could not commit review " + reviewId + ": " + e.getTargetException().getMessage(),
                    e.getTargetException(), false, true);
            return false;
        }
        catch (InterruptedException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Lists the files when first shown, then takes the comment.
     */
    private class CommitPage extends WizardPage
    {
        /**
         * Set on the UI thread when the load ends. It stays null until then, and also when the
         * load failed before the SCM was resolved.
         */
        private IScmClientConfiguration clientConfig;
        /**
         * Null means the load has not finished; validate then does nothing. An empty list means
         * the load ended with an error.
         */
        private List<File> files;
        /**
         * Default commit comment, kept in sync with the text field. For example, review text "Fix
         * parser" with id 42 gives "Fix parser (review 42)".
         */
        private String comment = reviewText + " (review " + reviewId + ")";
        /**
         * Guards against starting a second load when the page is shown again.
         */
        private boolean loadStarted;
        private CheckboxTableViewer filesViewer;

        CommitPage()
        {
            super("commitReview");
            setTitle("Commit Review " + reviewId);
            setDescription("Commit the files of review " + reviewId + " '" + reviewText + "'");
            // Finish stays disabled until the load has listed files and validate finds at least
            // one checked file and a non-blank comment.
            setPageComplete(false);
        }

        public void createControl(Composite parent)
        {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(GridLayoutFactory.swtDefaults().create());

            new Label(composite, SWT.NONE).setText("Files to commit:");
            filesViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            filesViewer.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).hint(450, 150).create());
            filesViewer.setContentProvider(new ArrayContentProvider());
            filesViewer.setLabelProvider(new LabelProvider()
            {
                @Override
                public String getText(Object element)
                {
                    // Labels are paths relative to the working-copy root. load assigns
                    // clientConfig just before it calls setInput, so the field is set whenever
                    // rows exist.
                    return PathUtils.getRelativePath(clientConfig.getLocalPath(), (File) element, true);
                }
            });
            filesViewer.addCheckStateListener(new ICheckStateListener()
            {
                public void checkStateChanged(CheckStateChangedEvent event)
                {
                    validate();
                }
            });

            new Label(composite, SWT.NONE).setText("Commit comment:");
            final Text commentText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
            commentText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(450, 60).create());
            // Set before the modify listener is added, so the initial text does not trigger
            // validate.
            commentText.setText(comment);
            commentText.addModifyListener(new ModifyListener()
            {
                public void modifyText(ModifyEvent e)
                {
                    // Copied into the field so performFinish can read the comment without touching
                    // the widget.
                    comment = commentText.getText();
                    validate();
                }
            });

            setControl(composite);
        }

        @Override
        public void setVisible(boolean visible)
        {
            // The page is shown first, so the queued load reports its progress in the dialog that
            // is already visible.
            super.setVisible(visible);
            if (visible && !loadStarted)
            {
                // runAsync returns at once, and the load runs later in a worker thread. The cast
                // below fails with a ClassCastException unless the wizard runs in a
                // ProgressWizardDialog.
                loadStarted = true;
                ((ProgressWizardDialog) getContainer()).runAsync(new ProgressWizardDialog.ISimpleRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor)
                    {
                        load(monitor);
                    }
                });
            }
        }

        /**
         * Runs off the UI thread.
         */
        private void load(IProgressMonitor monitor)
        {
            // Runs in runAsync's worker thread. No widgets are touched here until the syncExec at
            // the end.
            monitor.beginTask("Loading review " + reviewId, IProgressMonitor.UNKNOWN);
            // On any CollabClientException, config and the file set keep whatever they held when
            // it was thrown, and error holds its message.
            IScmClientConfiguration config = null;
            // Keeps the order of changelists and paths, and lists a file once even when several
            // changelists contain it.
            Set<File> reviewFiles = new LinkedHashSet<File>();
            String error = null;
            try
            {
                User user = Collaborator.login();
                Review review;
                try
                {
                    review = user.getEngine().getReview(reviewId);
                }
                finally
                {
                    // The engine is closed right after the review is fetched, even when getReview
                    // throws; the steps below use only the returned Review.
                    user.getEngine().close(true);
                }

                // The working copy is the one that holds the review's files: the folder of the first
                // recorded local path that still exists (the review may delete a whole folder); the
                // start folder only where the review records no such path.
                File directory = null;
                // Labelled so that the first usable folder ends both loops at once.
                FindLocalPath: for (Changelist changelist : review.getChangelists())
                {
                    // Changelists carrying the none-system token are skipped here, as they are in
                    // the file listing below.
                    if (NoneSystem.INSTANCE.getToken().equals(changelist.getScmToken()))
                    {
                        continue;
                    }
                    for (String path : changelist.getFilePaths())
                    {
                        String localPath = changelist.getLocalPath(path);
                        // Uses the parent of the recorded local path. For example, a local path
                        // dir/src/A.java gives dir/src, which is used only if that folder still
                        // exists as a directory.
                        File folder = localPath == null ? null : new File(localPath).getParentFile();
                        if (folder != null && folder.isDirectory())
                        {
                            directory = folder;
                            break FindLocalPath;
                        }
                    }
                }
                if (directory == null)
                {
                    // scmOptions may be null; the default working directory is then used.
                    directory = scmOptions == null ? null : scmOptions.getCurrentDirectory();
                }
                if (directory == null)
                {
                    directory = PathUtils.getDefaultWorkingDirectory();
                }
                // Resolves the SCM client configuration for the chosen folder, passing the page's
                // shell through ModalAskUser and the load's progress monitor.
                config = ScmUtils.requireScm(directory, scmOptions, new ModalAskUser(getShell()), monitor, ScmUtils.SCMS);
                ScmUtils.checkScmEnabled(config);

                // Only files under this root are kept.
                File root = config.getLocalPath();
                for (Changelist changelist : review.getChangelists())
                {
                    if (NoneSystem.INSTANCE.getToken().equals(changelist.getScmToken()))
                    {
                        // Supporting documents are not part of the working copy's changes.
                        continue;
                    }
                    for (String path : changelist.getFilePaths())
                    {
                        String localPath = changelist.getLocalPath(path);
                        // A path with no recorded local path is taken relative to the root. For
                        // example, server path src/A.java under root R gives R/src/A.java.
                        File file = localPath != null ? new File(localPath) : new File(root, path);
                        if (FileMath.isAncestor(root, file, false))
                        {
                            reviewFiles.add(file);
                        }
                    }
                }
                // An empty result is reported as an error instead of showing an empty checklist.
                if (reviewFiles.isEmpty())
                {
                    error = "None of the files of review " + reviewId + " lie in the working copy " + root;
                }
            }
            catch (CollabClientException e)
            {
                // Also the SCM's configuration, edition and communication errors.
                error = e.getMessage();
            }
            finally
            {
                monitor.done();
            }

            final IScmClientConfiguration finalConfig = config;
            final List<File> finalFiles = new ArrayList<File>(reviewFiles);
            final String finalError = error;
            // Blocks the worker until the UI thread has stored the results. When load returns,
            // runAsync's run ends and the dialog's buttons are updated with these results.
            Display.getDefault().syncExec(new Runnable()
            {
                public void run()
                {
                    // Skips everything if the page's controls were disposed while loading.
                    if (filesViewer.getControl().isDisposed())
                    {
                        return;
                    }
                    // Both fields are stored even on error, so validate no longer treats the page
                    // as still loading.
                    clientConfig = finalConfig;
                    files = finalFiles;
                    if (finalError != null)
                    {
                        setErrorMessage(finalError);
                        // On error the viewer is left empty and validate is not called, so the
                        // page stays incomplete and Finish stays disabled.
                        return;
                    }
                    filesViewer.setInput(files);
                    // Every listed file starts checked, so validate then enables Finish as long as
                    // the comment is not blank.
                    filesViewer.setAllChecked(true);
                    validate();
                }
            });
        }

        /**
         * Must run on the UI thread because it reads the viewer; performFinish calls it before
         * forking.
         */
        List<File> getCheckedFiles()
        {
            List<File> checked = new ArrayList<File>();
            for (Object element : filesViewer.getCheckedElements())
            {
                checked.add((File) element);
            }
            return checked;
        }

        private void validate()
        {
            String error = null;
            // Returns without touching the message or the completeness while loading, so the page
            // stays incomplete as the constructor left it.
            if (files == null)
            {
                return;
            }
            // Files are checked before the comment: with nothing checked and a blank comment, only
            // "Check the files to commit" shows.
            if (filesViewer.getCheckedElements().length == 0)
            {
                error = "Check the files to commit";
            }
            else if (StringUtils.isBlank(comment))
            {
                error = "Enter a commit comment";
            }
            setErrorMessage(error);
            setPageComplete(error == null);
        }
    }
}
