/*
 * Builds a preferences panel in SWT for two external diff commands, one for comparing a single
 * file and one for comparing multiple files. Each half has the same shape: a label, a command text
 * field with a Browse button, an Arguments group with a multi-line text and a Variables button,
 * and a group of five preset buttons. Every widget sits in a two-column GridLayout, so the order
 * in which children are created fixes where each one lands. Widgets the caller must reach are
 * public fields; this class adds no listeners and stores no values, so an owning page must wire
 * the behaviour and read or write the text fields.
 */
package com.welvitro.collaborator.ui.standalone.preferences;

import com.welvitro.swt.RightSizeText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * A SWT composite for configuring the external diff commands
 */
public class ExternalDiffConfigBlock extends Composite {
    /**
     * Private widgets are only for layout; the public fields below are the ones an owning page
     * reads, fills or attaches listeners to.
     */
    private Label singleFileLabel = null;

    /**
     * Single-line command field; it takes the free cell width of the main grid's first column, and
     * the Browse button takes the second.
     */
    public RightSizeText singleFileCommandText = null;

    public Button singleFileCommandBrowseButton = null;

    private Group singleFileCommandPresetsGroup = null;

    /**
     * The five single-file preset buttons are created by createSingleFileCommandPresetsGroup and
     * only get their labels here; what each one fills in depends on listeners attached elsewhere.
     */
    public Button singleFilePresetSourceGearDiffMergeButton = null;

    public Button singleFilePresetAraxisMergeButton = null;

    private Label multipleFilesLabel = null;

    public RightSizeText multipleFilesCommandText = null;

    public Button multipleFilesCommandBrowseButton = null;

    private Group multipleFilesCommandPresetsGroup = null;

    public Button multipleFilesPresetSourceGearDiffMergeButton = null;

    public Button multipleFilesPresetAraxisMergeButton = null;

    /**
     * An empty label spanning both columns, which makes a blank row between the single-file and
     * multiple-files sections.
     */
    private Label spacerLabel = null;

    private Group singleFileArgumentsGroup = null;

    /**
     * Multi-line argument text inside the single-file Arguments group; it grows with the group
     * when the panel gets taller.
     */
    public RightSizeText singleFileArgumentsText = null;

    private Group multipleFilesArgumentsGroup = null;

    public RightSizeText multipleFilesArgumentsText = null;

    /**
     * Each Variables button sits on its own row under the arguments text, pushed to the right edge
     * of its group.
     */
    public Button singleFileVariablesButton = null;

    public Button multipleFilesVariablesButton = null;

    public Button singleFilePresetIDMUltraCompareButton = null;

    public Button multipleFilesPresetIDMUltraCompareButton = null;
    
    public Button singleFilePresetGuiffyButton = null;

    public Button multipleFilesPresetGuiffyButton = null;    

    public Button singleFilePresetBeyondCompareButton = null;

    public Button multipleFilesPresetBeyondCompareButton = null;
    
    /**
     * This is the default constructor
     * 
     * @param parent the parent component (shell)
     * @param style the style of the component
     */
    public ExternalDiffConfigBlock(Composite parent, int style) {
        super(parent, style);
        // Every child widget is built here during construction, so each public field is non-null
        // once the constructor returns.
        initialize();
    }

