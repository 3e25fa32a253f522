/*
 * Shows log entries in a text area while the window is open. When the contents are built, it can
 * first load the platform log file. It then registers a platform log listener that formats each
 * status and appends it on the UI thread, and removes that listener when the text widget is
 * disposed. Save writes whatever text is currently shown to a file picked through
 * ErrorUI.askDebugLogFile. Clear empties only the widget, never the log file.
 */
package com.welvitro.collaborator.ui.debug;

import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ErrorUI;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * A window that shows everything the program logs while it is open, with buttons to save or
 * clear the text.
 */
public class DebugWindow extends ApplicationWindow {
    private final String title;
    private final boolean showPreviousLog;
    /**
     * Null until createContents runs; the log listener checks for that and for disposal before
     * touching it.
     */
    private Text text;

    private final ILogListener logListener = new ILogListener() {
        public void logging(final IStatus status, String plugin) {
            // The listener may be called on any thread, so the widget is captured in a final local
            // and the append is posted to its display with asyncExec instead of being done here.
            final Text target = text;
            if (target == null || target.isDisposed()) {
                return;
            }
            target.getDisplay().asyncExec(new Runnable() {
                public void run() {
                    // Checked again because the window can close between posting the Runnable and
                    // its running.
                    if (!target.isDisposed()) {
                        target.append(format(status));
                    }
                }
            });
        }
    };

    /**
     * @param showPreviousLog also show what was logged before the window opened (the platform log
     *                        file), as when debugging since start-up
     */
    public DebugWindow(Shell parentShell, String title, boolean showPreviousLog) {
        super(parentShell);
        this.title = title;
        this.showPreviousLog = showPreviousLog;
        // SHELL_TRIM gives a resizable window with title, close, minimize and maximize; with
        // blocking off, open() returns at once.
        setShellStyle(SWT.SHELL_TRIM);
        setBlockOnOpen(false);
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Debugging Log - " + title);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(700, 450);
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        // Two columns: the text spans both, and Save and Clear sit side by side beneath it.
        GridLayoutFactory.swtDefaults().numColumns(2).applyTo(composite);

        text = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        GridDataFactory.fillDefaults().grab(true, true).span(2, 1).applyTo(text);
        if (showPreviousLog) {
            File log = Platform.getLogFileLocation().toFile();
            if (log.isFile()) {
                try {
                    // The whole file goes into the widget; entries logged later are appended after
                    // it.
                    text.setText(FileUtils.readFileToString(log));
                } catch (IOException e) {
                    // the window still shows what is logged from now on
                }
            }
        }

        Button save = new Button(composite, SWT.PUSH);
        save.setText("&Save...");
        save.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                saveText();
            }
        });
        Button clear = new Button(composite, SWT.PUSH);
        clear.setText("&Clear");
        clear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                text.setText("");
            }
        });

        // Registered here, once the text exists, so the window only listens while its widgets are
        // alive.
        Platform.addLogListener(logListener);
        // Also when the parent's disposal takes this window with it.
        text.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                Platform.removeLogListener(logListener);
            }
        });
        return composite;
    }

    private void saveText() {
        String path = ErrorUI.askDebugLogFile(getShell());
        if (path == null) {
            return;
        }
        try {
            // Saves the widget's text, not the log file, so after Clear only what was logged since
            // then is saved.
            FileUtils.writeStringToFile(new File(path), text.getText());
        } catch (IOException e) {
            CollaboratorUI.openError(getShell(), "Could not save the debugging log to " + path, e, false, false);
        }
    }

    private static String format(IStatus status) {
        StringBuilder line = new StringBuilder();
        // The timestamp, in the form yyyy-MM-dd HH:mm:ss.SSS, is taken when the UI thread formats
        // the line, not when the status was logged; severity, plugin id and message follow.
        line.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        line.append(' ').append(severity(status.getSeverity()));
        line.append(' ').append(status.getPlugin());
        line.append(": ").append(status.getMessage());
        line.append(System.lineSeparator());
        if (status.getException() != null) {
            line.append(ExceptionUtils.getFullStackTrace(status.getException()));
        }
        for (IStatus child : status.getChildren()) {
            // Each child's first line gets two spaces; a grandchild gets the same two, because the
            // prefix lands only at the start of the child's whole text.
            line.append("  ").append(format(child));
        }
        return line.toString();
    }

    private static String severity(int severity) {
        switch (severity) {
            case IStatus.ERROR:
                return "ERROR";
            case IStatus.WARNING:
                return "WARNING";
            case IStatus.INFO:
                return "INFO";
            case IStatus.CANCEL:
                return "CANCEL";
            default:
                // Any value not matched above, including IStatus.OK, prints as OK.
                return "OK";
        }
    }
}
