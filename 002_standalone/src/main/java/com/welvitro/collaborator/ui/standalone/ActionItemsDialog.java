/*
 * Shows one resizable popup listing the user's action items, kept in the static INSTANCE from
 * show() until close() clears it. The dialog listens to the shared RefreshActionItemsJob: each
 * finished run posts updateActionItems to the UI thread, which fills the ActionItemsBlock with the
 * job's last items or shows an error. Opening a review that needs a commit runs the commit wizard
 * and then restarts the job; any other item with a relative URL opens that URL, resolved against
 * the server URL, in a browser. When no saved settings section exists yet, the popup takes half
 * the primary monitor's width and a quarter of its height and snaps to the monitor corner nearest
 * the cursor.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.datamodel.client.ActionItemType;
import com.welvitro.ccollab.datamodel.client.IActionItem;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.collaborator.jobs.RefreshActionItemsJob;
import com.welvitro.collaborator.ui.ActionItemsBlock;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.wizards.CommitReviewWizard;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.jface.IOpenListener2;
import com.welvitro.util.SmartBearUtils;
import com.welvitro.util.URIUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

/**
 * Popup listing the user's action items, refreshed each time RefreshActionItemsJob finishes. At
 * most one instance is open at a time, held in INSTANCE until it closes.
 */
public class ActionItemsDialog extends PopupDialog
{
	private static final String DIALOG_SETTINGS_SECTION = "Action Items Dialog";
	/**
	 * Non-null only between show() creating a dialog and close() being called on it.
	 */
	private static ActionItemsDialog INSTANCE = null;

	private IDialogSettings dialogSettings;

	/**
	 * True only when the settings section had to be created, meaning no size or location has been
	 * saved yet.
	 */
	private boolean setInitialLocationAndSize;

