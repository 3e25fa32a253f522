/*
 * An error dialog with the error icon, a message built from the caller's text and the error's own
 * message, and on request a read-only stack trace below them. The constructor builds the message
 * before the dialog area is created, because createMessageArea shows the inherited message field.
 * A Preferences button, when offered, closes this dialog and opens the preferences over the same
 * parent shell; every other button gets the standard handling.
 */
package com.welvitro.collaborator.ui;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Error dialog: the message and the error's own message, optionally its stack trace and a button
 * that opens the preferences.
 */
public class CollaboratorErrorDialog extends IconAndMessageDialog {
    /**
     * Past CLIENT_ID, so it cannot clash with the standard button ids.
     */
    private static final int PREFERENCES_ID = IDialogConstants.CLIENT_ID + 1;

    private final Throwable error;
    private final boolean offerPreferences;
    private final boolean showDetails;

    public CollaboratorErrorDialog(Shell parentShell, String message, Throwable error, boolean offerPreferences,
            boolean showDetails) {
        super(parentShell);
        this.error = error;
        this.offerPreferences = offerPreferences;
        this.showDetails = showDetails;
        // Must be set before the dialog area is built, since createMessageArea shows this field.
        this.message = buildMessage(message, error);
        // Resizable, so the stack trace area can be enlarged.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * "Login failed" with an error saying "Bad password" gives "Login failed\n\nBad password"; a
     * null message with a messageless NullPointerException gives "java.lang.NullPointerException";
     * an error message equal to the text is not repeated.
     */
    private static String buildMessage(String message, Throwable error) {
        String text = StringUtils.defaultString(message);
        if (error != null) {
            String errorText = error.getLocalizedMessage();
            if (StringUtils.isBlank(errorText)) {
                errorText = error.getClass().getName();
            }
            if (!errorText.equals(text)) {
                text = text.length() == 0 ? errorText : text + "\n\n" + errorText;
            }
        }
        return text;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(CollaboratorUI.PRODUCT_NAME + " Error");
    }

    @Override
    protected Image getImage() {
        return getErrorImage();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The parent has two columns (icon, message), as IconAndMessageDialog lays it out.
        Control messageArea = createMessageArea(parent);
        // The trace is shown only when asked for and when there is an error to show.
        if (showDetails && error != null) {
            Text details = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
            details.setText(ExceptionUtils.getFullStackTrace(error));
            // Spans both columns under icon and message, asking for 80 characters by 10 lines.
            GridDataFactory.fillDefaults().grab(true, true).span(2, 1)
                    .hint(convertWidthInCharsToPixels(80), details.getLineHeight() * 10).applyTo(details);
        }
        return messageArea;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        if (offerPreferences) {
            // Created before OK, so it sits to the left of the default button.
            createButton(parent, PREFERENCES_ID, "&Preferences...", false);
        }
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == PREFERENCES_ID) {
            // The parent is read before closing, so the preferences open over it rather than over
            // this dialog.
            Shell parent = getParentShell();
            close();
            CollaboratorUI.openPreferencesDialog(null, parent, true);
        } else {
            // OK falls through to the standard handling, which sets the return code and closes.
            super.buttonPressed(buttonId);
        }
    }
}