    /**
     * Builds the whole panel top to bottom; since GridLayout fills cells in creation order, moving
     * any of these calls moves the widgets on screen.
     */
    private void initialize() {
        GridData spacerLabelData = new GridData();
        spacerLabelData.horizontalSpan = 2;
        GridData multipleFilesCommandTextData = new GridData();
        multipleFilesCommandTextData.horizontalAlignment = GridData.FILL;
        multipleFilesCommandTextData.grabExcessVerticalSpace = false;
        multipleFilesCommandTextData.grabExcessHorizontalSpace = true;
        multipleFilesCommandTextData.verticalAlignment = GridData.CENTER;
        GridData multipleFilesLabelData = new GridData();
        multipleFilesLabelData.horizontalSpan = 2;
        GridData singleFileCommandTextData = new GridData();
        singleFileCommandTextData.horizontalAlignment = GridData.FILL;
        singleFileCommandTextData.grabExcessHorizontalSpace = true;
        singleFileCommandTextData.verticalAlignment = GridData.CENTER;
        GridData singleFileLabelData = new GridData();
        singleFileLabelData.horizontalSpan = 2;
        // Two columns: a label or group spanning two cells takes a full row, while a command text
        // and its Browse button share one row.
        GridLayout mainLayout = new GridLayout();
        mainLayout.numColumns = 2;
        // The label spans both columns, so it takes a row of its own above the command field.
        singleFileLabel = new Label(this, SWT.NONE);
        singleFileLabel.setText("External Diff Command to compare single files:");
        singleFileLabel.setLayoutData(singleFileLabelData);
        singleFileCommandText = new RightSizeText(this, SWT.BORDER);
        singleFileCommandText.setLayoutData(singleFileCommandTextData);
        // The button gets no layout data, so it keeps its preferred size in the second column
        // while the text beside it takes the extra width.
        singleFileCommandBrowseButton = new Button(this, SWT.NONE);
        singleFileCommandBrowseButton.setText("Browse...");
        // Setting the layout after some children exist works, because GridLayout only places
        // children when the composite is laid out.
        this.setLayout(mainLayout);
        // The arguments group comes before the presets group, so the presets sit below the
        // arguments in the panel.
        createSingleFileArgumentsGroup();
        createSingleFileCommandPresetsGroup();
        // A starting size only; a parent that lays out this composite can resize it.
        this.setSize(new Point(414, 356));
        // Placed after both single-file groups, so the blank row falls between the two halves.
        spacerLabel = new Label(this, SWT.NONE);
        spacerLabel.setText("");
        spacerLabel.setLayoutData(spacerLabelData);
        multipleFilesLabel = new Label(this, SWT.NONE);
        multipleFilesLabel.setText("External Diff Command to compare multiple files:");
        multipleFilesLabel.setLayoutData(multipleFilesLabelData);
        multipleFilesCommandText = new RightSizeText(this, SWT.BORDER);
        multipleFilesCommandText.setLayoutData(multipleFilesCommandTextData);
        multipleFilesCommandBrowseButton = new Button(this, SWT.NONE);
        multipleFilesCommandBrowseButton.setText("Browse...");
        // Same order as the single-file half: arguments, then presets.
        createMultipleFilesArgumentsGroup();
        createMultipleFilesCommandPresetsGroup();
    }

    /**
     * Makes a full-width group holding the single-file preset buttons in one row.
     */
    private void createSingleFileCommandPresetsGroup() {
        GridLayout singleFilePresetsLayout = new GridLayout();
        // Five columns for exactly five buttons keep them on one row; a sixth button would wrap
        // onto a second row.
        singleFilePresetsLayout.numColumns = 5;
        singleFilePresetsLayout.makeColumnsEqualWidth = false;
        GridData singleFilePresetsGroupData = new GridData();
        singleFilePresetsGroupData.verticalAlignment = GridData.CENTER;
        singleFilePresetsGroupData.grabExcessHorizontalSpace = false;
        singleFilePresetsGroupData.horizontalSpan = 2;
        singleFilePresetsGroupData.horizontalAlignment = GridData.FILL;
        singleFileCommandPresetsGroup = new Group(this, SWT.NONE);
        singleFileCommandPresetsGroup.setLayoutData(singleFilePresetsGroupData);
        singleFileCommandPresetsGroup.setLayout(singleFilePresetsLayout);
        singleFileCommandPresetsGroup.setText("Single File External Diff Command Presets");
        singleFilePresetSourceGearDiffMergeButton = new Button(singleFileCommandPresetsGroup, SWT.NONE);
        singleFilePresetSourceGearDiffMergeButton.setText("SourceGear DiffMerge");
        singleFilePresetAraxisMergeButton = new Button(singleFileCommandPresetsGroup, SWT.NONE);
        singleFilePresetAraxisMergeButton.setText("Araxis Merge");
        singleFilePresetIDMUltraCompareButton = new Button(singleFileCommandPresetsGroup, SWT.NONE);
        singleFilePresetIDMUltraCompareButton.setText("IDM UltraCompare");
        singleFilePresetGuiffyButton = new Button(singleFileCommandPresetsGroup, SWT.NONE);
        singleFilePresetGuiffyButton.setText("Guiffy");
        singleFilePresetBeyondCompareButton = new Button(singleFileCommandPresetsGroup, SWT.NONE);
        singleFilePresetBeyondCompareButton.setText("Beyond Compare");
    }

