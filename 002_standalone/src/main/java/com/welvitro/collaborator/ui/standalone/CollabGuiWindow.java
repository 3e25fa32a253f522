/*
 * Main window of the standalone GUI client, kept as one shared instance. The constructor builds
 * the File and Help menus and routes Eclipse job progress through the window. createContents
 * places the ScmConfigsViewer above a stacked panel whose page follows the viewer's selection: a
 * hint when nothing is chosen, the add-to-review buttons of the selected config's SCM system once
 * that config resolves, or an error label when it does not. A static table, built in ScmUtils.SCMS
 * order, maps SCM systems to button factories. The viewer and the window bounds share one dialog
 * settings section, loaded when the contents are created and saved on close.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.CollaboratorErrorDialog;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ErrorUI;
import com.welvitro.collaborator.ui.debug.DebugWindow;
import com.welvitro.collaborator.ui.standalone.addtoreview.AccuRevAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.ClearCaseAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.CvsAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.DefaultAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.GitAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.IAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.MercurialAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.PerforceAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.StarTeamAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.SubversionAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.addtoreview.TfsAddToReviewButtonFactory;
import com.welvitro.collaborator.ui.standalone.scmconfigs.ScmConfigsViewer;
import com.welvitro.collaborator.ui.util.PersistentSizeApplicationWindow;
import com.welvitro.jface.ISelectionChangedListener2;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.ScmUtils;
import com.welvitro.scm.impl.accurev.AccuRevSystem;
import com.welvitro.scm.impl.clearcase.ClearCaseSystem;
import com.welvitro.scm.impl.cmvc.CmvcSystem;
import com.welvitro.scm.impl.concurrentvs.CvsSystem;
import com.welvitro.scm.impl.git.GitSystem;
import com.welvitro.scm.impl.mercurial.MercurialSystem;
import com.welvitro.scm.impl.perforce.PerforceSystem;
import com.welvitro.scm.impl.starteam.StarTeamSystem;
import com.welvitro.scm.impl.subversion.SubversionSystem;
import com.welvitro.scm.impl.surround.SurroundSystem;
import com.welvitro.scm.impl.tfs.TfsSystem;
import com.welvitro.swt.SwtUtils;
import com.welvitro.util.PathUtils;
import com.welvitro.util.SmartBearUtils;
import com.welvitro.util.commons.ArrayUtils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CollabGuiWindow extends PersistentSizeApplicationWindow {
    private static final String SCM_CONFIG_IS_INVALID = "SCM Configuration is invalid";
    private static final String DIALOG_SETTINGS_SECTION = "Main ccollabgui window";
    /**
     * Created during class initialization, before ADD_TO_REVIEW_BUTTON_FACTORIES is assigned
     * further down. The constructor must therefore not read that table; only createContents, which
     * runs later when the window opens, uses it.
     */
    public static final CollabGuiWindow INSTANCE = new CollabGuiWindow();

    /**
     * Set by createContents. close() dereferences it, so close assumes the contents were created.
     */
    private ScmConfigsViewer viewer;

    private CollabGuiWindow() {
        super(null);
        // The bars must be requested before the shell is created; the menu bar manager is then
        // filled below.
        addMenuBar();
        addStatusLine();
        addToolBar(SWT.HORIZONTAL);

        MenuManager windowMenu = getMenuBarManager();

        MenuManager fileMenu = new MenuManager("&File");
        windowMenu.add(fileMenu);
        fileMenu.add(new Action("&Preferences") {
            public void run() {
                CollaboratorUI.openPreferencesDialog(null, getShell(), false);
            }
        });
        fileMenu.add(new Action("E&xit") {
            public void run() {
                // This calls the close() override below, so exiting also saves the viewer and
                // dialog settings.
                close();
            }
        });

        MenuManager helpMenu = new MenuManager("&Help");
        windowMenu.add(helpMenu);

        // Outside debug mode the Help menu offers a live capture window; in debug mode it offers
        // saving the existing log instead.
        if (!Collaborator.isDebugging()) {
            helpMenu.add(new Action("Capture Debugging &Log") {
                public void run() {
                    // The action stays disabled until the debug window's shell is disposed, so
                    // this action can have only one capture window open at a time.
                    setEnabled(false);
                    Shell parentShell = getShell();
                    DebugWindow debugWindow = new DebugWindow(parentShell, StandaloneUI.PRODUCT_NAME + " Client", false);
                    debugWindow.open();

                    // by default the Debug window follow the size of the parent CollabGuiWindow,
                    // but it's too big, setting to the half of the size of the GUI Client window
                    final Point parentShellSize = parentShell.getSize();
                    Shell shell = debugWindow.getShell();
                    if (shell != null) {
                        // For example, a 1200x800 parent gives a 600x800 debug window.
                        shell.setSize(parentShellSize.x / 2, parentShellSize.y);
                    }
                    debugWindow.getShell().addDisposeListener(new DisposeListener() {
                        @Override
                        public void widgetDisposed(DisposeEvent e) {
                            setEnabled(true);
                        }
                    });
                }
            });
        } else {
            helpMenu.add(new Action("Save Debugging &Log") {
                public void run() {
                    ErrorUI.saveDebugLog(getShell());
                }
            });
        }

        // Email Support: opens a mail to the product's support address with the client version as subject
        helpMenu.add(new Action("&Email Support...") {
            public void run() {
                // The subject is percent-encoded with %20 for spaces, so a version N reads as "GUI
                // Client vN" in the mail client.
                StandaloneUI.openBrowser("mailto:" + Product.current.getProductSupportEmail() + "?subject="
                        + "GUI%20Client" + "%20v" + Product.current.getProductVersionNumber(), getShell());
            }
        });
        helpMenu.add(new Action("&About " + StandaloneUI.PRODUCT_NAME) {
            public void run() {
                new AboutDialog(getShell()).open();
            }
        });

        // Report job progress through this window
        Job.getJobManager().setProgressProvider(new RunnableContextProgressProvider(this));
    }

    /**
     * The same section holds the window bounds and the viewer's own settings. It is looked up by
     * name in the root CollaboratorUI dialog settings.
     */
    protected IDialogSettings getWindowBoundsSettings() {
        return CollaboratorUI.getDialogSettingsSection(CollaboratorUI.getDialogSettings(), DIALOG_SETTINGS_SECTION);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SwtUtils.BASE_COMPOSITE_STYLE);
        composite.setLayout(GridLayoutFactory.swtDefaults().create());

        // The viewer fills and grabs all spare space, while the button panel below it only grabs
        // width.
        viewer = new ScmConfigsViewer(composite, SwtUtils.BASE_COMPOSITE_STYLE);
        viewer.getControl().setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        viewer.loadSettings(getWindowBoundsSettings());
        Composite addToReviewButtonsComposite = createAddToReviewComposite(composite, viewer.getPostSelectionProvider());
        addToReviewButtonsComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
        viewer.initialize(this);
        return composite;
    }

    /**
     * Builds one page per button factory, plus a hint label and an error label, all as children of
     * a StackLayout composite. A selection listener then switches which one is visible.
     */
    protected Composite createAddToReviewComposite(final Composite topParent,
            ISelectionProvider2<ScmConfig> selectionProvider) {
        final Composite composite = new Composite(topParent, SwtUtils.BASE_COMPOSITE_STYLE);
        final StackLayout stackLayout = new StackLayout();
        composite.setLayout(stackLayout);
        Map<IScmSystem, Composite> buttonsMap = new HashMap<IScmSystem, Composite>();
        for (IAddToReviewButtonFactory buttonFactory : ADD_TO_REVIEW_BUTTON_FACTORIES.values()) {
            Composite parent = new Composite(composite, SwtUtils.BASE_COMPOSITE_STYLE);
            buttonFactory.createButtons(parent, selectionProvider);
            // One column per control the factory created, so all of its buttons sit in a single
            // row; a factory that creates three buttons gets a three-column grid.
            GridLayout layout = GridLayoutFactory.fillDefaults().numColumns(ArrayUtils.getLength(parent.getChildren()))
                    .create();
            parent.setLayout(layout);
            // Keyed by the factory's SCM system. Systems without a factory, namely CmvcSystem and
            // SurroundSystem, get no page.
            buttonsMap.put(buttonFactory.getScmSystem(), parent);
        }

        final Label noSelectionControl = new Label(composite, SWT.CENTER);
        noSelectionControl.setText("Select an SCM Configuration above to add materials to be reviewed.");

        // Its text is set only when a config fails to resolve.
        final Label errorControl = new Label(composite, SWT.CENTER);

        selectionProvider.addSelectionChangedListener(new ISelectionChangedListener2<ScmConfig>() {
            public void selectionChanged(List<ScmConfig> selection) {
                // Only the first selected config drives the panel; the default working directory
                // follows it and is cleared when there is none.
                ScmConfig scmConfig = SmartBearUtils.getFirstObject(selection);
                if (scmConfig == null) {
                    stackLayout.topControl = noSelectionControl;
                    PathUtils.setDefaultWorkingDirectory(null);
                } else {
                    File directory = scmConfig.getOptions().getCurrentDirectory();
                    // A path that is not an existing directory, such as the file
                    // /work/src/Main.java, is replaced by its parent /work/src. A null directory
                    // is passed through as null.
                    if ((directory != null) && !directory.isDirectory()) {
                        directory = directory.getParentFile();
                    }
                    PathUtils.setDefaultWorkingDirectory(directory);

                    try {
                        // Make sure this ScmConfig is actually a valid config
                        IScmClientConfiguration clientConfig = CollabGUIApp.getClientConfiguration(CollabGuiWindow.this,
                                scmConfig);
                        // The lookup runs through this window's run(), so progress shows in this
                        // window. If the resolved system has no page in buttonsMap, get returns
                        // null and the StackLayout shows no page at all.
                        stackLayout.topControl = buttonsMap.get(clientConfig.getScmSystem());
                    } catch (ScmConfigurationException e) {
                        StandaloneUI.log("Could not get client configuration from ScmConfig " + scmConfig, e);

                        CollaboratorErrorDialog errorDialog = new CollaboratorErrorDialog(getShell(),
                                SCM_CONFIG_IS_INVALID, e, false, true);
                        // Blocking open waits until the user closes the dialog before the error
                        // label is shown.
                        errorDialog.setBlockOnOpen(true);
                        errorDialog.open();

                        errorControl.setText(SCM_CONFIG_IS_INVALID);
                        stackLayout.topControl = errorControl;
                    }
                }

                // StackLayout only changes visibility during layout, so without this call the new
                // top control would not appear.
                composite.layout(); // updates Layout of the composite
            }
        });

        // Initial page, shown before any selection event arrives.
        stackLayout.topControl = noSelectionControl;
        composite.layout();
        return composite;
    }

    /**
     * Read-only after the static block. The LinkedHashMap keeps ScmUtils.SCMS order, which is also
     * the order in which the pages are created.
     */
    private static final Map<IScmSystem, IAddToReviewButtonFactory> ADD_TO_REVIEW_BUTTON_FACTORIES;
    static {
        Map<IScmSystem, IAddToReviewButtonFactory> buttonFactories = new LinkedHashMap<IScmSystem, IAddToReviewButtonFactory>();
        // Known systems get their dedicated factory, and CmvcSystem and SurroundSystem get no
        // entry at all. Any other system falls back to a DefaultAddToReviewButtonFactory built for
        // it.
        for (IScmSystem scmSystem : ScmUtils.SCMS) {
            if (scmSystem.equals(SubversionSystem.INSTANCE)) {
                buttonFactories.put(SubversionSystem.INSTANCE, SubversionAddToReviewButtonFactory.INSTANCE);
            } else if (scmSystem.equals(CvsSystem.INSTANCE)) {
                buttonFactories.put(CvsSystem.INSTANCE, CvsAddToReviewButtonFactory.INSTANCE);
            } else if (scmSystem.equals(PerforceSystem.INSTANCE)) {
                buttonFactories.put(PerforceSystem.INSTANCE, PerforceAddToReviewButtonFactory.INSTANCE);
            } else if (scmSystem.equals(AccuRevSystem.INSTANCE)) {
                buttonFactories.put(AccuRevSystem.INSTANCE, AccuRevAddToReviewButtonFactory.INSTANCE);
            } else if (scmSystem.equals(ClearCaseSystem.INSTANCE)) {
                buttonFactories.put(ClearCaseSystem.INSTANCE, ClearCaseAddToReviewButtonFactory.INSTANCE);
            } else if (scmSystem.equals(GitSystem.INSTANCE)) {
                buttonFactories.put(GitSystem.INSTANCE, GitAddToReviewButtonFactory.INSTANCE);
            } else if (scmSystem.equals(MercurialSystem.INSTANCE)) {
                buttonFactories.put(MercurialSystem.INSTANCE, MercurialAddToReviewButtonFactory.INSTANCE);
            } else if (scmSystem.equals(CmvcSystem.INSTANCE) || scmSystem.equals(SurroundSystem.INSTANCE)) {
                continue; // no add-to-review buttons for these systems
            } else if (scmSystem.equals(TfsSystem.INSTANCE)) {
                buttonFactories.put(TfsSystem.INSTANCE, TfsAddToReviewButtonFactory.INSTANCE);
            } else if (scmSystem.equals(StarTeamSystem.INSTANCE)) {
                buttonFactories.put(StarTeamSystem.INSTANCE, StarTeamAddToReviewButtonFactory.INSTANCE);
            } else {
                buttonFactories.put(scmSystem, new DefaultAddToReviewButtonFactory(scmSystem));
            }
        }

        ADD_TO_REVIEW_BUTTON_FACTORIES = Collections.unmodifiableMap(buttonFactories);
    }

    /**
     * Returns false both for systems without a factory (CmvcSystem, SurroundSystem) and for
     * factories that report no buttons.
     */
    public static boolean hasAddToReviewButtons(IScmSystem scmSystem) {
        IAddToReviewButtonFactory buttonFactory = ADD_TO_REVIEW_BUTTON_FACTORIES.get(scmSystem);
        return (buttonFactory != null) && buttonFactory.hasButtons();
    }

    /**
     * Wraps the caller's runnable so monitor.done() runs even when it throws. Exceptions still
     * propagate unchanged to whoever called run.
     */
    @Override
    public void run(boolean fork, boolean cancelable, final IRunnableWithProgress runnable)
            throws InvocationTargetException, InterruptedException {
        super.run(fork, cancelable, new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    runnable.run(monitor);
                } finally {
                    monitor.done();
                }
            }
        });
    }

    @Override
    public boolean close() {
        // Viewer settings are written before super.close() disposes the widgets, and all dialog
        // settings are persisted after it.
        viewer.saveSettings(getWindowBoundsSettings());
        boolean retVal = super.close();
        CollaboratorUI.saveDialogSettings();
        return retVal;
    }
}
