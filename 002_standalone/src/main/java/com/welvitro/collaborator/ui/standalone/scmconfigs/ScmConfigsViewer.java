/*
 * Shows SCM configurations in a table and lets the user add, edit and remove them through a
 * ScmConfigManager that is loaded in the background. The constructor builds the widgets and viewer
 * through createControl. initialize must then be called to load the manager, make it the viewer
 * input and enable Add. The content provider registers a listener on the manager, so changes made
 * through the buttons or the Delete key refresh the table. loadSettings and saveSettings keep the
 * column order and widths as string arrays in dialog settings under the same two keys.
 */
package com.welvitro.collaborator.ui.standalone.scmconfigs;

import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.standalone.ScmConfigManager;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.StandaloneUI;
import com.welvitro.collections.Pair;
import com.welvitro.jface.IPostSelectionProvider2;
import com.welvitro.jface.ISelectionChangedListener2;
import com.welvitro.jface.StructuredContentProvider2;
import com.welvitro.jface.TableViewer2;
import com.welvitro.swt.SwtUtils;
import com.welvitro.util.SmartBearUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;

public class ScmConfigsViewer {


	/**
	 * saveSettings writes under these keys and loadSettings reads under them, so both arrays
	 * round-trip only if the two methods keep using the same names.
	 */
	private static final String DIALOG_SETTINGS_SCM_CONFIGS_COLUMN_ORDER = "scmConfigsColumnOrder";
	private static final String DIALOG_SETTINGS_SCM_CONFIGS_COLUMN_WIDTHS = "scmConfigsColumnWidths";
	private final ScmConfigsBlock block;

	private final TableViewer2<ScmConfigManager, ScmConfig> tableViewer;
	/**
	 * Stays null until the background load in initialize succeeds; every button and key handler
	 * dereferences it.
	 */
	private ScmConfigManager configManager;

	public ScmConfigsViewer(Composite parent, int style) {
		// createControl returns both objects as a pair so the constructor can assign the two final
		// fields from one call.
		Pair<ScmConfigsBlock, TableViewer2<ScmConfigManager, ScmConfig>> controls = createControl(parent, style);
		block = controls.getA();
		tableViewer = controls.getB();
	}

	public IPostSelectionProvider2<ScmConfig> getPostSelectionProvider() {
		return tableViewer;
	}

	public Control getControl() {
		return block;
	}