    /**
     * Mirrors the single-file presets group; makeColumnsEqualWidth is left at its default, which
     * is false as in the other group.
     */
    private void createMultipleFilesCommandPresetsGroup() {
        GridLayout multipleFilesPresetsLayout = new GridLayout();
        multipleFilesPresetsLayout.numColumns = 5;
        GridData multipleFilesPresetsGroupData = new GridData();
        multipleFilesPresetsGroupData.horizontalSpan = 2;
        multipleFilesPresetsGroupData.verticalAlignment = GridData.CENTER;
        multipleFilesPresetsGroupData.horizontalAlignment = GridData.FILL;
        multipleFilesCommandPresetsGroup = new Group(this, SWT.NONE);
        multipleFilesCommandPresetsGroup.setLayoutData(multipleFilesPresetsGroupData);
        multipleFilesCommandPresetsGroup.setLayout(multipleFilesPresetsLayout);
        multipleFilesCommandPresetsGroup.setText("Multiple Files External Diff Command Presets");
        multipleFilesPresetSourceGearDiffMergeButton = new Button(multipleFilesCommandPresetsGroup, SWT.NONE);
        multipleFilesPresetSourceGearDiffMergeButton.setText("SourceGear DiffMerge");
        multipleFilesPresetAraxisMergeButton = new Button(multipleFilesCommandPresetsGroup, SWT.NONE);
        multipleFilesPresetAraxisMergeButton.setText("Araxis Merge");
        multipleFilesPresetIDMUltraCompareButton = new Button(multipleFilesCommandPresetsGroup, SWT.NONE);
        multipleFilesPresetIDMUltraCompareButton.setText("IDM UltraCompare");
        multipleFilesPresetGuiffyButton = new Button(multipleFilesCommandPresetsGroup, SWT.NONE);
        multipleFilesPresetGuiffyButton.setText("Guiffy");
        multipleFilesPresetBeyondCompareButton = new Button(multipleFilesCommandPresetsGroup, SWT.NONE);
        multipleFilesPresetBeyondCompareButton.setText("Beyond Compare");
    }

