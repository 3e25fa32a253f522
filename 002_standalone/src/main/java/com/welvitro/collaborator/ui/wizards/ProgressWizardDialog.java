package com.welvitro.collaborator.ui.wizards;

import com.welvitro.collaborator.ui.CollaboratorUI;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog whose pages can start background work that reports to the dialog's progress
 * bar without blocking the caller.
 */
public class ProgressWizardDialog extends WizardDialog
{
    /**
     * Work run off the UI thread; it must use Display.syncExec/asyncExec to touch widgets.
     */
    public interface ISimpleRunnableWithProgress
    {
        void run(IProgressMonitor monitor);
    }

    /**
     * How many runAsync runnables run (they nest, as the dialog's event loop runs meanwhile); a
     * close asked for meanwhile (a page closing the wizard from its background work) is done when
     * they end.
     */
    private int runningAsync;
    private boolean closeRequested;

    public ProgressWizardDialog(Shell parentShell, IWizard newWizard)
    {
        super(parentShell, newWizard);
    }

    /**
     * Returns at once. Once the UI thread is free (so also when called while the dialog is being
     * built), the runnable runs in a worker thread with the dialog's progress monitor, while the
     * dialog's controls are disabled; the buttons are updated when it ends. Nothing runs if the
     * dialog is closed by then.
     */
    public void runAsync(final ISimpleRunnableWithProgress runnable)
    {
        Display.getDefault().asyncExec(new Runnable()
        {
            public void run()
            {
                if (getShell() == null || getShell().isDisposed())
                {
                    return;
                }

                runningAsync++;
                try
                {
                    ProgressWizardDialog.this.run(true, true, new IRunnableWithProgress()
                    {
                        public void run(IProgressMonitor monitor)
                        {
                            runnable.run(monitor);
                        }
                    });
                }
                catch (InvocationTargetException e)
                {
                    CollaboratorUI.openError(getShell(), "Error running a background task", e.getTargetException(), false, true);
                }
                catch (InterruptedException e)
                {
                    // Cancelled by the user: nothing more to do.
                }
                finally
                {
                    runningAsync--;
                }

                if (closeRequested && runningAsync == 0)
                {
                    close();
                }
            }
        });
    }

    /**
     * When the first of nested runs ends, the dialog restores the buttons' state from its start;
     * pages may have changed meanwhile (a nested run updates the buttons, so the user can move
     * on), so the buttons are updated for the page shown after each run.
     */
    @Override
    public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException,
            InterruptedException
    {
        try
        {
            super.run(fork, cancelable, runnable);
        }
        finally
        {
            if (getShell() != null && !getShell().isDisposed() && getCurrentPage() != null)
            {
                updateButtons();
            }
        }
    }

    @Override
    protected void handleShellCloseEvent()
    {
        if (runningAsync > 0)
        {
            closeRequested = true;
            return;
        }
        super.handleShellCloseEvent();
    }
}
