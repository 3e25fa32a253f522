/*
 * Shows a small always-on-top popup at the top center of the primary monitor, with one button for
 * configuring the external diff launcher. If the button is not pressed within five seconds, a
 * display timer closes the popup and shuts the UI down. Pressing the button cancels that timer's
 * effect through a shared static flag, opens the external diff preference page, and shuts down
 * once that returns.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.collaborator.ui.CollaboratorUI;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class ExternalDiffConfigPrompt extends StandaloneUI {
    public static final String ID = "com.welvitro.collaborator.ui.standalone.ExternalDiffConfigPrompt";
    /**
     * Milliseconds before AutoShutDown runs, so 5000 is five seconds.
     */
    private static final int SHUTDOWN_DELAY = 5000;
    
    @Override
    protected void createContent(final Shell shell) {
        // Show a small window that allows the user to launch the preferences window at the top of the screen
        
        final Window prompt = new PopupDialog(shell, SWT.ON_TOP | SWT.TOOL, false, false, false, false, null, null) {
            @Override
            protected Point getInitialLocation(Point initialSize) {
                Rectangle bounds = shell.getDisplay().getPrimaryMonitor().getBounds();
                // Centers horizontally and pins the popup to the top edge. For example, a
                // 1920-wide monitor and a 400-wide popup give x = 960 - 200 = 760 and y = 0.
                return new Point((bounds.width / 2) - (initialSize.x / 2), 0);
            }
            
            @Override
            protected Control createDialogArea(Composite parent) {
                Composite composite = (Composite)super.createDialogArea(parent);
                Button button = new Button(composite, SWT.NONE);
                button.setText("Click here to configure " + PRODUCT_NAME + " External Diff Launcher");
                button.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Must be cleared before the preferences dialog opens. The pending timer
                        // may fire while the dialog is up, and with the flag still set it would
                        // close the window and shut down.
                        AutoShutDown.shutdown = false;
                        close();
                        CollaboratorUI.openPreferencesDialog("com.welvitro.collaborator.ui.standalone.preferences.ExternalDiffPreferencePage", shell, true);
                        // Shuts down once openPreferencesDialog returns.
                        shutdown();
                    }
                });
                return composite;
            }
        };
        prompt.open();
        
        Display display = shell.getDisplay();
        // timerExec runs the task once on the UI thread after the delay.
        display.timerExec(SHUTDOWN_DELAY, new AutoShutDown(this, prompt));
    }
    
    static final class AutoShutDown implements Runnable {
        /**
         * Static, so one flag is shared by every AutoShutDown instance. Once cleared, it stays
         * false for the life of the class.
         */
        protected static boolean shutdown = true;
        private Window window;
        private StandaloneUI ui;

        public AutoShutDown(StandaloneUI ui, Window window) {
            this.window = window;
            this.ui = ui;
        }

        @Override
        public void run() {
            // Does nothing if the button was pressed first.
            if (!shutdown) {
                return;
            }
            window.close();
            ui.shutdown();
        }
    }
}