    /**
     * Builds the single-file Arguments group, a two-column inner grid holding the text over a full
     * row and the Variables button below it.
     */
    private void createSingleFileArgumentsGroup() {
        GridData singleFileVariablesData = new GridData();
        singleFileVariablesData.horizontalAlignment = GridData.END;
        singleFileVariablesData.verticalAlignment = GridData.CENTER;
        GridData singleFileArgumentsTextData = new GridData();
        singleFileArgumentsTextData.grabExcessHorizontalSpace = true;
        singleFileArgumentsTextData.verticalAlignment = GridData.FILL;
        singleFileArgumentsTextData.grabExcessVerticalSpace = true;
        // No height hint, so the height comes from the layout.
        singleFileArgumentsTextData.heightHint = SWT.DEFAULT;
        singleFileArgumentsTextData.horizontalSpan = 2;
        singleFileArgumentsTextData.horizontalAlignment = GridData.FILL;
        GridData singleFileArgumentsGroupData = new GridData();
        singleFileArgumentsGroupData.horizontalSpan = 2;
        // Both arguments groups grab excess vertical space, so any extra panel height is split
        // between them instead of going to the labels or preset rows.
        singleFileArgumentsGroupData.verticalAlignment = GridData.FILL;
        singleFileArgumentsGroupData.grabExcessHorizontalSpace = true;
        singleFileArgumentsGroupData.grabExcessVerticalSpace = true;
        singleFileArgumentsGroupData.horizontalAlignment = GridData.FILL;
        GridLayout singleFileArgumentsLayout = new GridLayout();
        singleFileArgumentsLayout.numColumns = 2;
        singleFileArgumentsGroup = new Group(this, SWT.NONE);
        singleFileArgumentsGroup.setText("Arguments:");
        singleFileArgumentsGroup.setLayoutData(singleFileArgumentsGroupData);
        singleFileArgumentsGroup.setLayout(singleFileArgumentsLayout);
        // WRAP with MULTI and V_SCROLL lets long argument lines wrap and scroll within the text
        // box.
        singleFileArgumentsText = new RightSizeText(singleFileArgumentsGroup, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
        singleFileArgumentsText.setLayoutData(singleFileArgumentsTextData);
        // An empty placeholder fills the first column of the next row, so the Variables button
        // lands in the second column; without it the button would move to the left.
        new Label(singleFileArgumentsGroup, SWT.NONE);
        singleFileVariablesButton = new Button(singleFileArgumentsGroup, SWT.NONE);
        singleFileVariablesButton.setText("Variables...");
        singleFileVariablesButton.setLayoutData(singleFileVariablesData);
    }

    /**
     * Same structure and layout data as the single-file arguments group, only for the
     * multiple-files command.
     */
    private void createMultipleFilesArgumentsGroup() {
        GridData multipleFilesVariablesData = new GridData();
        multipleFilesVariablesData.horizontalAlignment = GridData.END;
        multipleFilesVariablesData.verticalAlignment = GridData.CENTER;
        GridLayout multipleFilesArgumentsLayout = new GridLayout();
        multipleFilesArgumentsLayout.numColumns = 2;
        GridData multipleFilesArgumentsTextData = new GridData();
        multipleFilesArgumentsTextData.grabExcessHorizontalSpace = true;
        multipleFilesArgumentsTextData.horizontalAlignment = GridData.FILL;
        multipleFilesArgumentsTextData.verticalAlignment = GridData.FILL;
        multipleFilesArgumentsTextData.horizontalSpan = 2;
        multipleFilesArgumentsTextData.grabExcessVerticalSpace = true;
        GridData multipleFilesArgumentsGroupData = new GridData();
        multipleFilesArgumentsGroupData.horizontalSpan = 2;
        multipleFilesArgumentsGroupData.horizontalAlignment = GridData.FILL;
        multipleFilesArgumentsGroupData.verticalAlignment = GridData.FILL;
        multipleFilesArgumentsGroupData.grabExcessVerticalSpace = true;
        multipleFilesArgumentsGroupData.grabExcessHorizontalSpace = true;
        multipleFilesArgumentsGroup = new Group(this, SWT.NONE);
        multipleFilesArgumentsGroup.setText("Arguments:");
        multipleFilesArgumentsGroup.setLayout(multipleFilesArgumentsLayout);
        multipleFilesArgumentsGroup.setLayoutData(multipleFilesArgumentsGroupData);
        multipleFilesArgumentsText = new RightSizeText(multipleFilesArgumentsGroup, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
        multipleFilesArgumentsText.setLayoutData(multipleFilesArgumentsTextData);
        // Placeholder cell, as in the single-file group, that keeps the Variables button in the
        // right-hand column.
        new Label(multipleFilesArgumentsGroup, SWT.NONE);
        multipleFilesVariablesButton = new Button(multipleFilesArgumentsGroup, SWT.NONE);
        multipleFilesVariablesButton.setText("Variables...");
        multipleFilesVariablesButton.setLayoutData(multipleFilesVariablesData);
    }
}