	/**
	 * The saved layout is applied when the table first paints rather than immediately, through a
	 * listener that runs once and then removes itself.
	 */
	public void loadSettings(final IDialogSettings dialogSettings) {

		block.table.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				TableColumn[] columns = block.table.getColumns();
				String[] columnOrder = dialogSettings.getArray(DIALOG_SETTINGS_SCM_CONFIGS_COLUMN_ORDER);
				if (columnOrder != null) {
					// A count mismatch, for example 3 saved entries but 4 columns, is logged and
					// that array is ignored; the widths array is still checked on its own.
					if (columnOrder.length != columns.length) {
						StandaloneUI.log("Saved column ordering does not match number of columns - saved '" + columnOrder.length
								+ "' but have '" + columns.length + "'", null);
					} else {
						int[] columnOrderInts = new int[columnOrder.length];
						for (int i = 0; i < columnOrder.length; i++) {
							// Each entry goes through Integer.parseInt, so a non-numeric entry
							// throws NumberFormatException out of paintControl before the listener
							// removes itself.
							columnOrderInts[i] = Integer.parseInt(columnOrder[i]);
						}
						block.table.setColumnOrder(columnOrderInts);
					}
				}
				String[] columnWidths = dialogSettings.getArray(DIALOG_SETTINGS_SCM_CONFIGS_COLUMN_WIDTHS);
				if (columnWidths != null) {
					if (columnWidths.length != columns.length) {
						StandaloneUI.log("Number of saved column widths do not match number of columns - saved '"
								+ columnWidths.length + "' but have '" + columns.length + "'", null);
					} else {
						for (int i = 0; i < columnWidths.length; i++) {
							// Widths are matched by creation order from getColumns, not display
							// order, which is how saveSettings writes them.
							columns[i].setWidth(Integer.parseInt(columnWidths[i]));
						}
					}
				}
				// Removing itself makes the restore happen only on the first paint, so later user
				// resizing or reordering is not overwritten.
				block.table.removePaintListener(this);
			}
		});

	}

	private Pair<ScmConfigsBlock, TableViewer2<ScmConfigManager, ScmConfig>> createControl(Composite parent, int style) {

		final ScmConfigsBlock block = new ScmConfigsBlock(parent, SWT.NONE);

		final TableViewer2<ScmConfigManager, ScmConfig> tableViewer = TableViewer2.create(block.table);

		tableViewer.setContentProvider(new StructuredContentProvider2<ScmConfigManager, ScmConfig>() {
			// On any change the listener ignores the passed list and calls refresh(true), which
			// re-reads the rows through getElements and updates labels.
			private final ScmConfigManager.IScmConfigsListener listener = new ScmConfigManager.IScmConfigsListener() {
				@Override
				public void scmConfigsChanged(List<ScmConfig> newScmConfigs) {
					getViewer().refresh(true);
				}
			};

			@Override
			public Collection<? extends ScmConfig> getElements(ScmConfigManager inputElement) {
				return inputElement.getScmConfigs();
			}

			@Override
			protected void doInputChanged(ScmConfigManager oldInput, ScmConfigManager newInput) {
				// Moving the listener from the old manager to the new one keeps only the current
				// input attached, so a replaced manager stops triggering refreshes.
				super.doInputChanged(oldInput, newInput);
				if (oldInput != null)
					oldInput.removeListener(listener);
				if (newInput != null)
					newInput.addListener(listener);
			}
		});

		SwtUtils.setName(block.addButton, UIName.SCM_CONFIGS_ADD);
		block.addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passing null as the existing config opens the dialog blank for a new
				// configuration.
				ScmConfigDialog dialog = new ScmConfigDialog(block.getShell(), null);
				dialog.setBlockOnOpen(true);
				if (dialog.open() == Dialog.OK) {
					ScmConfig scmConfig = dialog.createScmConfig();
					try {
						// configManager is assigned only by initialize; the button is enabled
						// once that load has finished.
						configManager.add(scmConfig);
					} catch (IOException ex) {
						CollaboratorUI.openError(block.getShell(), "Could not save SCM Configuration", ex, false, true);
					}
				}
			}
		});

		SwtUtils.setName(block.editButton, UIName.SCM_CONFIGS_EDIT);
		block.editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ScmConfig existingConfig = SmartBearUtils.getFirstObject(tableViewer.getSelection());
				ScmConfigDialog dialog = new ScmConfigDialog(block.getShell(), existingConfig);
				dialog.setBlockOnOpen(true);
				if (dialog.open() == Dialog.OK) {
					// The dialog writes its fields back into the selected object, which is then
					// handed to add so the manager saves it.
					dialog.loadScmConfig(existingConfig);
					try {
						configManager.add(existingConfig);
					} catch (IOException ex) {
						CollaboratorUI.openError(block.getShell(), "Could not save SCM Configuration", ex, false, true);
					}
				}
			}
		});

		SwtUtils.setName(block.removeButton, UIName.SCM_CONFIGS_REMOVE);
		block.removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					// Removes the first selected configuration; the selection listener keeps this
					// button disabled while nothing is selected.
					configManager.remove(SmartBearUtils.getFirstObject(tableViewer.getSelection()));
				} catch (IOException ex) {
					CollaboratorUI.openError(block.getShell(), "Could not remove configuration", ex, false, true);
				}
			}
		});

		SwtUtils.setName(block.table, UIName.SCM_CONFIGS_TABLE);
		block.table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only the Delete character acts; with an empty selection the handler returns
				// without touching the manager.
				if (e.character == SWT.DEL)
				{
					ScmConfig selection = SmartBearUtils.getFirstObject(tableViewer.getSelection());
					if (selection == null)
						return;
					try {
						configManager.remove(selection);
					} catch (IOException ex) {
						CollaboratorUI.openError(block.getShell(), "Could not remove configuration", ex, false, true);
					}
				}
			}
		});

		// Both start disabled until something is selected; Add until the configurations are loaded.
		block.addButton.setEnabled(false);
		block.editButton.setEnabled(false);
		block.removeButton.setEnabled(false);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener2<ScmConfig>() {
			@Override
			public void selectionChanged(List<ScmConfig> selection) {
				// Only the first element decides the state, so clearing the selection disables
				// both Edit and Remove.
				ScmConfig config = SmartBearUtils.getFirstObject(selection);
				block.editButton.setEnabled(config != null);
				block.removeButton.setEnabled(config != null);
			}
		});

		return Pair.of(block, tableViewer);
	}

	public void initialize(final IRunnableContext context) {

		// asyncExec queues the work on the UI thread, so initialize returns before loading starts
		// or finishes.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				tableViewer.setLabelProvider(new ScmConfigLabelProvider(context));
				try {
					// run(true, false, …) forks the load off the UI thread with a non-cancelable
					// progress monitor. Any exception from load is wrapped in
					// InvocationTargetException, and its target is what gets reported.
					context.run(true, false, new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							try {
								configManager = ScmConfigManager.load(monitor);
							} catch (Exception e) {
								throw new InvocationTargetException(e);
							}
						}
					});
				} catch (InvocationTargetException e) {
					CollaboratorUI.openError(block.getShell(), "Could not load configuration", e.getTargetException(), false,
							true);
					// On failure, setInput is never reached, so the table stays empty, configManager
					// may still be null and Add stays disabled.
					return;
				} catch (InterruptedException e) {
					CollaboratorUI.openError(block.getShell(), "Could not load configuration", e, false, true);
					return;
				}
				// Setting the input triggers doInputChanged, which attaches the refresh listener
				// to the newly loaded manager.
				tableViewer.setInput(configManager);
				block.addButton.setEnabled(true);

				// Selects the first configuration when any exist, which through the selection
				// listener also enables Edit and Remove.
				if (configManager.getScmConfigs() != null && !configManager.getScmConfigs().isEmpty()) {
					tableViewer.setSelection(Collections.singletonList(SmartBearUtils.getFirstObject(configManager.getScmConfigs())));
				}

			}
		});


	}

	/**
	 * Column order comes from getColumnOrder, which gives creation indices by display position.
	 * Widths are stored in creation order, and both are written as decimal strings that
	 * loadSettings parses back.
	 */
	public void saveSettings(IDialogSettings dialogSettings) {
		int[] columnOrderInts = block.table.getColumnOrder();
		String[] columnOrder = new String[columnOrderInts.length];
		for (int i = 0; i < columnOrderInts.length; i++) {
			columnOrder[i] = Integer.toString(columnOrderInts[i]);
		}
		dialogSettings.put(DIALOG_SETTINGS_SCM_CONFIGS_COLUMN_ORDER, columnOrder);

		TableColumn[] columns = block.table.getColumns();
		String[] columnWidths = new String[columns.length];
		for (int i = 0; i < columns.length; i++) {
			columnWidths[i] = Integer.toString(columns[i].getWidth());
		}
		dialogSettings.put(DIALOG_SETTINGS_SCM_CONFIGS_COLUMN_WIDTHS, columnWidths);
	}
}
