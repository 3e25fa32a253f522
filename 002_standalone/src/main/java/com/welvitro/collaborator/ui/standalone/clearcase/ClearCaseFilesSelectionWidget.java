/*
 * Lets the user check files under a root directory in one of two stacked checkbox trees. Three
 * radio modes pick what the trees show: every file below the root, locally modified files, or
 * files changed on a named branch. The all-files mode fills its tree directly. The local and
 * branch modes ask the ClearCase client configuration for a file list in a background job of the
 * progress wizard dialog, then return to the UI thread to load the shared supplied-files tree.
 * currentSelection records the active mode, so late results for a mode no longer chosen are
 * dropped, and getSelectedFiles reads only the tree on top.
 */
package com.welvitro.collaborator.ui.standalone.clearcase;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.standalone.changes.AdaptableFile;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.standalone.CollabGUIApp;
import com.welvitro.collaborator.ui.standalone.wizards.FileContentProvider;
import com.welvitro.collaborator.ui.standalone.wizards.FileSystemLabelProvider;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.collections.ClosureReturn;
import com.welvitro.jface.LabelProviderImageManager;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.clearcase.CcrcClientConfiguration;
import com.welvitro.scm.impl.clearcase.ClearCaseClientConfiguration;
import com.welvitro.swt.Button2;
import com.welvitro.swt.RightSizeText;
import com.welvitro.swt.SwtUtils;
import com.welvitro.util.commons.ObjectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;

class ClearCaseFilesSelectionWidget extends Composite {

    /**
     * Directory whose whole contents the all-files tree shows; it is also passed to the ClearCase
     * queries for local and branch changes.
     */
    private final File root;
    /**
     * Decides which modes are offered: a CcrcClientConfiguration disables the local and branch
     * radios, and only a ClearCaseClientConfiguration is asked for change lists.
     */
    private final IScmClientConfiguration clientConfig;
    /**
     * Runs the local and branch change queries as background jobs with progress.
     */
    private final ProgressWizardDialog progressWizardDialog;

    /**
     * Holds both trees; the StackLayout shows just the one set as its topControl, and layout()
     * must be called on this composite after each switch for the change to appear.
     */
    private Composite stackComposite;
    private StackLayout stackLayout;

    private Tree allFilesTree;
    private ContainerCheckedTreeViewer allFilesTreeViewer;

    /**
     * Shared by the local-changes and branch-changes modes; its elements are PathTreeNode objects
     * built by AdaptableFileContentProvider.
     */
    private Tree suppliedFilesTree;
    private ContainerCheckedTreeViewer suppliedFilesTreeViewer;

    private Button allFilesRadio;
    private Button localChangesRadio;
    private Button branchChangesRadio;
    /**
     * The radio whose mode was last applied, or null until the constructor picks all files; it is
     * compared by equals against each radio to skip repeated events and to drop stale background
     * results.
     */
    private Button currentSelection;

    private RightSizeText branchChangesText;
    private Label branchChangesLabel;
    private Button2 branchChangesButton;

    ClearCaseFilesSelectionWidget(Composite parent, int style, File root, IScmClientConfiguration clientConfig,
                                  ProgressWizardDialog progressWizardDialog) {
        super(parent, style);
        this.root = root;
        this.clientConfig = clientConfig;
        this.progressWizardDialog = progressWizardDialog;

        // Two columns so the branch row can put a spacer in the first column and indent its
        // controls in the second; every other row spans both.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        setLayout(layout);

        // GridLayout places children in creation order, so building the tree stack first puts it
        // above the radio buttons; the initial mode is applied last because it needs the trees and
        // radios to exist.
        layoutTreeViewer();
        layoutAllFiles();
        layoutLocalChanges();
        layoutBranchChanges();

        allFilesSelected();
    }

