/*
 * Add-to-review wizard that first resolves an SCM client configuration, then asks a factory for
 * the page where changes are chosen. With no preset SCM options, it adds a page listing SCM
 * configurations, and each new selection builds a new changes page. With preset options, it
 * resolves the configuration automatically, then either adds the changes page or shows an error
 * and closes. Resolution runs through the progress dialog's runAsync, and the results are applied
 * on the UI thread through Display.syncExec. getNextPage and canFinish follow the page order:
 * review, SCM configuration when shown, changes, supporting documents, confirmation.
 */
package com.welvitro.collaborator.ui.standalone.wizards;

import com.welvitro.beans.IAskUser;
import com.welvitro.beans.IScmOptions;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.ModalAskUser;
import com.welvitro.collaborator.ui.standalone.StandaloneUI;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.jface.ISelectionChangedListener2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.ScmUtils;
import com.welvitro.util.SmartBearUtils;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.Display;

public class StandaloneScmConfigAddToReviewWizard extends StandaloneAddToReviewWizard
{
    /**
     * Creates the changes page once a client configuration is known. It may return null, which is
     * treated as the configuration not supporting the operation.
     */
    private final IChangesSelectionPageFactory pageFactory;
    /**
     * Preset options. Null means the user chooses an SCM configuration instead.
     */
    private final IScmOptions scmOptions;
    /**
     * Shared by all configuration lookups so that prompts appear modally over the wizard's shell.
     * It is set only when a non-null container is attached.
     */
    private IAskUser askUser;
    private ScmConfigSelectionPage scmConfigPage;

    public StandaloneScmConfigAddToReviewWizard(String titlePrefix, IChangesSelectionPageFactory pageFactory, IScmOptions scmOptions)
    {
        super(titlePrefix, null);
        this.pageFactory = pageFactory;
        this.scmOptions = scmOptions;
    }

    @Override
    public void setContainer(IWizardContainer wizardContainer)
    {
        super.setContainer(wizardContainer);
        if (wizardContainer != null)
        {
            // we do this here so we can re-use the same instance for all the pages and client configuration calls
            askUser = new ModalAskUser(wizardContainer.getShell());
        }
    }

