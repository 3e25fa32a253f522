/*
 * Offers a label comparison through IDiffBuilder. createControl builds a StarTeamLabelsBlock and
 * hooks the listener to its three fields, init fills them from saved settings, getWarningMessage
 * validates them, getDiffArgs turns them into option lines, and save stores them. Each method that
 * touches block returns an empty string or null, or does nothing, until createControl has run.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class StarTeamLabelsDiffBuilder implements IDiffBuilder {
	
	/**
	 * init and save share these settings keys; renaming one means values saved under the old key
	 * are no longer read.
	 */
	private static final String DIALOG_SETTINGS_PROJECT_SPEC = "Project Specification";
	private static final String DIALOG_SETTINGS_BEFORE_LABEL = "Before Label";
	private static final String DIALOG_SETTINGS_AFTER_LABEL = "After Label";

	private StarTeamLabelsBlock block;
	
	@Override
	public void createControl(Composite parent, Shell parentShell, IDiffBuilderListener listener) {
		block = new StarTeamLabelsBlock(parent, SWT.NONE);
		block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		block.projectSpecText.addModifyListener(listener);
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
		
		String projectSpec = block.projectSpecText.getText();
		String beforeLabel = block.beforeLabelText.getText();
		String afterLabel = block.afterLabelText.getText();

		StringBuilder diffArgs = new StringBuilder();
		
		// The output is three newline-separated lines, each an option and a quoted value. For
		// project P and labels L1 and L2 the result is -p "P", -vl "L1", -vl "L2", with no
		// trimming or escaping.
		diffArgs.append("-p").append(' ').append('"').append(projectSpec).append('"');
		diffArgs.append('\n');
		diffArgs.append("-vl").append(' ').append('"').append(beforeLabel).append('"');
		diffArgs.append('\n');
		diffArgs.append("-vl").append(' ').append('"').append(afterLabel).append('"');
		
		return diffArgs.toString();
	}

	@Override
	public String getWarningMessage() {
		if (block == null) {
			return null;
		}
		
		String projectSpec = block.projectSpecText.getText();
		String beforeLabel = block.beforeLabelText.getText();
		String afterLabel = block.afterLabelText.getText();
		
		// Checks run in field order and the first failure wins, so when every field is blank only
		// the project message comes back. A null result means the input passed.
		if (StringUtils.isBlank(projectSpec)) {
			return "Project Specifier must not be blank";
		}
		
		if (StringUtils.isBlank(beforeLabel)) {
			return "Before Label must be specified";
		}
		
		if (StringUtils.isBlank(afterLabel)) {
			return "After Label must be specified";
		}
		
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
		
		// Unlike PerforceLabelsDiffBuilder there are no fallback values here. Missing or empty
		// settings leave null, which defaultString turns into empty fields.
		String projectSpec = null;
		String beforeLabel = null;
		String afterLabel = null;
		
		projectSpec = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_PROJECT_SPEC), projectSpec);
		beforeLabel = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_BEFORE_LABEL), beforeLabel);
		afterLabel = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_AFTER_LABEL), afterLabel);
		
		block.projectSpecText.setText(StringUtils.defaultString(projectSpec));
		block.beforeLabelText.setText(StringUtils.defaultString(beforeLabel));
		block.afterLabelText.setText(StringUtils.defaultString(afterLabel));		
	}
	
	@Override
	public void save(IDialogSettings dialogSettings) {
		if (block == null) {
			return;
		}
		
		dialogSettings.put(DIALOG_SETTINGS_PROJECT_SPEC, block.projectSpecText.getText());
		dialogSettings.put(DIALOG_SETTINGS_BEFORE_LABEL, block.beforeLabelText.getText());
		dialogSettings.put(DIALOG_SETTINGS_AFTER_LABEL, block.afterLabelText.getText());
	}
}
