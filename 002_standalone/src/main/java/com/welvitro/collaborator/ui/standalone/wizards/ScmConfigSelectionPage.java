/*
 * Wizard page that shows the SCM configurations in a viewer and passes post-selection changes to
 * the listener given at construction. The page starts incomplete, and the listener's owner decides
 * when it becomes complete. createControl must run before setVisible or getSelectionProvider,
 * since both use the viewer it creates.
 */
package com.welvitro.collaborator.ui.standalone.wizards;

import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.standalone.scmconfigs.ScmConfigsViewer;
import com.welvitro.jface.ISelectionChangedListener2;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.swt.SwtUtils;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ScmConfigSelectionPage extends WizardPage
{
    private final ISelectionChangedListener2<ScmConfig> listener;
    private ScmConfigsViewer viewer;
    private boolean viewerInitialized = false;

    protected ScmConfigSelectionPage(ISelectionChangedListener2<ScmConfig> listener)
    {
        super("scmConfigs");
        this.listener = listener;
        setTitle( "Select an SCM Configuration" );
        setMessage( "Please select an SCM Configuration" );
        setPageComplete( false );
    }

    @Override
    public void setVisible(boolean visible)
    {
        super.setVisible(visible);

        // The viewer is initialized with the wizard container only when the page is first shown.
        // The flag keeps later showings from initializing it again.
        if (visible && !viewerInitialized)
        {
            viewer.initialize(getContainer());
            viewerInitialized = true;
        }
    }

    public void createControl(Composite parent)
    {
        viewer = new ScmConfigsViewer(parent, SwtUtils.BASE_COMPOSITE_STYLE);
        setControl(viewer.getControl());
        viewer.getPostSelectionProvider().addPostSelectionChangedListener(listener);
    }

    public ISelectionProvider2<ScmConfig> getSelectionProvider()
    {
        return viewer.getPostSelectionProvider();
    }
}