    @Override
    protected void addChangesPage()
    {
        if (showScmConfigPage())
        {
            addScmConfigPage();
        }
        else
        {
            // let's try to find the client config here and launch the next wizard page
            ((ProgressWizardDialog) getContainer()).runAsync(new ProgressWizardDialog.ISimpleRunnableWithProgress()
            {
                // Ends in one of two ways: an error dialog that closes the wizard, or a changes
                // page added to it.
                public void run(IProgressMonitor monitor)
                {
                    Throwable error = null;
                    String errorMessage = null;
                    IScmClientConfiguration clientConfig = null;
                    try
                    {
                        // Looks for one of the SCMs in ScmUtils.SCMS, starting from the options'
                        // current directory, and prompts through askUser if needed.
                        clientConfig = ScmUtils.requireScm(scmOptions.getCurrentDirectory(),
                                scmOptions, askUser, monitor, ScmUtils.SCMS);
                    }
                    catch (ScmConfigurationException e)
                    {
                        errorMessage = e.getMessage();
                        error = e;
                    }

                    // When the exception was thrown, clientConfig is still null. This message then
                    // replaces the exception's message, while the exception itself still goes to
                    // the error dialog.
                    if (clientConfig == null)
                    {
                        errorMessage = "No SCM Configuration could be determined";
                    }

                    if (errorMessage != null)
                    {
                        final String finalErrorMessage = errorMessage;
                        final Throwable finalError = error;
                        Display.getDefault().syncExec(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The wizard may have been closed while the lookup ran, and then
                                // there is nothing left to update.
                                if (getShell().isDisposed())
                                {
                                    return;
                                }

                                CollaboratorUI.openError(getShell(), finalErrorMessage, finalError, false, true);
                                getShell().close();
                            }
                        });
                    }
                    else
                    {
                        final IScmClientConfiguration finalClientConfig = clientConfig;
                        Display.getDefault().syncExec(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (getShell().isDisposed())
                                {
                                    return;
                                }

                                changesPage = pageFactory.createChangesPage(finalClientConfig, scmOptions);
                                if (changesPage != null)
                                {
                                    addPage(changesPage);
                                    // The buttons are refreshed because getNextPage and canFinish
                                    // give new results now that changesPage is set.
                                    getContainer().updateButtons();
                                }
                                else
                                {
                                    CollaboratorUI.openError(getShell(), "Operation not supported by this SCM Configuration", null, false, false);
                                    getShell().close();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Each selection change discards the previous changes page and resolves the chosen
     * configuration again, so the changes page always matches the latest selection.
     */
    private void addScmConfigPage()
    {
        scmConfigPage = new ScmConfigSelectionPage(new ISelectionChangedListener2<ScmConfig>()
        {
            public void selectionChanged(List<ScmConfig> selection)
            {
                // The page stays incomplete until a new changes page exists, which keeps it from
                // counting as complete while the lookup runs.
                scmConfigPage.setPageComplete(false);
                if (changesPage != null)
                {
                    changesPage.dispose();
                    changesPage = null;
                }

                // Only the first selected configuration is used. An empty selection leaves the
                // page incomplete.
                final ScmConfig scmConfig = SmartBearUtils.getFirstObject(selection);
                if (scmConfig == null)
                {
                    return;
                }

                ((ProgressWizardDialog) getContainer()).runAsync(new ProgressWizardDialog.ISimpleRunnableWithProgress()
                {
                    public void run(IProgressMonitor monitor)
                    {
                        IScmClientConfiguration clientConfig = null;
                        try
                        {
                            clientConfig = scmConfig.getClientConfig(askUser, monitor);
                        }
                        catch (ScmConfigurationException e)
                        {
                            // A failure is only logged, and the page stays incomplete with no
                            // message shown.
                            StandaloneUI.log("Error getting client configuration", e);
                            clientConfig = null;
                        }

                        if (clientConfig == null)
                        {
                            return;
                        }

                        final IScmClientConfiguration finalClientConfig = clientConfig;
                        Display.getDefault().syncExec(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (getShell().isDisposed())
                                {
                                    return;
                                }

                                changesPage = pageFactory.createChangesPage(finalClientConfig, scmConfig.getOptions());
                                if (changesPage != null)
                                {
                                    addPage(changesPage);
                                    scmConfigPage.setErrorMessage(null);
                                    scmConfigPage.setPageComplete(true);
                                }
                                else
                                {
                                    // The user may pick another configuration, which runs this
                                    // listener again.
                                    scmConfigPage.setErrorMessage("Operation not supported by this SCM Configuration");
                                    scmConfigPage.setPageComplete(false);
                                }
                            }
                        });
                    }
                });
            }
        });
        addPage(scmConfigPage);
    }

    /**
     * The configuration page is used exactly when no options were supplied.
     */
    private boolean showScmConfigPage()
    {
        return scmOptions == null;
    }

    /**
     * changesPage stays null until a lookup finishes, so until then the review or configuration
     * page has no next page. The changesPage != null test keeps a null page from matching the
     * changes branch.
     */
    public IWizardPage getNextPage(IWizardPage page)
    {
        if (page == reviewPage)
        {
            if (showScmConfigPage())
            {
                return scmConfigPage;
            }
            else
            {
                return changesPage;
            }
        }
        else if (page == scmConfigPage)
        {
            return changesPage;
        }
        else if (page == changesPage && changesPage != null)
        {
            return supportingDocumentsPage;
        }
        else if (page == supportingDocumentsPage)
        {
            return confirmationPage;
        }
        else
        {
            return null;
        }
    }

    /**
     * The configuration page counts only when it is shown, and a changes page must exist and be
     * complete.
     */
    public boolean canFinish()
    {
        return reviewPage.isPageComplete()
                && (!showScmConfigPage() || scmConfigPage.isPageComplete())
                && changesPage != null && changesPage.isPageComplete()
                && supportingDocumentsPage.isPageComplete()
                && confirmationPage.isPageComplete();
    }
}