	private ActionItemsBlock<IActionItem> block;
	private final JobChangeAdapter actionItemsListener = new JobChangeAdapter()
	{
		@Override
		public void done(final IJobChangeEvent event)
		{
			TrayNotifier.trace("ActionItemsDialog actionItemsListener.done()");
			// Job listeners are called on a worker thread, and SWT widgets may only be touched on
			// the UI thread, so the update is posted there.
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run() {
					updateActionItems();
				}
			});
		}
	};

	private final IScmOptions options;

	public static void show(Shell parent, ShellListener listener, IScmOptions options)
	{
		TrayNotifier.trace("ActionItems.show() called");

		// While a dialog is already showing, a second call only brings that dialog to the front.
		if (INSTANCE == null)
		{
			TrayNotifier.trace("ActionItems.show() creating new instance of ActionItemsDialog");
			// Held in a local too: a close while open() runs clears INSTANCE and defers the real close.
			ActionItemsDialog dialog = new ActionItemsDialog(parent, options);
			INSTANCE = dialog;
			dialog.open();
			// The listener is added after open(), because the shell only exists from then on.
			if (listener != null)
				dialog.getShell().addShellListener(listener);
		}
		else if (TrayNotifier.TRACE_ENABLED)
		{
			TrayNotifier.trace("ActionItems.show() reusing existing ActionItemsDialog: " + INSTANCE);
		}

		// INSTANCE is checked again because a close during open() may already have cleared it.
		if (INSTANCE != null)
			INSTANCE.getShell().forceActive();
	}

	private ActionItemsDialog(Shell parent, IScmOptions options)
	{
		// Resizable, does not take focus on open, persists size and location, shows the dialog
		// menu, hides the persist actions, has the title "Action Items" and no info text.
		super(parent, SWT.RESIZE, false, true, true, true, false, "Action Items", null);

		this.options = options;

		IDialogSettings collabSettings = CollaboratorUI.getDialogSettings();
		dialogSettings = collabSettings.getSection(DIALOG_SETTINGS_SECTION);
		if (dialogSettings == null) {
			dialogSettings = collabSettings.addNewSection(DIALOG_SETTINGS_SECTION);
			setInitialLocationAndSize = true;
		} else {
			setInitialLocationAndSize = false;
		}
		
		// The listener is removed only in close(), so each dialog that is created must be closed
		// to unregister it.
		RefreshActionItemsJob.INSTANCE.addJobChangeListener(actionItemsListener);
	}

	protected Point getInitialLocation( Point initialSize )
	{
		if( !setInitialLocationAndSize )
		{
			return super.getInitialLocation( initialSize );
		}

		Display display = getShell().getDisplay();

		Point cursorLocation = display.getCursorLocation();

		Monitor[] monitors = display.getMonitors();

		Monitor cursorMonitor = null;

		// With one monitor, that monitor is used directly. Otherwise the first monitor whose
		// bounds contain the cursor is used.
		if( monitors.length != 1 )
		{

			for( Monitor monitor : monitors )
			{

				if( monitor.getBounds().contains( cursorLocation ) )
				{
					cursorMonitor = monitor;
					break;
				}

			}

		}
		else
		{
			cursorMonitor = monitors[ 0 ];
		}
		
		// The cursor lies outside every monitor's bounds, so the primary monitor is used instead.
		if( cursorMonitor == null )
		{
			StandaloneUI.log("Couldn't find monitor that contains the cursor", null);
			cursorMonitor = display.getPrimaryMonitor();
		}

		Rectangle monitorRectangle = cursorMonitor.getBounds();

		int monitorLeft = monitorRectangle.x;
		int monitorRight = monitorRectangle.x + monitorRectangle.width;

		// Snap to the monitor corner nearest the cursor
		int cornerX;
		
		// Example: for a monitor at x 0 with width 1920 and the cursor at x 1500, the distance to
		// the left edge (1500) is not smaller than the distance to the right edge (420), so the
		// right corner wins. A tie also goes to the right, and likewise to the bottom.
		if( cursorLocation.x - monitorLeft < monitorRight - cursorLocation.x )
		{
			cornerX = monitorLeft;
		}
		else
		{
			cornerX = monitorRight;
		}

		int monitorTop = monitorRectangle.y;
		int monitorBottom = monitorRectangle.y + monitorRectangle.height;

		int cornerY;
		
		if( cursorLocation.y - monitorTop < monitorBottom - cursorLocation.y )
		{
			cornerY = monitorTop;
		}
		else
		{
			cornerY = monitorBottom;
		}

		// At a right or bottom corner the window's size is subtracted, so the window ends flush
		// with that edge; with width 960 on the monitor above, the window's left edge is 960.
		int windowLeft = cornerX == monitorLeft ? monitorLeft : monitorRight - initialSize.x;
		int windowTop = cornerY == monitorTop ? monitorTop : monitorBottom - initialSize.y;
		
		return new Point( windowLeft, windowTop );
		
	}

	protected Point getInitialSize() {
		Point defaultSize = super.getInitialSize();
		if( !setInitialLocationAndSize ) {
			return defaultSize;
		}

		Rectangle bounds = getShell().getDisplay().getPrimaryMonitor().getBounds();
		// Example: a 1920x1080 primary monitor gives 960x270.
		return new Point( bounds.width / 2, bounds.height / 4 );
	}

	/**
	 * PopupDialog stores and restores the popup's bounds in the section returned here.
	 */
	protected IDialogSettings getDialogSettings() {
		return dialogSettings;
	}

	/**
	 * True only while super.open() is running.
	 */
	private boolean isOpening = false;

	@Override
	public int open() {
		isOpening = true;
		int retVal = super.open();
		isOpening = false;
		return retVal;
	}

	@Override
	public boolean close() {
		// INSTANCE is cleared before the close is deferred, so the re-check in show() and any
		// later show() both see that no dialog is open.
		INSTANCE = null;

		// Closing while still opening is deferred until open() has returned
		if (isOpening) {
			// The posted call runs after open() has returned and isOpening is false again.
			// Returning false reports that the dialog has not closed yet.
			Display.getDefault().asyncExec(new Runnable()
			{
				@Override
				public void run()
				{
					close();
				}
			});
			return false;
		}

		boolean retVal = super.close();
		// This runs after super.close() has written the bounds into the section, so they are saved
		// to disk.
		CollaboratorUI.saveDialogSettings();
		RefreshActionItemsJob.INSTANCE.removeJobChangeListener(actionItemsListener);

		return retVal;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite)super.createDialogArea(parent);

		// The error view's retry action restarts the shared job; when the job finishes, the
		// listener refreshes the block.
		Runnable retryOnError = new Runnable()
		{

			@Override
			public void run()
			{
				RefreshActionItemsJob.INSTANCE.start();
			}

		};
		block = new ActionItemsBlock<IActionItem>(composite, retryOnError);
		block.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Fills the block right away from the job's last run instead of waiting for its next run.
		updateActionItems();

		block.addOpenListener(new IOpenListener2<IActionItem>()
		{
			@Override
			public void open(List<IActionItem> items) {
				// Only the first of the opened items is acted on.
				IActionItem item = SmartBearUtils.getFirstObject(items);
				if (ActionItemType.REVIEW_NEEDS_COMMIT.equals(item.getType()))
				{
					CommitReviewWizard wizard = new CommitReviewWizard(item.getReviewId(), item.getReviewText(), options);
					WizardDialog dlg = new ProgressWizardDialog(getShell(), wizard);
					// The wizard blocks, so the job restarts only after it closes, and the list
					// then reflects the commit.
					dlg.setBlockOnOpen( true);
					dlg.open();
					RefreshActionItemsJob.INSTANCE.start();
				}
				else if(item.getRelativeUrl()!=null){
					URL url = null;
					try {
						// The item's relative URL is appended to the configured server URL; a
						// malformed URL is reported in an error dialog.
						url = URIUtils.appendUrl( Collaborator.getOptions().getUrl(), item.getRelativeUrl() );
						if(url!=null){
							StandaloneUI.openBrowser(url.toString(), getShell());
						}
					} catch (MalformedURLException e) {
						CollaboratorUI.openError(CollaboratorUI.getShell(),"Error open url",e,true,true);
					}
				}
			}
		});

		return composite;
	}

	private void updateActionItems()
	{
		TrayNotifier.trace("ActionItemsDialog.updateActionItems()");

		// The job listener can fire before createDialogArea has built the block, or after the
		// dialog has closed; in that case nothing happens.
		if (block == null || block.isDisposed())
			return;

		IStatus result = RefreshActionItemsJob.INSTANCE.getLastResult();
		if (TrayNotifier.TRACE_ENABLED)
			TrayNotifier.trace("ActionItemsDialog.updateActionItems() - last RefreshActionItemsJob result was: " + result);

		// On success the block shows the job's items; otherwise it shows an error message together
		// with the job's exception.
		if (result.isOK())
		{
			List<IActionItem> actionItems = RefreshActionItemsJob.INSTANCE.getActionItems();
			block.setActionItems(actionItems);
		}
		else
		{
			block.setError("An error happened and " + StandaloneUI.PRODUCT_NAME + " could not get your Action Items."
					, result.getException());
		}
	}
}
