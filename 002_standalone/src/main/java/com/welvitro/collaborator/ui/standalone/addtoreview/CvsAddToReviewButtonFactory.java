/*
 * Builds the CVS add-to-review buttons: the inherited changes and changelist buttons, plus a CVS
 * diffs button whose wizard compares by labels or by dates. The diffs button is enabled only while
 * the first selected SCM configuration has a local directory. That same directory is the checkout
 * both diff builders work against.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.ccollab.client.commands.diffs.CommandAddCvsDiffs;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.diffs.CvsDatesDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.CvsLabelsDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.IDiffBuilder;
import com.welvitro.collaborator.ui.standalone.wizards.DiffChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.jface.ISelectionChangedListener2;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.concurrentvs.CvsSystem;
import com.welvitro.util.SmartBearUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class CvsAddToReviewButtonFactory extends DefaultAddToReviewButtonFactory
{
    public static CvsAddToReviewButtonFactory INSTANCE = new CvsAddToReviewButtonFactory();

    private CvsAddToReviewButtonFactory()
    {
        super(CvsSystem.INSTANCE);
    }

    /**
     * Always true, since the CVS diffs button is added whatever the inherited capability checks
     * decide.
     */
    public boolean hasButtons()
    {
        return true;
    }

    public void createButtons(Composite parent, ISelectionProvider2<ScmConfig> selectionProvider)
    {
        super.createButtons(parent, selectionProvider);

        final Button addCvsDiffsButton = createAddToReviewButton(parent, UIName.ADD_SCM_DIFFS, new AddToReviewAdapter("Add CVS Diffs...", selectionProvider)
        {
            @Override
            protected AddToReviewWizard getWizard(ScmConfig scmConfig, IScmClientConfiguration clientConfig)
            {
                // The local directory read here is the same value the listener below requires to
                // be non-null before it enables the button.
                File checkout = scmConfig.getOptions().getCurrentDirectory();

                // Two builders, in this order: labels, then dates.
                List<IDiffBuilder> diffBuilders = Arrays.asList(
                        new CvsLabelsDiffBuilder(checkout),
                        new CvsDatesDiffBuilder(checkout)
                );

                IChangesSelectionPage changesPage = new DiffChangesSelectionPage(CommandAddCvsDiffs.DESCRIPTOR, scmConfig, diffBuilders);
                return new AddToReviewWizard("Add CVS Diffs", changesPage);
            }
        });

        // Enable-disable buttons
        selectionProvider.addSelectionChangedListener(new ISelectionChangedListener2<ScmConfig>()
        {
            public void selectionChanged(List<ScmConfig> selection)
            {
                ScmConfig scmConfig = SmartBearUtils.getFirstObject(selection);
                // A null configuration or a missing local directory disables the button.
                addCvsDiffsButton.setEnabled(scmConfig != null && scmConfig.getOptions().getCurrentDirectory() != null);
            }
        });
    }
}
