/*
 * Wizard page where the user sets versions for the files chosen on the wizard's selection page,
 * and which turns those choices into a version upload. Each time the page's visibility changes, it
 * reloads the widget from the current file selection. getSelectedChangesAdapter captures the specs
 * and the same-version check box. Its upload command resolves each spec into a path with two
 * version strings. It then hands them on, using branch version lists for a
 * ClearCaseClientConfiguration and the typed text unchanged for a CcrcClientConfiguration.
 */
package com.welvitro.collaborator.ui.standalone.clearcase;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.client.commands.CommandAddVersions;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.CollabClientException;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.collections.ClosureReturn;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.clearcase.CcrcClientConfiguration;
import com.welvitro.scm.impl.clearcase.ClearCaseClientConfiguration;
import com.welvitro.swt.SwtUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

public class ClearCaseVersionSpecPage extends WizardPage implements IChangesSelectionPage {

    /**
     * Set by setWizard before the page is shown; setVisible and the upload command both read the
     * client configuration and the selection page from it.
     */
    private ClearCaseAddVersionsWizard wizard;

    private VersionSpecWidget versionSpecWidget;

    protected ClearCaseVersionSpecPage(String pageName) {
        super(pageName, "Specify file versions", null);
    }

    void setWizard(ClearCaseAddVersionsWizard wizard) {
        this.wizard = wizard;
    }

    public void createControl(Composite parent) {
        versionSpecWidget = new VersionSpecWidget(parent, SwtUtils.BASE_COMPOSITE_STYLE);
        setControl(versionSpecWidget);
    }

    @Override
    public void setVisible(boolean isVisible) {
        super.setVisible(isVisible);
        // The input is reloaded on hide as well as on show, since isVisible is not checked; a
        // failure to read versions shows an error dialog.
        final IScmClientConfiguration clientConfig = wizard.getClientConfiguration();
        try {
            versionSpecWidget.setInput(clientConfig, wizard.getSelectionPage().getSelectedFiles());
        } catch (ScmCommunicationException e) {
            CollaboratorUI.openError(getShell(), "Fail to set files@@version", e, false, true);
        }
    }

    /**
     * Appends one triple per spec: the file path, then the resolved "after" version, then the
     * resolved "before" version, with null in either slot when that field is blank. Example: path
     * a.c with after "/main/3" and an empty before gives [a.c, resolved "/main/3", null].
     */
    private void fillInputLines (List<String[]> inputLines, Collection<VersionSpecContentProvider.VersionSpec> versionSpecs,
                                 Map<String, List<String>> fileVersions, IProgressMonitor monitor) throws ScmCommunicationException {
        for (VersionSpecContentProvider.VersionSpec spec : versionSpecs) {
            String[] pathVersions = new String[3];
            pathVersions[0] = spec.file.getPath();
            pathVersions[1] = StringUtils.isBlank(spec.after)      ? null : getAbsolutePathVersion(fileVersions, pathVersions[0], spec.after, monitor);
            pathVersions[2] = StringUtils.isBlank(spec.before)     ? null : getAbsolutePathVersion(fileVersions, pathVersions[0], spec.before, monitor);
            inputLines.add(pathVersions);
        }
    }

