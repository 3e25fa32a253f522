/*
 * Shows action-item status as a system tray icon, with a pop-up menu and short notices, for items
 * fetched by RefreshActionItemsJob. createContent builds the tray icon and menu, registers a job
 * listener, sets the NORMAL state and starts the job. When the job finishes, the listener posts to
 * the UI thread, which compares the earlier and current user-action-required items in
 * computeNewState and passes the result to updateState. updateState refreshes the tooltip and
 * icon, pops up a notice on a change to ALERT or ERROR, and restarts the job after leaving ERROR.
 * A single click opens the action items dialog, a double click launches the main GUI, and
 * deactivating that dialog in ALERT returns to NORMAL.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.ccollab.client.GuiLauncher;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.ccollab.datamodel.ProductView;
import com.welvitro.ccollab.datamodel.client.IActionItem;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.JsonAPIHandler;
import com.welvitro.collaborator.preferences.PrefsHelper;
import com.welvitro.collaborator.jobs.RefreshActionItemsJob;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ErrorUI;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;
import org.osgi.framework.Bundle;

public class TrayNotifier extends StandaloneUI {
    public static final String ID = "com.welvitro.collaborator.ui.standalone.TrayNotifier";
    
    /**
     * Handed to the superclass constructor; the only behavior defined here is storing the given
     * shutdown port through ConfigUtils.
     */
    private static final StandaloneUI.Shutdown SHUTDOWN = new StandaloneUI.Shutdown() {
        @Override
        public void saveShutDownPort(int port) {
            ConfigUtils.saveTrayNotifierShutdownPort(port);
        }
    };
    
    /**
     * Prints only when tracing is on and the message is non-null; callers also test TRACE_ENABLED
     * first so the message string is not built when tracing is off.
     */
    public static void trace(String msg) {
        if (TRACE_ENABLED && msg != null)
            System.out.println(msg);
    }
    
    /**
     * Milliseconds a notice popup stays open before a display timer closes it, so 3000 gives three
     * seconds.
     */
    private static final int ACTION_ITEMS_POPUP_DELAY = 3000;

    /**
     * The tray notifier state behavior.
     */
    private enum State {
        /**
         * Each constant loads its tray icon when the enum is first used, so the bundle must be
         * resolvable by then.
         */
        NORMAL ("/icons/logo24.png"),
        ALERT ("/icons/logo24_alert.png"),
        ERROR ("/icons/logo24_error.png") {
            @Override
            String getMessage() {
                return "Error reading Action items";
            }
        },
        ;
        
        final Image image;
        
        /**
         * Looks up the bundle by its symbolic name, resolves the icon path inside it, and creates
         * one SWT image that the constant keeps for getImage.
         */
        State(String imageName) {
            Bundle bundle = Platform.getBundle("com.welvitro.collaborator.ui.standalone");
            URL imageUrl = bundle.getEntry(imageName);
            ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(imageUrl);
            image = imageDescriptor.createImage();
        }        
        
        /**
         * Counts every item the job returned, not only the user-action-required ones
         * computeNewState looks at; 0 gives "Nothing to do", 1 the singular text, 3 gives "You
         * have 3 Action Items". ERROR overrides this with a fixed text.
         */
        String getMessage() {
            int actionItems = RefreshActionItemsJob.INSTANCE.getActionItems().size();
            if (actionItems == 0)
                return "Nothing to do";
            if (actionItems == 1)
                return "You have 1 Action Item";
            else
                return "You have " + actionItems + " Action Items";
        }
        
        Image getImage() {
            return image;
        }
    }

    /** 
     * Whether to output trace statements. 
     */
    public static final boolean TRACE_ENABLED = Boolean.valueOf(Platform.getDebugOption(
            "com.welvitro.collaborator.ui.standalone/debug/traynotifier"));

    /**
     * The state last applied by updateState; null until createContent sets NORMAL. computeNewState
     * reads it to keep ALERT sticky and updateState reads it to detect a change.
     */
    private State state;
    
    /**
     * The icon that appears in the systray.
     */
    private TrayItem trayItem;

    /**
     * Listen for job changes, specifically on {@link RefreshActionItemsJob#INSTANCE}. The purpose is to
     * detect changes to the Action Items, and if there are any, update the status to state
     * {@link State#ALERT}
     */
    private final IJobChangeListener actionItemsListener = new JobChangeAdapter() {
        /** Previous known Action Items. */
        List<? extends IActionItem> actionItems = Collections.emptyList();

        /** @see org.eclipse.core.runtime.jobs.JobChangeAdapter#done(org.eclipse.core.runtime.jobs.IJobChangeEvent) */
        public void done(final IJobChangeEvent event) {
            // Read on the job thread when the job completes and captured for the UI runnable, so
            // the comparison uses the list as of this completion.
            final List<? extends IActionItem> currentActionItems = RefreshActionItemsJob.INSTANCE.getActionItems();

            if (TRACE_ENABLED)
                trace("TrayNotifier actionItemsListener.done() called with status " + event.getResult());

            // The new state is handed to the UI thread, so updateState never waits on the UI
            // thread while this job thread holds its lock.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    // A result with any severity other than OK forces ERROR whatever the items
                    // are.
                    if (event.getResult().getSeverity() == IStatus.OK)
                        updateState(computeNewState(actionItems, currentActionItems));
                    else
                        updateState(State.ERROR);

                    // The baseline moves to this run's list even after an error, so the next
                    // successful run is compared against the list read at the failed completion.
                    actionItems = currentActionItems;
                }
            });
        }
    };

    /**
     * Constructor.
     */
    public TrayNotifier() {
        super(SHUTDOWN);
    }

    /**
     * @return the state for the given action items
     */
    private State computeNewState(List<? extends IActionItem> oldItems, List<? extends IActionItem> currentItems) {

        // Strip out all non-"user-action-required" action items.
        oldItems = new LinkedList<IActionItem>(oldItems);
        // Works on a copy, so removing items never changes the job's list; only items whose type
        // JsonAPIHandler reports as user-action-required are kept on both sides.
        for (Iterator<? extends IActionItem> itr = oldItems.iterator(); itr.hasNext(); )
            if (!JsonAPIHandler.isUserActionRequired(itr.next().getType()))
                itr.remove();

        currentItems = new LinkedList<IActionItem>(currentItems);
        for (Iterator<? extends IActionItem> itr = currentItems.iterator(); itr.hasNext(); )
            if (!JsonAPIHandler.isUserActionRequired(itr.next().getType()))
                itr.remove();

        // No remaining items always gives NORMAL, even from ALERT; otherwise ALERT stays ALERT
        // until the dialog callback resets it, and more items than before means ALERT.
        State newState;
        if (currentItems.isEmpty())
            newState = State.NORMAL;
        else if (state == State.ALERT)
            newState = State.ALERT;
        else if (currentItems.size() > oldItems.size())
            newState = State.ALERT; // New action items
        else {
            // Same or fewer Action Items, but there could still be new ones among them.
            newState = State.NORMAL;

            // With the same or fewer items, one item missing from the old list is enough for
            // ALERT; for old [A, B] and current [B, C], C is not found, so ALERT, while current
            // [B] alone stays NORMAL.
            FindNew: for (IActionItem currentItem : currentItems) {
                boolean found = false;
                for (IActionItem oldItem : oldItems) {
                    // Sameness is whatever IActionItem's equals defines; the nested scan costs old
                    // size times current size comparisons.
                    if (currentItem.equals(oldItem)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    newState = State.ALERT;
                    break FindNew; // We found a new item, no point checking anymore
                }
            }
        }
        return newState;
    }

    @Override
    protected void createContent(final Shell shell) {
        // Sets the product view before any tray widget is built.
        Product.current.setProductView(ProductView.TRAY_CLIENT);
        final Tray tray = shell.getDisplay().getSystemTray();
        // SWT returns null when the platform has no system tray; the message goes to stderr before
        // the exception leaves createContent.
        if (tray == null) {
            final RuntimeException e = new RuntimeException("The system tray is not available");
            System.err.println(e.getMessage());
            throw e;
        }
        
        trayItem = new TrayItem(tray, SWT.NONE);
        trayItem.addSelectionListener(new SelectionListener() {
            public void widgetSelected(SelectionEvent e) {
            	// Defers the single-click action by the platform double-click time, so that with a
            	// 500 ms interval a second click within 500 ms can cancel it.
            	SingleClickRunnable runnable = new SingleClickRunnable();
            	pendingSingleClicks.add(runnable);
            	e.display.timerExec(e.display.getDoubleClickTime(), runnable);
            }
            
            public void widgetDefaultSelected(SelectionEvent e) {
            	   // A double click cancels every pending single-click runnable first, so it
            	   // launches the GUI without also opening the action items dialog.
            	   for (SingleClickRunnable runnable : pendingSingleClicks)
            		   runnable.cancel();
            	   pendingSingleClicks.clear();
            	
                try {
                    GuiLauncher.MAIN_GUI_APP.launch();
                } catch (IOException ex) {
                    log("Could not launch main GUI app", ex);
                }
            }

            // Runnables waiting on their timer; cleared when a double click cancels them.
            private final List<SingleClickRunnable> pendingSingleClicks = new ArrayList<SingleClickRunnable>(5);
            
            class SingleClickRunnable implements Runnable {
            	private boolean canceled = false;
            	public void cancel() {
            		canceled = true;
            	}
            	
            	public boolean isCancelled() {
            		return canceled;
            	}
            	
	    		@Override
	    		public void run() {
    	            // The cancel flag is checked when the timer fires, so canceling only sets the
    	            // flag and never unschedules the timer.
    	            if (!isCancelled()) {
    	                showActionItems(shell);
    	                RefreshActionItemsJob.INSTANCE.start();
    	            }
	    		}
            		
            }
        });

        final Menu menu = new Menu(shell, SWT.POP_UP);
        // Shows the pop-up menu when the platform reports a context-menu gesture on the tray icon.
        trayItem.addListener(SWT.MenuDetect, new Listener() {
            public void handleEvent(Event event) {
                menu.setVisible(true);
            }
        });

        {
            MenuItem openGui = new MenuItem(menu, SWT.NONE);
            openGui.setText("&Open GUI");
            openGui.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    try {
                        GuiLauncher.MAIN_GUI_APP.launch();
                    } catch (IOException ex) {
                        log("Could not launch main GUI app", ex);
                    }
                }
            });
            // Marks Open GUI as the menu's default item.
            menu.setDefaultItem(openGui);

            MenuItem checkNow = new MenuItem(menu, SWT.NONE);
            checkNow.setText("&Refresh");
            checkNow.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Same action as a single click on the icon: show the dialog and rerun the
                    // job.
                    showActionItems(shell);
                    RefreshActionItemsJob.INSTANCE.start();
                }
            });

            MenuItem homePage = new MenuItem(menu, SWT.NONE);
            homePage.setText("&Home Page");
            homePage.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    openBrowser(PrefsHelper.getPrefs().getUrl(), shell);
                }
            });

            MenuItem prefs = new MenuItem(menu, SWT.NONE);
            prefs.setText("&Preferences");
            prefs.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    CollaboratorUI.openPreferencesDialog(null, shell, false);
                }
            });
            
            // The debug-log entry is added only while Collaborator reports debugging, so the menu
            // shape differs between runs.
            if (Collaborator.isDebugging()) {
                MenuItem saveLog = new MenuItem(menu, SWT.NONE);
                saveLog.setText("&Save Debug Log");
                saveLog.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        ErrorUI.saveDebugLog(shell);
                    }
                });
            }

            MenuItem support = new MenuItem(menu, SWT.NONE);
            support.setText("S&upport...");
            support.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Builds a mailto link whose subject has spaces encoded as %20 and ends with
                    // the product version number.
                    openBrowser("mailto:" + Product.current.getProductSupportEmail()
                            + "?subject=Tray%20Notifier%20v" + Product.current.getProductVersionNumber(), shell);
                }
            });

            MenuItem about = new MenuItem(menu, SWT.NONE);
            about.setText("&About...");
            about.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    new AboutDialog(shell).open();
                }
            });

            MenuItem exit = new MenuItem(menu, SWT.NONE);
            exit.setText("E&xit");
            exit.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(SelectionEvent e) {
                    // Delegates to the superclass shutdown.
                    shutdown();
                }
            });
        }

        // Registered before the first start so the first run's completion reaches the listener.
        RefreshActionItemsJob.INSTANCE.addJobChangeListener(actionItemsListener);

        // With state still null this counts as a change, but NORMAL has no popup, so only the
        // tooltip and icon are set.
        updateState(State.NORMAL);
        RefreshActionItemsJob.INSTANCE.start();
    }

    /**
     * Called on the UI thread only (the job listener hands its state over with asyncExec);
     * synchronized so that the state comparison, the refresh trigger and the assignment are not
     * interleaved.
     */
    private synchronized void updateState(final State state) {
        // Runs the widget work synchronously, then the error-recovery refresh, then the
        // assignment, all inside one monitor.
        if (TRACE_ENABLED)
            trace("TrayNotifier.updateState(" + state + ")");

        // On the UI thread syncExec runs the widget update at once, before the state field
        // changes.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // trayItem is null until createContent creates it, so icon updates are skipped
                // before then.
                if (trayItem != null) {
                    trayItem.setToolTipText(state.getMessage());
                    trayItem.setImage(state.getImage());
                }

                // The field still holds the previous state here, because the assignment comes
                // after syncExec returns; a repeated state only refreshes tooltip and icon.
                if (state == TrayNotifier.this.state)
                    return;

                // Notices need a live parent shell from CollaboratorUI; without one the state
                // still changes but no popup appears.
                final Shell shell = CollaboratorUI.getShell();
                if (shell == null || shell.isDisposed())
                    return;

                switch (state) {
                    case NORMAL:
                        // Do nothing.
                        break;
                    case ALERT:
                        popup(shell, null, "You have new Action Items");
                        break;
                    case ERROR:
                        popup(shell, null, "Error reading Action Items");
                        break;
                    // Reached only if a constant is added without a case here.
                    default:
                        throw new RuntimeException("Unrecognized internal state");
                }
            }
        });

        // If we were recovering from an error, try refreshing the Action items again.
        if (this.state == State.ERROR && state != State.ERROR)
            RefreshActionItemsJob.INSTANCE.start();

        // Assigned last so the change check and the ERROR recovery test above both see the old
        // state.
        this.state = state;
    }

    /**
     * Posts the popup asynchronously; a null location places it in the bottom-right corner of the
     * primary monitor.
     */
    private static void popup(final Shell shell, final Point location, final String notice) {
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // The popup does not take focus on open and has no title or info text.
                final PopupDialog popup = new PopupDialog(shell, SWT.NO_FOCUS | SWT.ON_TOP | SWT.TOOL, false, false, false,
                        false, null, null) {
                    protected Point getInitialLocation(Point initialSize) {
                        final Rectangle bounds = shell.getDisplay().getPrimaryMonitor().getBounds();

                        final Point origin;
                        if (location == null)
                            origin = new Point(bounds.width, bounds.height);
                        else
                            origin = location;

                        // Pulls the origin back so the popup fits; on a 1920x1080 monitor with a
                        // 300x50 popup the origin (1920, 1080) becomes (1620, 1030).
                        int overage = origin.x + initialSize.x - bounds.width;
                        if (overage > 0)
                            origin.x -= overage;
                        overage = origin.y + initialSize.y - bounds.height;
                        if (overage > 0)
                            origin.y -= overage;

                        return origin;
                    }

                    @Override
                    protected Control createDialogArea(Composite parent) {
                        // Adds a single label holding the notice to the standard dialog area.
                        Composite composite = (Composite) super.createDialogArea(parent);
                        Label label = new Label(composite, SWT.NONE);
                        label.setText(notice);
                        return composite;
                    }
                };

                // Non-blocking open lets this runnable return so the close timer below gets
                // scheduled.
                popup.setBlockOnOpen(false);
                popup.open();

                // Closes the popup after ACTION_ITEMS_POPUP_DELAY milliseconds with no user
                // action.
                shell.getDisplay().timerExec(ACTION_ITEMS_POPUP_DELAY, new Runnable() {
                    public void run() {
                        popup.close();
                    }
                });
            }
        });
    }

    /** @see com.welvitro.collaborator.ui.standalone.StandaloneUI#cleanup() */
    protected void cleanup() {
        // Removes the listener so later job completions stop posting state updates before the
        // superclass cleanup runs.
        if (actionItemsListener != null)
            RefreshActionItemsJob.INSTANCE.removeJobChangeListener(actionItemsListener);
        super.cleanup();
    }

    /**
     * Shows the {@link ActionItemsDialog} for the given shell with an additional
     * callback.
     * @param shell Parent shell.
     */
    private void showActionItems(final Shell shell) {
        // Add a call back to the ActionItemsDialog to detect when it's deactivated.
        // Once it's deactivated, switch back to State#NORMAL.
        final ShellAdapter callback = new ShellAdapter() {
            // Deactivating the dialog clears ALERT only; ERROR and NORMAL are left as they are.
            public void shellDeactivated(ShellEvent e) {
                if (state == State.ALERT)
                    updateState(State.NORMAL);
            }
        };
        // Passes the superclass SCM options and the callback to the dialog.
        ActionItemsDialog.show(shell, callback, getScmOptions());
    }
}