    private void layoutAllFiles() {
        allFilesRadio = new Button(this, SWT.RADIO);
        allFilesRadio.setText("Show All Files");
        allFilesRadio.setToolTipText("Click to display all of the files in the working directory");

        GridData gridData = GridDataFactory.fillDefaults().span(2, 1).create();
        allFilesRadio.setLayoutData(gridData);

        // Matches the all-files mode applied at the end of the constructor, since a programmatic
        // setSelection fires no selection event.
        allFilesRadio.setSelection(true);

        // All three radios share one handler, which works out which mode became selected.
        allFilesRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                radioSelectionChanged();
            }
        });
    }

    private void layoutLocalChanges() {
        localChangesRadio = new Button(this, SWT.RADIO);
        localChangesRadio.setText("Show Local Changes");
        localChangesRadio.setToolTipText("Click to display only the files in the working directory that have been modified locally");
        // Local changes are offered only when the configuration is not a CcrcClientConfiguration.
        if (clientConfig instanceof CcrcClientConfiguration) {
            localChangesRadio.setEnabled(false);
        } else {
            localChangesRadio.setEnabled(true);
        }

        GridData gridData = GridDataFactory.fillDefaults().span(2, 1).create();
        localChangesRadio.setLayoutData(gridData);

        localChangesRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                radioSelectionChanged();
            }
        });
    }

    private void layoutBranchChanges() {
        branchChangesRadio = new Button(this, SWT.RADIO);
        branchChangesRadio.setText("Show Changes On Branch");

        GridData radioGridData = GridDataFactory.fillDefaults().span(2, 1).create();
        branchChangesRadio.setLayoutData(radioGridData);

        // This empty label fills the first grid column, so the branch controls below sit indented
        // under the radio in the second column.
        Label spacer = new Label(this, SWT.NONE);
        GridData spacerGridData = GridDataFactory.swtDefaults().create();
        spacer.setLayoutData(spacerGridData);

        Composite branchChangesComposite = new Composite(this, SwtUtils.BASE_COMPOSITE_STYLE);

        GridLayout layout = new GridLayout();
        layout.numColumns = 3;
        branchChangesComposite.setLayout(layout);

        GridData compositeGridData = GridDataFactory.fillDefaults().create();
        branchChangesComposite.setLayoutData(compositeGridData);

        branchChangesLabel = new Label(branchChangesComposite, SWT.NONE);
        branchChangesLabel.setLayoutData(GridDataFactory.swtDefaults().create());

        branchChangesText = new RightSizeText(branchChangesComposite, SWT.BORDER);
        branchChangesText.setMessage("Enter Branch Name");
        branchChangesText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        branchChangesText.setEnabled(false);

        branchChangesButton = new Button2(branchChangesComposite, SwtUtils.BASE_COMPOSITE_STYLE);
        branchChangesButton.setText("Show Branch Changes");
        branchChangesButton.setEnabledToolTipText("Click to display the files that have been changed in the specified branch");
        branchChangesButton.setDisabledToolTipText("Supply a branch name and click to display changed files");
        branchChangesButton.setLayoutData(GridDataFactory.swtDefaults().create());
        branchChangesButton.addSelectionListener(getBranchChangesButtonAction());
        // The button starts disabled for an empty branch name, and the modify listener below
        // re-evaluates that on every edit.
        branchChangesButton.setEnabled(!StringUtils.isEmpty(branchChangesText.getText()));

        branchChangesText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                branchChangesButton.setEnabled(!StringUtils.isEmpty(branchChangesText.getText()));
            }
        });

        branchChangesRadio.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                radioSelectionChanged();
            }
        });

        // For a CcrcClientConfiguration the branch mode is unavailable, so the radio is disabled
        // and the label left blank.
        if (clientConfig instanceof CcrcClientConfiguration) {
            branchChangesRadio.setEnabled(false);
            branchChangesLabel.setText("");
            branchChangesText.setEnabled(false);
        } else {
            branchChangesRadio.setEnabled(true);
            branchChangesLabel.setText("Branch Name:");
            branchChangesText.setEnabled(true);
        }
    }

    private SelectionAdapter getBranchChangesButtonAction() {
        return new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The branch name is read here on the UI thread before the job starts, since SWT
                // widgets may not be touched from the background thread.
                final String branch = branchChangesText.getText();
                progressWizardDialog.runAsync(new ProgressWizardDialog.ISimpleRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) {
                        // Carries the list out of the try block into the UI-thread runnable, which
                        // can only read a final holder.
                        final ClosureReturn<List<AdaptableFile>> input = new ClosureReturn<List<AdaptableFile>>();
                        try {
                            // Only a ClearCaseClientConfiguration can list branch changes; the
                            // returned files become AdaptableFile elements for the supplied-files
                            // viewer.
                            if (clientConfig instanceof ClearCaseClientConfiguration) {
                                List<File> files = ((ClearCaseClientConfiguration) clientConfig).getBranchChanges(root, branch, monitor);
                                input.set(toAdaptableFiles(files));
                            }
                        } catch (ScmCommunicationException sce) {
                            CollaboratorUI.openError(CollaboratorUI.getShell(), "Unable to get ClearCase changes from branch " + branch, sce, false, true);
                            input.set(Collections.<AdaptableFile>emptyList());
                        }
                        // The viewer must be updated on the UI thread; syncExec makes the
                        // background job wait until the refresh is done. A result that arrives
                        // after another mode was chosen is dropped.
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                if (!branchChangesRadio.equals(currentSelection)) {
                                    return;
                                }
                                // branchChangesSelected already made the supplied tree the top
                                // control, so only its input needs replacing here.
                                refreshTreeViewer(input.get(), suppliedFilesTreeViewer);
                            }
                        }
                        );
                    }
                }
                );
            }
        };
    }

    private void layoutTreeViewer() {
        stackComposite = new Composite(this, SwtUtils.BASE_COMPOSITE_STYLE);
        stackLayout = new StackLayout();
        stackComposite.setLayout(stackLayout);
        stackComposite.setLayoutData(GridDataFactory.fillDefaults().span(2, 1).grab(true, true).create());

        // Both trees use SWT.CHECK so ContainerCheckedTreeViewer can show check boxes whose parent
        // state follows its children.
        allFilesTree = new Tree(stackComposite, SWT.CHECK | SWT.BORDER);
        suppliedFilesTree = new Tree(stackComposite, SWT.CHECK | SWT.BORDER);
        allFilesTree.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(3, 1).create());
        suppliedFilesTree.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).span(3, 1).create());

        allFilesTreeViewer = new ContainerCheckedTreeViewer(allFilesTree);
        suppliedFilesTreeViewer = new ContainerCheckedTreeViewer(suppliedFilesTree);

        // The all-files viewer starts from one AdaptableFile for the root and lets
        // FileContentProvider walk the directories beneath it.
        allFilesTreeViewer.setContentProvider(new FileContentProvider(Collections.singleton(new AdaptableFile(root))));
        allFilesTreeViewer.setLabelProvider(new FileSystemLabelProvider(null));
        // The supplied viewer turns a flat list of files into a path tree of PathTreeNode
        // elements, which the label provider and getSelectedFiles both expect.
        suppliedFilesTreeViewer.setContentProvider(new AdaptableFileContentProvider());
        suppliedFilesTreeViewer.setLabelProvider(getSuppliedFilesLabelProvider());
    }

    private IBaseLabelProvider getSuppliedFilesLabelProvider() {
        return new SuppliedFilesLabelProvider();
    }

    /**
     * Labels supplied-tree nodes by their name and picks an icon: the default folder for a node
     * whose tree is empty, otherwise an icon made from the file's extension, falling back to the
     * default file icon.
     */
    private class SuppliedFilesLabelProvider extends LabelProvider {
        /**
         * Caches the images made per extension, so they are created once and freed together in
         * dispose.
         */
        private final LabelProviderImageManager imageCache = new LabelProviderImageManager();

        public String getText(Object element) {
            return ((AdaptableFileContentProvider.PathTreeNode)element).name;
        }

        public Image getImage(Object element) {
            AdaptableFileContentProvider.PathTreeNode node = (AdaptableFileContentProvider.PathTreeNode) element;
            if (node.tree.isEmpty()) {
                return CollabGUIApp.DEFAULT_FOLDER;
            }
            // Example: a node for Main.java gets the image created from its extension; if that
            // lookup yields null, the default file icon is used instead.
            Image image = imageCache.createFromExtension(node.tree.getValue().file.getName());
            return ObjectUtils.defaultIfNull(image, CollabGUIApp.DEFAULT_FILE);
        }

        @Override
        public void dispose() {
            // Releases the cached images before the base provider's own cleanup.
            imageCache.dispose();
            super.dispose();
        }

    }

    /**
     * Returns the checked regular files of whichever tree is on top. The two trees hold different
     * element types: AdaptableFile in the all-files tree and PathTreeNode in the supplied tree.
     */
    List<File> getSelectedFiles() {
        // react on the current visible tree
        Object[] checked = allFilesTree.equals(stackLayout.topControl) ? allFilesTreeViewer.getCheckedElements() : suppliedFilesTreeViewer.getCheckedElements();
        List<File> selected = new ArrayList<File>(checked.length);
        for (Object o : checked) {
            // f stays null for a path node without a value, and such entries are skipped.
            File f = null;
            if (o instanceof AdaptableFile) {
                f = ((AdaptableFile)o).file;
            } else if (o instanceof AdaptableFileContentProvider.PathTreeNode) {
                AdaptableFile value = ((AdaptableFileContentProvider.PathTreeNode)o).tree.getValue();
                if (null != value) {
                    f = value.file;
                }
            } else {
                // Any other element type means a viewer holds content this method cannot map to a
                // file, so it fails instead of returning a partial list.
                throw new RuntimeException("Unknown tree element type: " + o.getClass());
            }
            // ContainerCheckedTreeViewer also reports checked parents, so directories are filtered
            // out here; isFile also drops paths that no longer exist on disk. Example: checking
            // src/Main.java marks src as well, but only Main.java is returned.
            if (null != f && f.isFile()) {
                selected.add(f);
            }
        }
        return selected;
    }

    /**
     * SWT sends selection events to both the radio being cleared and the one being set, so each
     * check also compares with currentSelection; the new mode is applied once, and the event from
     * the cleared radio changes nothing.
     */
    private void radioSelectionChanged() {
        // The branch label, text and button follow the branch radio; the button additionally needs
        // a non-empty branch name.
        setBranchChangesControlEnablement(branchChangesRadio.getSelection());

        if (allFilesRadio.getSelection() && !allFilesRadio.equals(currentSelection)) {
            allFilesSelected();
        } else if (localChangesRadio.getSelection() && !localChangesRadio.equals(currentSelection)) {
            localChangesSelected();
        } else if (branchChangesRadio.getSelection() && !branchChangesRadio.equals(currentSelection)) {
            branchChangesSelected();
        }

        branchChangesText.setEnabled(branchChangesRadio.getSelection());
    }

    /**
     * Clears the supplied tree so results from a previous mode are not shown; it stays empty until
     * the branch button is pressed.
     */
    private void branchChangesSelected() {
        currentSelection = branchChangesRadio;
        stackLayout.topControl = suppliedFilesTree;
        refreshTreeViewer(Collections.<AdaptableFile>emptySet(), suppliedFilesTreeViewer);
        stackComposite.layout();
    }

    private void localChangesSelected() {
        // Set before the job starts, so any result still pending for another mode is dropped when
        // it arrives.
        currentSelection = localChangesRadio;
        // The previous tree stays visible while the query runs; the switch to the supplied tree
        // happens only once results are loaded.
        progressWizardDialog.runAsync(new ProgressWizardDialog.ISimpleRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                final ClosureReturn<List<AdaptableFile>> input = new ClosureReturn<List<AdaptableFile>>();
                try {
                    if (clientConfig instanceof ClearCaseClientConfiguration) {
                        List<File> files = ((ClearCaseClientConfiguration)clientConfig).getLocalChanges(root, monitor);
                        input.set(toAdaptableFiles(files));
                    }
                } catch (ScmCommunicationException sce) {
                    // On failure the error is shown and an empty list is loaded, which still
                    // switches to the empty supplied tree.
                    CollaboratorUI.openError(CollaboratorUI.getShell(), "Unable to get locally modified files from ClearCase", sce, false, true);
                    input.set(Collections.<AdaptableFile>emptyList());
                }
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        // A result that arrives after another mode was chosen is dropped.
                        if (!localChangesRadio.equals(currentSelection)) {
                            return;
                        }
                        refreshTreeViewer(input.get(), suppliedFilesTreeViewer);
                        stackLayout.topControl = suppliedFilesTree;
                        stackComposite.layout();
                    }
                }
                );
            }
        }
        );
    }

    private void allFilesSelected() {
        currentSelection = allFilesRadio;
        stackLayout.topControl = allFilesTree;
        // A fresh single-root input each time resets the all-files viewer to the root.
        Set<AdaptableFile> input = Collections.singleton(new AdaptableFile(root));
        refreshTreeViewer(input, allFilesTreeViewer);
        stackComposite.layout();
    }

    private void setBranchChangesControlEnablement(boolean enabled) {
        branchChangesLabel.setEnabled(enabled);
        branchChangesText.setEnabled(enabled);
        // Example: enabled true with an empty branch text still leaves the button disabled.
        branchChangesButton.setEnabled(enabled && !StringUtils.isEmpty(branchChangesText.getText()));
    }

    /**
     * Sets the viewer input and expands every level only when the input holds between 2 and 39
     * elements. Example: the all-files root alone (size 1) stays collapsed, 5 changed files expand
     * fully, and 40 or more stay collapsed.
     */
    private void refreshTreeViewer(Collection<AdaptableFile> input, final ContainerCheckedTreeViewer treeViewer) {
        treeViewer.setInput(input);
        // only fully expand when there are not too many elements
        if(!(input.size() > 1) || !(input.size()< 40)) {
            return;//do not expand
        }
        treeViewer.expandAll();
    }

    /**
     * Guava's Lists.transform returns a lazy view, so each read of an element builds a new
     * AdaptableFile from the backing list rather than copying the list up front.
     */
    private List<AdaptableFile> toAdaptableFiles(List<File> files) {
        return Lists.transform(files, new Function<File, AdaptableFile>() {
            @Override
            public AdaptableFile apply(File file) {
                return new AdaptableFile(file);
            }
        });
    }
}
