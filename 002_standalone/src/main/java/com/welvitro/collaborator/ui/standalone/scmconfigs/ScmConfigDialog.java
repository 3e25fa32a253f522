/*
 * Edits one SCM configuration in a resizable dialog with three parts: a local path field, a combo
 * listing SCM systems plus an auto-detect entry, and a stack of option panels with one panel per
 * SCM system. Every widget listener writes straight into the shared `options` object. Any
 * exception from setting an option is kept in `optionErrors`. Each listener then calls
 * settingsChanged, which relabels OK as "Validate...". An OK press while edits are pending
 * resolves the SCM system and client configuration from a ScmConfig built on `options`, then shows
 * the results instead of closing. Only a press with no pending edits closes the dialog, after
 * which callers read the result through createScmConfig or loadScmConfig.
 */
package com.welvitro.collaborator.ui.standalone.scmconfigs;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.ISettableScmOptions;
import com.welvitro.beans.ScmOptions;
import com.welvitro.beans.ValidateBean;
import com.welvitro.beans.ValidateBeanProperty;
import com.welvitro.beans.ValidateBeanUtils;
import com.welvitro.ccollab.datamodel.IFeatures;
import com.welvitro.ccollab.datamodel.Product;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.ModalAskUser;
import com.welvitro.collaborator.ui.standalone.CollabGuiWindow;
import com.welvitro.collaborator.ui.standalone.StandaloneUI;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.ScmUtils;
import com.welvitro.scm.impl.none.NoneSystem;
import com.welvitro.swt.RightSizeText;
import com.welvitro.util.SmartBearUtils;
import com.welvitro.util.commons.ArrayUtils;
import com.welvitro.util.commons.ObjectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ScmConfigDialog extends TrayDialog {

	private ScmConfig initialSettings;
	/**
	 * Maps each option whose last set attempt threw to that exception. okPressed reports one
	 * entry, chosen by HashMap iteration rather than panel order, and stops validation while any
	 * entry remains.
	 */
	private Map<ValidateBeanProperty<ScmOptions>, Exception> optionErrors = new HashMap<ValidateBeanProperty<ScmOptions>, Exception>();
	/**
	 * Working options that every listener edits. They are assigned near the end of
	 * createDialogArea and replaced by a fresh ScmOptions whenever the SCM selection changes.
	 */
	private ISettableScmOptions options;

	/**
	 * A null initialSettings means Add mode. Otherwise its options seed the path, the option
	 * fields and the initial SCM selection.
	 */
	public ScmConfigDialog(final Shell parentShell, ScmConfig initialSettings) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setHelpAvailable(false);
		this.initialSettings = initialSettings;
	}

	private static final String AUTO_DETECT_FROM_PATH = "(Auto-detect from Local Path)";
	private ScmConfigBlock block;
	private ProgressMonitorPart progressPart;

	@Override
	protected Control createDialogArea(final Composite parent) {
		getShell().setText((initialSettings != null ? "Edit" : "Add") + " SCM Configuration");

		block = new ScmConfigBlock(parent, SWT.NONE);
		block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		if (initialSettings != null) {
			// The path text is filled before its modify listener is attached, so this seeding
			// never touches `options`, which is still null here.
			block.pathText.setText(ObjectUtils.toString(initialSettings.getOptions().getCurrentDirectory()));
		} else {
			block.pathText.setText("");
		}
		block.pathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				String pathString = block.pathText.getText();
				// Empty text clears the directory to null rather than storing an empty File.
				options.setCurrentDirectory(StringUtils.isEmpty(pathString) ? null : new File(pathString));
				settingsChanged();
			}
		});

		block.pathBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(), SWT.NONE);
				dialog.setText("Select a local source code location");
				String newPath = dialog.open();
				if (newPath == null) {
					return;
				}
				// An unchanged path skips the update, so reselecting the same directory does not
				// mark the settings as needing validation.
				if (!newPath.equals(block.pathText.getText())) {
					block.pathText.setText(newPath);
					options.setCurrentDirectory(new File(newPath));
					settingsChanged();
				}
			}
		});

		// Then, add panels for SCM Configurations

		IScmSystem initialScmSystem = null;
		if (initialSettings != null) {
			String initialScm = initialSettings.getOptions().getScm();
			if (initialScm != null) {
				// The SCM system resolved from the stored token chooses both the initially raised
				// panel and the initial combo entry.
				initialScmSystem = ScmUtils.getScmSystemFromToken(initialScm);
			}
		}

		// StackLayout shows only its topControl, so exactly one option panel is visible at a time.
		final StackLayout stackLayout = new StackLayout();
		block.scmOptionsGroup.setLayout(stackLayout);

		GridDataFactory labelDataFactory = GridDataFactory.swtDefaults().align(SWT.END, SWT.CENTER).grab(false, true);
		GridDataFactory fieldDataFactory = GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).minSize(convertWidthInCharsToPixels(10), SWT.DEFAULT);
		// Descriptions span two columns, sitting in the field and button columns to the right of a
		// blank label in the three-column grid.
		GridDataFactory fieldDescriptionDataFactory = GridDataFactory.swtDefaults().grab(true, true).align(SWT.FILL, SWT.TOP).minSize(convertWidthInCharsToPixels(10), SWT.DEFAULT).span(2, 1);
		GridDataFactory buttonDataFactory = GridDataFactory.swtDefaults().minSize(SWT.DEFAULT, SWT.DEFAULT);

		final Map<IScmSystem, Control> allScmOptions = new HashMap<IScmSystem, Control>();
		SortedMap<IScmSystem, SortedSet<ValidateBeanProperty<ScmOptions>>> globalOptionsByScm = ValidateBeanUtils.getValidateBeanPropertiesByScm(ScmOptions.class);
		// A panel is built for every system in ScmUtils.SCMS, including systems the combo may
		// leave out, so any combo selection finds its panel in allScmOptions.
		for (IScmSystem scmSystem : ScmUtils.SCMS) {
			final Composite scmOptions = new Composite(block.scmOptionsGroup, SWT.NONE);

			for (final ValidateBeanProperty<ScmOptions> option : SmartBearUtils.defaultIterable(globalOptionsByScm.get(scmSystem))) {

				// Only documented options with GUI client affinity get widgets; all others are
				// skipped without a label.
				if (option.isUndocumented() || !option.hasAffinity(ValidateBean.ClientAffinity.Client.GUI_CLIENT)) {
					continue;
				}

				Label label = new Label(scmOptions, SWT.NONE);
				label.setText(option.label + ":");
				label.setLayoutData(labelDataFactory.create());

				Class<?> fieldDataType = option.beanProp.getPropertyType();
				// The field starts from the value in the initial settings, or null in Add mode.
				Object defaultFieldValue = initialSettings == null ? null : ValidateBeanUtils.get(option, (ScmOptions) initialSettings.getOptions());

				Control field = null;
				Control fieldRight = null;

				// A checkbox carries its own text, so its separate label is disposed and the field
				// takes over that grid column.
				if (option.booleanStyle != null) {
					final Button checkbox = new Button(scmOptions, SWT.CHECK);
					field = checkbox;
					if (defaultFieldValue == null) {
						checkbox.setSelection(false);
					} else {
						checkbox.setSelection((Boolean) defaultFieldValue);
					}
					label.dispose();
					checkbox.setText(option.label);
					checkbox.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							try {
								// The checkbox state goes through the same string setter as the
								// text fields, as "y" or "n". Success clears any earlier error for
								// this option and failure records it; settingsChanged runs in both
								// cases.
								ValidateBeanUtils.set(option, checkbox.getSelection() ? "y" : "n", (ScmOptions) options);
								optionErrors.remove(option);
							} catch (Exception ex) {
								StandaloneUI.log("Exception setting option " + option.token, ex);
								optionErrors.put(option, ex);
							}
							settingsChanged();
						}
					});
				} else {

					int textStyle = SWT.SINGLE | SWT.BORDER;
					if (option.isPassword()) {
						textStyle |= SWT.PASSWORD;
					}
					final RightSizeText text = new RightSizeText(scmOptions, textStyle);
					text.setText(ObjectUtils.toString(defaultFieldValue));
					field = text;

					// File-typed options get a Browse button. Choosing a file sets the text, which
					// fires the modify listener below, and that listener stores the value.
					if (File.class.equals(fieldDataType)) {
						Button button = new Button(scmOptions, SWT.PUSH);
						button.setText("Browse...");
						button.addSelectionListener(new SelectionAdapter() {
							public void widgetSelected(SelectionEvent e) {
								FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
								String file = dialog.open();
								if (file != null) {
									text.setText(file);
								}
							}
						});
						fieldRight = button;
					}

					text.addModifyListener(new ModifyListener() {
						public void modifyText(ModifyEvent e) {
							try {
								ValidateBeanUtils.set(option, text.getText(), (ScmOptions) options);
								optionErrors.remove(option);
							} catch (Exception ex) {
								StandaloneUI.log("Exception setting option " + option.token, ex);
								optionErrors.put(option, ex);
							}
							settingsChanged();
						}
					});
				}
				// Span in the label|field|button grid. A checkbox with no button gets 1+1+1=3, a
				// plain text field gets 2, and a text field with Browse gets 1.
				GridData fieldLayoutData = fieldDataFactory.create();
				int fieldHorizontalSpan = 1;
				if (label.isDisposed()) {
					++fieldHorizontalSpan;
				}
				if (fieldRight != null) {
					fieldRight.setLayoutData(buttonDataFactory.create());
				} else {
					++fieldHorizontalSpan;
				}

				fieldLayoutData.horizontalSpan = fieldHorizontalSpan;
				field.setLayoutData(fieldLayoutData);

				// A blank label fills the first column so the description lines up under the
				// field.
				Label descriptionLabel = new Label(scmOptions, SWT.NONE);
				descriptionLabel.setText(" ");
				descriptionLabel.setLayoutData(labelDataFactory.create());

				Label description = new Label(scmOptions, SWT.WRAP);
				description.setText(option.description + " (" + option.token + ")");
				description.setLayoutData(fieldDescriptionDataFactory.create());
			}
			// Children are empty only when no option passed the filter, because disposed checkbox
			// labels are no longer children.
			if (ArrayUtils.isEmpty(scmOptions.getChildren())) {
				Label noScmOptions = new Label(scmOptions, SWT.NONE);
				noScmOptions.setText("(No SCM Specific Options)");
				noScmOptions.setLayoutData(GridDataFactory.swtDefaults().span(2, 1).align(SWT.CENTER, SWT.CENTER).grab(true, true).create());
			}

			GridLayout layout = GridLayoutFactory.swtDefaults().numColumns(3).create();
			scmOptions.setLayout(layout);

			allScmOptions.put(scmSystem, scmOptions);
		}

		// The auto-detect panel is not in allScmOptions; the combo listener raises it when the
		// sentinel entry is chosen.
		final Composite autoDetectScmOptions = new Composite(block.scmOptionsGroup, SWT.NONE);
		autoDetectScmOptions.setLayout(GridLayoutFactory.fillDefaults().create());
		Label autoDetectScmOptionsLabel = new Label(autoDetectScmOptions, SWT.NONE);
		autoDetectScmOptionsLabel.setText(AUTO_DETECT_FROM_PATH);
		autoDetectScmOptionsLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).grab(true, true).create());

		if (initialScmSystem != null) {
			stackLayout.topControl = allScmOptions.get(initialScmSystem);
		} else {
			stackLayout.topControl = autoDetectScmOptions;
		}
		block.scmOptionsGroup.layout();

		final ComboViewer scmComboViewer = new ComboViewer(block.scmCombo);
		// Sentinel for the auto-detect entry. It is compared by identity, and the label provider
		// shows it as AUTO_DETECT_FROM_PATH.
		final Object autoDetectScmDummy = new Object();
		scmComboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element == autoDetectScmDummy) {
					return AUTO_DETECT_FROM_PATH;
				}
				return ((IScmSystem) element).getName();
			}
		});
		// ViewerComparator sorts entries by their label text.
		scmComboViewer.setComparator(new ViewerComparator());
		scmComboViewer.setContentProvider(new ArrayContentProvider());
		// Only enabled SCMs that have add-to-review buttons are listed. The initial SCM is added
		// regardless, so an edited configuration can still be displayed, and the Set keeps it from
		// appearing twice.
		Set<Object> scms = new HashSet<Object>();
		scms.add(autoDetectScmDummy);
		for (IScmSystem scmSystem : getEnabledScms()) {
			if (CollabGuiWindow.hasAddToReviewButtons(scmSystem))
				scms.add(scmSystem);
		}
		if (initialScmSystem != null) {
			scms.add(initialScmSystem);

		}
		scmComboViewer.setInput(scms.toArray());

		// The initial selection is set before any listener is attached, so no options reset runs
		// while `options` is still null.
		scmComboViewer.setSelection(new StructuredSelection(ObjectUtils.defaultIfNull(initialScmSystem, autoDetectScmDummy)), true);
		// Raises the panel for the chosen SCM, or the auto-detect panel for the sentinel, then
		// lays out the stack again.
		scmComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object selection = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (selection == autoDetectScmDummy) {
					stackLayout.topControl = autoDetectScmOptions;
				} else {
					stackLayout.topControl = allScmOptions.get(selection);
				}
				block.scmOptionsGroup.layout();
			}
		});
		// Changing the SCM discards all option values and recorded errors and keeps the local path
		// and the values shown in the selected SCM's fields. An empty SCM token in `options` stands
		// for auto-detect, so reselecting the current entry is a no-op.
		scmComboViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object selection = ((IStructuredSelection) event.getSelection()).getFirstElement();
				if (selection == autoDetectScmDummy && StringUtils.isEmpty(options.getScm())) {
					// same selection as before
					return;
				}
				if (selection != autoDetectScmDummy && ((IScmSystem) selection).getToken().equals(options.getScm())) {
					// same selection as before
					return;
				}
				// Reset options
				options = new ScmOptions();
				// Recorded errors belonged to the discarded options object, so they are cleared
				// along with it.
				optionErrors.clear();
				if (selection != autoDetectScmDummy) {
					options.setScm(((IScmSystem) selection).getToken());
				}
				// The path is carried into the new options only when the text is non-empty,
				// matching the path listener's null rule.
				if (StringUtils.isNotEmpty(block.pathText.getText())) {
					options.setCurrentDirectory(new File(block.pathText.getText()));
				}
				// The panel shown is the one the listener above raised; its fields set their values again.
				for (Control field : ((Composite) stackLayout.topControl).getChildren()) {
					// Checkboxes receive Selection and other children receive Modify. Each field's
					// listener then writes its displayed value into the fresh options and calls
					// settingsChanged; labels have no such listener.
					field.notifyListeners((field.getStyle() & SWT.CHECK) != 0 ? SWT.Selection : SWT.Modify, new Event());
				}

				settingsChanged();
			}
		});

		// This monitor is handed to the SCM lookups in okPressed and marked done after each one.
		progressPart = new ProgressMonitorPart(block.progressComposite, null);
		progressPart.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		if (initialSettings != null) {
			// `options` is assigned only here, after every widget has been seeded. The earlier
			// setText calls ran before their listeners existed, so none of them dereferenced it
			// while it was null.
			options = ScmOptions.copy(initialSettings.getOptions());
		} else {
			options = new ScmOptions();
		}

		// settingsChanged is deferred because JFace creates the button bar after the dialog area,
		// so getButton(OK_ID) would return null if called now.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				settingsChanged();
			}
		});

		return block;
	}

	/**
	 * While this is true, OK validates instead of closing. It is set by every edit and cleared
	 * only by a validation that reached the client configuration step.
	 */
	private boolean needsValidation = false;

	private void settingsChanged() {
		needsValidation = true;

		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setText("Validate...");
		IScmSystem scmSystem = null;
		// A blank token means auto-detect, so no SCM name can be shown until validation detects
		// one.
		if (StringUtils.isNotBlank(options.getScm())) {
			scmSystem = ScmUtils.getScmSystemFromToken(options.getScm());
		}
		if (scmSystem != null) {
			block.resultScmText.setText(StringUtils.defaultString(scmSystem.getName()));
		} else {
			block.resultScmText.setText("Select 'Validate...' below to detect SCM System");
		}
		block.resultConfigText.setText("Select 'Validate...' below to validate configuration");
	}

	@Override
	protected void okPressed() {
		// Validation runs in two steps. The SCM system is resolved first. Then the client
		// configuration is resolved, but only if no option error is recorded.
		if (needsValidation) {
			ScmConfig scmConfig = createScmConfig();
			try {
				IScmSystem scmSystem = scmConfig.getScmSystem(new ModalAskUser(getShell()), progressPart);
				// NoneSystem is shown as "(none)", as in ScmConfigLabelProvider.
				if (NoneSystem.INSTANCE.equals(scmSystem)) {
					block.resultScmText.setText("(none)");
				} else {
					block.resultScmText.setText(StringUtils.defaultString(scmSystem.getName()));
				}
			} catch (ScmConfigurationException e) {
				block.resultScmText.setText("Error: " + e.getMessage());
			} finally {
				progressPart.done();
			}
			// Returning here leaves needsValidation true, so the next OK press validates again
			// instead of closing.
			Map.Entry<ValidateBeanProperty<ScmOptions>, Exception> optionError = SmartBearUtils.getFirstObject(optionErrors.entrySet());
			if (optionError != null) {
				StringBuilder builder = new StringBuilder().append("Error in option '").append(optionError.getKey().token).append("': ").append(optionError.getValue().getMessage());
				block.resultConfigText.setText(builder.toString());
				resizeToFitVertically();
				return;
			}
			try {
				IScmClientConfiguration clientConfig = scmConfig.getClientConfig(new ModalAskUser(getShell()), progressPart);
				block.resultConfigText.setText(StringUtils.defaultString(clientConfig.getDisplayableConfiguration()));
			} catch (ScmConfigurationException e) {
				StandaloneUI.log("Error validating SCM configuration", e);
				block.resultConfigText.setText("Error: " + e.getMessage());
			} finally {
				progressPart.done();
			}
			resizeToFitVertically();
			// The OK label is restored even when either step reported an error, so the next press
			// closes with the current options.
			needsValidation = false;
			Button okButton = getButton(IDialogConstants.OK_ID);
			okButton.setText(IDialogConstants.OK_LABEL);
			return;
		}
		// Reached only when nothing has changed since the last validation that got this far.
		super.okPressed();
	}

	/**
	 * Resize shell to fit the width of the current client area and show full height.
	 */
	private void resizeToFitVertically() {
		Shell shell = getShell();
		int width = shell.getClientArea().width;
		// The current client width is kept and only the height is recomputed from the content.
		Point desiredSize = shell.computeSize(width, SWT.DEFAULT, true);
		shell.setSize(desiredSize);
	}

	/**
	 * Wraps the current working options in a new ScmConfig; okPressed uses this for validation as
	 * well.
	 */
	public ScmConfig createScmConfig() {
		return new ScmConfig(options);
	}

	public void loadScmConfig(ScmConfig scmConfig) {
		// Writes the working options into an existing configuration rather than creating a new
		// one.
		scmConfig.setOptions(options);
	}

	private List<IScmSystem> getEnabledScms() {
		// Keeps only the SCMs whose tokens the current product's features support, in
		// ScmUtils.SCMS order.
		IFeatures features = Product.getFeaturesByProductToken(ConfigUtils.getProductToken());
		List<IScmSystem> toEnable = new ArrayList<IScmSystem>();
		for (IScmSystem scmSystem : ScmUtils.SCMS) {
			if (features.getSupportedScmTokens().contains(scmSystem.getToken()))
				toEnable.add(scmSystem);
		}
		return toEnable;
	}

}