    public IScmChangeAdapter getSelectedChangesAdapter() throws ScmCommunicationException {
        final IScmOptions opts = wizard.getScmConfig().getOptions();
        final VersionSpecWidget widget = (VersionSpecWidget) getControl();
        final Collection<VersionSpecContentProvider.VersionSpec> versionSpecs = widget.getVersionSpecs();
        // Captured once, when the adapter is built: true when the check box asking not to upload
        // same-version files is cleared.
        final boolean uploadSameVersionFiles = !widget.notUploadSameVersionFilesCheckBox.getSelection();

        return new IScmChangeAdapter() {
            public boolean isEmpty() {
                return versionSpecs.isEmpty();
            }

            public AbstractReviewCommand getUploadCommand() {
                return new CommandAddVersions() {
                    @Override
                    protected int executeJson(Integer reviewId, IProgressMonitor monitor) throws CollabClientException {
                        // The closure is passed to createJsonProcessor and its value is read back
                        // after doExecute returns.
                        final ClosureReturn<Integer> responseClosure = new ClosureReturn<Integer>();
                        doExecute(createJsonProcessor(reviewId, responseClosure), monitor);
                        return responseClosure.get();
                    }

                    private <V,C> void doExecute(final Processor<V, C> processor, IProgressMonitor monitor) throws CollabClientException {
                        // Progress is split into 100 units, of which validation takes the first 20
                        // before any ClearCase query.
                        SubMonitor progress = SubMonitor.convert(monitor, 100);
                        IScmClientConfiguration clientConfig = wizard.getClientConfiguration();

                        processor.validate(progress.newChild(20));//validation

                        List<String[]> inputLines = Lists.newArrayList();
                        if (clientConfig instanceof ClearCaseClientConfiguration) {
                            // Branch version lists per file path let getAbsolutePathVersion turn a
                            // typed version into a full version string.
                            Map<String, List<String>> fileVersions = ((ClearCaseClientConfiguration)clientConfig).getBranchVersions(monitor);
                            fillInputLines(inputLines, versionSpecs, fileVersions, monitor);

                            handleClearCaseAddVersion(inputLines, processor, clientConfig, uploadSameVersionFiles, progress);
                        }

                        if (clientConfig instanceof CcrcClientConfiguration) {
                            // An empty map makes getAbsolutePathVersion return each typed version
                            // unchanged.
                            Map<String, List<String>> fileVersions = new HashMap<String, List<String>>();
                            fillInputLines(inputLines, versionSpecs, fileVersions, monitor);
                            doExecuteTask(processor, monitor, inputLines);
                        }
                    }
                };
            }

            public IScmOptions getScmOptions() {
                return opts;
            }

            public String getDisplayLabel() {
                return "versions";
            }

            // Reads the specs again from the control on each call, one per line, rather than using
            // the list captured above.
            public String getDisplayContents() {
                return Joiner.on('\n').join(((VersionSpecWidget) getControl()).getVersionSpecs());
            }
        };
    }

    /**
     * Resolves a typed version against the versions known for a file: with no list for the path
     * the text is returned unchanged, otherwise the first listed version containing the text wins.
     * LATEST is first replaced by 0 for matching, and the last character of a match is then
     * replaced by LATEST. Example: "/main/LATEST" becomes "/main/0"; if the list holds
     * "x@@/main/0", "x@@/main/LATEST" is returned.
     */
    public static String getAbsolutePathVersion(Map<String, List<String>> fileVersionsFromBranch, String filePath, String versionRelativePath, IProgressMonitor monitor) throws ScmCommunicationException {
        List<String> versions = fileVersionsFromBranch.get(filePath);
        if (versions == null) {
            return versionRelativePath;
        } else {
            // TODO: The LATEST handling is naive and does not handle LATEST^ and LATEST~n cases properly
            boolean isLatest = false;
            if (versionRelativePath.contains("LATEST")) {
                isLatest = true;
                versionRelativePath = versionRelativePath.replace("LATEST", "0");
            }
            for (String ver : versions) {
                if (ver.contains(versionRelativePath)) {
                    if (isLatest) {
                        ver = getLatestVersionString(ver);
                    }
                    return ver;
                }
            }
            // With no match, the typed text is returned, its trailing 0 turned back into LATEST
            // when it had one. Example: "/main/LATEST" becomes "/main/0" and then "/main/LATEST"
            // again.
            if (isLatest) {
                versionRelativePath = getLatestVersionString(versionRelativePath);
            }
        }
        return versionRelativePath;
    }

    private static String getLatestVersionString(String version) {
        return version.substring(0, version.length() - 1) + "LATEST";
    }

    public String getSuggestedNewReviewTitle() {
        // there is no title for 'add change to review'
        return null;
    }
}
