/*
 * Wizard page that hosts the ClearCase file-selection widget for a root directory and reports the
 * files checked in it. The page's container must be a ProgressWizardDialog, and getSelectedFiles
 * works only after createControl has built the widget.
 */
package com.welvitro.collaborator.ui.standalone.clearcase;

import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.swt.SwtUtils;

import java.io.File;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

class LocalFilesSelectionPage extends WizardPage {

    private final File root;
    private final IScmClientConfiguration clientConfig;
    private ClearCaseFilesSelectionWidget widget;

    protected LocalFilesSelectionPage(File root, IScmClientConfiguration clientConfig) {
        super("localFilesPage", "Select Files", null);
        this.root = root;
        this.clientConfig = clientConfig;
    }

    public void createControl(Composite parent) {
        widget = new ClearCaseFilesSelectionWidget(parent, SwtUtils.BASE_COMPOSITE_STYLE, root, clientConfig, (ProgressWizardDialog) getContainer());
        setControl(widget);
    }

    List<File> getSelectedFiles() {
        return widget.getSelectedFiles();
    }
}
