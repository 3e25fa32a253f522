/*
 * Extends BaseDatesBlock with a Subversion URL row and a year-month-day date format. The URL text
 * field is built in the createCustomFields hook and is persisted alongside the base class's fields
 * in saveFields and restoreFields. SubversionDatesDiffBuilder reads the URL through getSvnUrl and
 * listens to it through registerSvnUrlListener.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.swt.RightSizeText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public final class SubversionDatesBlock extends BaseDatesBlock {

    /**
     * Four-digit year, then two-digit month and day, joined by hyphens; one instance is shared by
     * every block.
     */
    private static final SimpleDateFormat SVN_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final String DIALOG_SETTINGS_SVN_URL = "SVN URL";
    private static final String SVN_URL_LABEL = "Subversion URL:";
    /**
     * Shown only when the settings hold no non-empty saved URL.
     */
    private final String _defaultUrl;
    private RightSizeText _svnUrlText;

    public SubversionDatesBlock(Composite parent, int style, String defaultUrl) {
        super(parent, style);
        _defaultUrl = defaultUrl;
    }

    @Override
    protected DateFormat getDateFormat() {
        return SVN_DATE_FORMAT;
    }

    /**
     * Adds a right-aligned URL label and a text field that fills its cell and grabs spare width.
     */
    @Override
    protected void createCustomFields() {
        createUrlPortion();
    }

    private void createUrlPortion() {
        GridData labelLayoutData = new GridData();
        labelLayoutData.horizontalAlignment = GridData.END;
        labelLayoutData.verticalAlignment = GridData.CENTER;

        final Label urlLabel = new Label(this, SWT.NONE);
        urlLabel.setText(SVN_URL_LABEL);
        urlLabel.setLayoutData(labelLayoutData);

        GridData textLayoutData = new GridData();
        textLayoutData.horizontalAlignment = GridData.FILL;
        textLayoutData.grabExcessHorizontalSpace = true;
        textLayoutData.verticalAlignment = GridData.CENTER;

        _svnUrlText = new RightSizeText(this, SWT.BORDER);
        _svnUrlText.setLayoutData(textLayoutData);
    }

    /**
     * Needs createCustomFields to have run already, since the text field is null until then.
     */
    void registerSvnUrlListener(IDiffBuilderListener listener) {
        _svnUrlText.addModifyListener(listener);
    }

    String getSvnUrl() {
        return _svnUrlText.getText();
    }

    /**
     * Puts the URL first, then lets the base class store its own fields.
     */
    @Override
    protected void saveFields(IDialogSettings dialogSettings) {
        dialogSettings.put(DIALOG_SETTINGS_SVN_URL, _svnUrlText.getText());
        super.saveFields(dialogSettings);
    }


    /**
     * A missing or empty saved URL falls back to the default, and a null default leaves an empty
     * field.
     */
    @Override
    protected void restoreFields(IDialogSettings dialogSettings) {
        super.restoreFields(dialogSettings);

        String svnUrl = StringUtils.defaultIfEmpty(dialogSettings.get(DIALOG_SETTINGS_SVN_URL), _defaultUrl);
        _svnUrlText.setText(StringUtils.defaultString(svnUrl));
    }
}
