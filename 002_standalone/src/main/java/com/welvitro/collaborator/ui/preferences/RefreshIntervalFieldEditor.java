/*
 * A field editor for a whole number of minutes from 1 to 1440, built as the label, a spinner and a
 * "minutes" label. FieldEditor calls doFillIntoGrid to create them, and calls the load and store
 * methods to move the int between the spinner and the preference store.
 */
package com.welvitro.collaborator.ui.preferences;

import com.welvitro.collaborator.preferences.PreferenceConstants;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

/**
 * How often, in minutes, the Action Items are read from the server (preference "actionRefresh").
 */
public class RefreshIntervalFieldEditor extends FieldEditor {
    private static final int MIN_MINUTES = 1;
    private static final int MAX_MINUTES = 24 * 60;

    private Spinner spinner;
    private Label unitLabel;

    public RefreshIntervalFieldEditor(Composite parent) {
        super(PreferenceConstants.P_ACTION_REFRESH, "Refresh Action Items every", parent);
    }

    /**
     * The unit label takes the columns the label and spinner leave. On a four-column page, for
     * example, it spans 2, so the editor always fills its row.
     */
    @Override
    protected void adjustForNumColumns(int numColumns) {
        ((GridData) unitLabel.getLayoutData()).horizontalSpan = numColumns - 2;
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        getLabelControl(parent);
        spinner = new Spinner(parent, SWT.BORDER);
        spinner.setMinimum(MIN_MINUTES);
        spinner.setMaximum(MAX_MINUTES);
        spinner.setLayoutData(new GridData());
        unitLabel = new Label(parent, SWT.NONE);
        unitLabel.setText("minutes");
        GridData unitData = new GridData();
        unitData.horizontalSpan = numColumns - 2;
        unitLabel.setLayoutData(unitData);
    }

    @Override
    protected void doLoad() {
        // The spinner clamps a stored value outside its range, so a stored 0 shows as 1 and is
        // saved as 1 on OK.
        spinner.setSelection(getPreferenceStore().getInt(getPreferenceName()));
    }

    @Override
    protected void doLoadDefault() {
        spinner.setSelection(getPreferenceStore().getDefaultInt(getPreferenceName()));
    }

    @Override
    protected void doStore() {
        getPreferenceStore().setValue(getPreferenceName(), spinner.getSelection());
    }

    @Override
    public int getNumberOfControls() {
        return 3;
    }
}
