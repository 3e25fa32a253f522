package com.welvitro.collaborator.ui.util;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * An application window that opens with the bounds it had when last closed. The bounds are kept
 * in the subclass's settings section; saving that section to storage is up to the subclass.
 */
public abstract class PersistentSizeApplicationWindow extends ApplicationWindow {
    private static final String X = "windowX";
    private static final String Y = "windowY";
    private static final String WIDTH = "windowWidth";
    private static final String HEIGHT = "windowHeight";

    public PersistentSizeApplicationWindow(Shell parentShell) {
        super(parentShell);
    }

    protected abstract IDialogSettings getWindowBoundsSettings();

    @Override
    protected Point getInitialSize() {
        IDialogSettings settings = getWindowBoundsSettings();
        if (settings.get(WIDTH) != null && settings.get(HEIGHT) != null) {
            try {
                return new Point(settings.getInt(WIDTH), settings.getInt(HEIGHT));
            } catch (NumberFormatException e) {
                // fall back to the computed size
            }
        }
        return super.getInitialSize();
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        IDialogSettings settings = getWindowBoundsSettings();
        if (settings.get(X) != null && settings.get(Y) != null) {
            try {
                return new Point(settings.getInt(X), settings.getInt(Y));
            } catch (NumberFormatException e) {
                // fall back to the computed location
            }
        }
        return super.getInitialLocation(initialSize);
    }

    @Override
    public boolean close() {
        Shell shell = getShell();
        if (shell != null && !shell.isDisposed() && !shell.getMaximized() && !shell.getMinimized()) {
            Rectangle bounds = shell.getBounds();
            IDialogSettings settings = getWindowBoundsSettings();
            settings.put(X, bounds.x);
            settings.put(Y, bounds.y);
            settings.put(WIDTH, bounds.width);
            settings.put(HEIGHT, bounds.height);
        }
        return super.close();
    }
}
