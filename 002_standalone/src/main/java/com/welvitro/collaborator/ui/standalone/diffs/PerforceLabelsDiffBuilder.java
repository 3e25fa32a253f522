/*
 * Offers a label comparison through IDiffBuilder. createControl builds a PerforceLabelsBlock and
 * hooks the listener to its fields, init fills them from saved dialog settings, getWarningMessage
 * validates them, getDiffArgs turns them into two quoted revision specs, and save writes them
 * back. Each method that touches block checks it for null first. Called before createControl, they
 * return an empty string or null, or do nothing.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class PerforceLabelsDiffBuilder implements IDiffBuilder {
	
	/**
	 * Keys under which save stores the three field values and init reads them back in
	 * IDialogSettings.
	 */
	private static final String DIALOG_SETTINGS_FILE_SPEC = "File Specification";
	private static final String DIALOG_SETTINGS_BEFORE_LABEL = "Before Label";
	private static final String DIALOG_SETTINGS_AFTER_LABEL = "After Label";

	private PerforceLabelsBlock block;
	
	@Override
	public void createControl(Composite parent, Shell parentShell, IDiffBuilderListener listener) {
		block = new PerforceLabelsBlock(parent, SWT.NONE);
		block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		// All three fields report edits to the same listener, so the caller hears whenever any one
		// of them changes.
		block.fileSpecText.addModifyListener(listener);
		block.beforeLabelText.addModifyListener(listener);
		block.afterLabelText.addModifyListener(listener);
	}

	@Override
	public String getDescription() {
		return "Compare two Labels";
	}

	@Override
	public String getDiffArgs() {
		if (block == null) {
			return "";
		}
		
		String fileSpec = block.fileSpecText.getText();
		String beforeLabel = block.beforeLabelText.getText();
		String afterLabel = block.afterLabelText.getText();

		StringBuilder diffArgs = new StringBuilder();
		
		// Each line pairs the file spec with one label after an @. For spec //depot/... with
		// labels L1 and L2 the result is "//depot/...@L1", a newline, then "//depot/...@L2". Text
		// goes in as typed, with no trimming or escaping.
		diffArgs.append('"').append(fileSpec).append('@').append(beforeLabel).append('"').append('\n');
		diffArgs.append('"').append(fileSpec).append('@').append(afterLabel).append('"');
		
		return diffArgs.toString();
	}

	@Override
	public String getWarningMessage() {
		if (block == null) {
			return null;
		}
		
		String fileSpec = block.fileSpecText.getText();
		String beforeLabel = block.beforeLabelText.getText();
		String afterLabel = block.afterLabelText.getText();
		
		if (StringUtils.isBlank(fileSpec)) {
			return "File Specification must not be empty";
		}
		
		if (StringUtils.isBlank(beforeLabel)) {
			return "A Before Label must be specified";
		}
		
		if (StringUtils.isBlank(afterLabel)) {
			return "An After Label must be specified";
		}
		
		// This runs only after the blank checks pass, and it is an exact, case-sensitive
		// comparison, so labels that differ only in case or spacing are accepted.
		if (StringUtils.equals(beforeLabel, afterLabel)) {
			return "Before Label and After Label must not be the same";
		}	
		
		return null;
	}

	@Override
	public String getName() {
		return "Labels";
	}
	
	@Override
	public void init(IDialogSettings dialogSettings) {
		if (block == null) {
			return;
		}
		
		String fileSpec = "//...";
		String beforeLabel = null;
		String afterLabel = null;
		
		// defaultIfEmpty keeps the default when the stored value is null or empty. The file spec
		// falls back to //..., the labels stay null, and defaultString below turns null into an
		// empty field.
		fileSpec = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_FILE_SPEC), fileSpec);
		beforeLabel = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_BEFORE_LABEL), beforeLabel);
		afterLabel = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_AFTER_LABEL), afterLabel);
		
		block.fileSpecText.setText(StringUtils.defaultString(fileSpec));
		block.beforeLabelText.setText(StringUtils.defaultString(beforeLabel));
		block.afterLabelText.setText(StringUtils.defaultString(afterLabel));		
	}
	
	@Override
	public void save(IDialogSettings dialogSettings) {
		if (block == null) {
			return;
		}
		
		dialogSettings.put(DIALOG_SETTINGS_FILE_SPEC, block.fileSpecText.getText());
		dialogSettings.put(DIALOG_SETTINGS_BEFORE_LABEL, block.beforeLabelText.getText());
		dialogSettings.put(DIALOG_SETTINGS_AFTER_LABEL, block.afterLabelText.getText());
	}
}
