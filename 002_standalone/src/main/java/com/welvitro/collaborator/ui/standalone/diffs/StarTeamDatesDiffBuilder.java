/*
 * Offers a date comparison through IDiffBuilder. createControl builds a StarTeamDatesBlock and
 * hooks the listener to its fields, init fills them from saved settings or today's date,
 * getWarningMessage validates them, getDiffArgs turns them into option lines, and save stores
 * them. Each method that touches block returns an empty string or null, or does nothing, until
 * createControl has run.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class StarTeamDatesDiffBuilder implements IDiffBuilder {
	
	private static final String DIALOG_SETTINGS_PROJECT_SPEC = "Project Specification";
	private static final String DIALOG_SETTINGS_BEFORE_DATE = "Before Date";
	private static final String DIALOG_SETTINGS_AFTER_DATE = "After Date";
	/**
	 * The pattern gives the full month name, a two-digit day and a four-digit year in the default
	 * locale. In this class it is used only to build init's default date text.
	 */
	private static final SimpleDateFormat STARTEAM_DATE_FORMAT = new SimpleDateFormat("MMMMM dd, yyyy");

	private StarTeamDatesBlock block;
	
	@Override
	public void createControl(Composite parent, Shell parentShell, IDiffBuilderListener listener) {
		block = new StarTeamDatesBlock(parent, SWT.NONE);
		block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
		
		block.projectSpecText.addModifyListener(listener);
		block.beforeDateText.addModifyListener(listener);
		block.afterDateText.addModifyListener(listener);
	}

	@Override
	public String getDescription() {
		return "Compare two dates";
	}

	@Override
	public String getDiffArgs() {
		if (block == null) {
			return "";
		}
		
		String projectSpec = block.projectSpecText.getText();
		String beforeDate = block.beforeDateText.getText();
		String afterDate = block.afterDateText.getText();

		StringBuilder diffArgs = new StringBuilder();
		
		// The output is three newline-separated lines, each an option followed by a quoted value.
		// For project P and dates D1 and D2 it is -p "P", -vd "D1", -vd "D2". Values go in as
		// typed.
		diffArgs.append("-p").append(' ').append('"').append(projectSpec).append('"');
		diffArgs.append('\n');
		diffArgs.append("-vd").append(' ').append('"').append(beforeDate).append('"');
		diffArgs.append('\n');
		diffArgs.append("-vd").append(' ').append('"').append(afterDate).append('"');
		
		return diffArgs.toString();
	}

	@Override
	public String getWarningMessage() {
		if (block == null) {
			return null;
		}
		
		String projectSpec = block.projectSpecText.getText();
		String beforeDate = block.beforeDateText.getText();
		String afterDate = block.afterDateText.getText();
		
		if (StringUtils.isBlank(projectSpec)) {
			return "Project Specifier must not be blank";
		}
		
		if (StringUtils.isBlank(beforeDate)) {
			return "Before Date must be specified";
		}
		
		if (StringUtils.isBlank(afterDate)) {
			return "After Date must be specified";
		}
		
		// An exact string comparison, so two different spellings of the same moment pass this
		// check.
		if (StringUtils.equals(beforeDate, afterDate)) {
			return "Before Date and After Date must not be the same";
		}	
		
		return null;
	}

	@Override
	public String getName() {
		return "Dates";
	}
	
	@Override
	public void init(IDialogSettings dialogSettings) {
		if (block == null) {
			return;
		}
		
		String projectSpec = null;
		// Both dates default to today's formatted date. With no saved dates, init leaves them
		// equal, and getWarningMessage reports the same-date message until the user edits one of
		// them.
		String beforeDate = STARTEAM_DATE_FORMAT.format(new Date());
		String afterDate = beforeDate;
		
		projectSpec = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_PROJECT_SPEC), projectSpec);
		beforeDate = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_BEFORE_DATE), beforeDate);
		afterDate = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_AFTER_DATE), afterDate);
		
		block.projectSpecText.setText(StringUtils.defaultString(projectSpec));
		block.beforeDateText.setText(StringUtils.defaultString(beforeDate));
		block.afterDateText.setText(StringUtils.defaultString(afterDate));		
	}
	
	@Override
	public void save(IDialogSettings dialogSettings) {
		if (block == null) {
			return;
		}
		
		dialogSettings.put(DIALOG_SETTINGS_PROJECT_SPEC, block.projectSpecText.getText());
		dialogSettings.put(DIALOG_SETTINGS_BEFORE_DATE, block.beforeDateText.getText());
		dialogSettings.put(DIALOG_SETTINGS_AFTER_DATE, block.afterDateText.getText());
	}
}
