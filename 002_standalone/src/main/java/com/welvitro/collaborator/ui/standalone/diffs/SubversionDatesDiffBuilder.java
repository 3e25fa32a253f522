/*
 * Builds Subversion diff arguments for a date range on one URL, reusing BaseDatesDiffBuilder's
 * date checks through getDatesBlock. createControl must run first: it creates the
 * SubversionDatesBlock with the helper's default URL and registers the listener on the URL, start
 * date and end date fields.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public final class SubversionDatesDiffBuilder extends BaseDatesDiffBuilder {

    private final SubversionDiffHelper _svnConfig;
    private SubversionDatesBlock block;

    public SubversionDatesDiffBuilder(SubversionDiffHelper svnConfig) {
        _svnConfig = svnConfig;
    }

    /**
     * Returns null until createControl runs.
     */
    @Override
    protected BaseDatesBlock getDatesBlock() {
        return block;
    }

    @Override
    public void createControl(Composite parent, Shell parentShell, IDiffBuilderListener listener) {
        block = new SubversionDatesBlock(parent, SWT.NONE, _svnConfig.getDefaultSvnUrl());
        block.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
        block.registerSvnUrlListener(listener);
        block.registerStartDateListener(listener);
        block.registerEndDateListener(listener);
    }

    /**
     * For start S, end E and URL u, this yields -r "{S}:{E}" followed by "u" on the next line; the
     * braces mark dates in Subversion's revision syntax.
     */
    @Override
    public String getDiffArgs() {
        if (block == null) {
            return "";
        }
        StringBuilder diffArgs = new StringBuilder();
        diffArgs.append("-r").append(' ').append('"').
                append('{').append(block.getStartDate()).append('}').
                append(':').
                append('{').append(block.getEndDate()).append('}').
                append('"');
        diffArgs.append('\n');
        diffArgs.append('"').append(block.getSvnUrl()).append('"');
        return diffArgs.toString();
    }

    /**
     * The URL is checked first, and only if it is present do the base class's date checks run.
     */
    @Override
    public String getWarningMessage() {
        if (block == null) {
            return null;
        }

        if (StringUtils.isBlank(block.getSvnUrl())) {
            return "Subversion URL (TARGET) must be specified";
        }

        return super.getWarningMessage();
    }
}
