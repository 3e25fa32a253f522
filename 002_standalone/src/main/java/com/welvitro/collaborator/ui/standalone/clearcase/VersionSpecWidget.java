/*
 * Shows a tree of files with editable After and Before version columns, all backed by the specs
 * map that the label providers, cell editors and autofill buttons share. setInput first checks the
 * versions already held in the map against the SCM configuration. If they pass, it syncs the map
 * with the new file list, keeping edits for files still present, and hands the map to a
 * VersionSpecContentProvider. Cell edits and the Apply buttons write straight into the VersionSpec
 * objects and then update or refresh the viewer. getVersionSpecs exposes those live objects.
 */
package com.welvitro.collaborator.ui.standalone.clearcase;

import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.standalone.CollabGUIApp;
import com.welvitro.collaborator.ui.standalone.clearcase.VersionSpecContentProvider.PathTreeNode;
import com.welvitro.collaborator.ui.standalone.clearcase.VersionSpecContentProvider.VersionSpec;
import com.welvitro.jface.LabelProviderImageManager;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.impl.clearcase.CcrcClientConfiguration;
import com.welvitro.scm.impl.clearcase.ClearCaseClientConfiguration;
import com.welvitro.scm.impl.clearcase.ClearCaseFileExists;
import com.welvitro.swt.RightSizeText;
import com.welvitro.swt.SwtUtils;
import com.welvitro.util.commons.ObjectUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class VersionSpecWidget extends Composite {
	private final TreeViewer viewer;
	/**
	 * Keyed by file; the columns map a tree node back to its spec by looking up
	 * node.tree.getValue().file here.
	 */
	private final Map<File, VersionSpec> specs = new HashMap<File, VersionSpec>();

	private final TreeViewerColumn filesColumn;
	public Button notUploadSameVersionFilesCheckBox = null;

	/**
	 * Constructor for the VersionSpecWidget.
	 * 
	 * @param parent
	 * @param style
	 */
	public VersionSpecWidget(Composite parent, int style) {
		super(parent, style);

		final GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		setLayout(layout);

		// The tree spans all three grid columns; each row below holds a label, an input and an
		// Apply button.
		viewer = new TreeViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
		viewer.getTree().setLinesVisible(true);
		viewer.getTree().setHeaderVisible(true);
		viewer.getTree().setLayoutData(
				GridDataFactory.fillDefaults().grab(true, true).span(3, 1).create());

		// Files Column
		filesColumn = new TreeViewerColumn(viewer, SWT.NONE);
		filesColumn.getColumn().setMoveable(false);
		filesColumn.getColumn().setText("Files");
		filesColumn.setLabelProvider(getFilesColumnLabelProvider());
		// No focus cell manager is given. Tab moves between editable cells across a row and
		// between rows, cycling within the row.
		TreeViewerEditor.create(viewer, null, new ColumnViewerEditorActivationStrategy(viewer),
				ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEEP_EDITOR_ON_DOUBLE_CLICK
						| ColumnViewerEditor.TABBING_CYCLE_IN_ROW
						| ColumnViewerEditor.TABBING_VERTICAL);

		// Text Cell Editor
		final TextCellEditor textCellEditor = new TextCellEditor(viewer.getTree());

		// After Column
		final TreeViewerColumn afterColumn = new TreeViewerColumn(viewer, SWT.NONE);
		afterColumn.getColumn().setText("After");
		afterColumn.getColumn().setWidth(100);
		afterColumn.setEditingSupport(getAfterColumnEditor(textCellEditor));
		afterColumn.setLabelProvider(getAfterColumnLabelProvider());

		// Before Column
		final TreeViewerColumn beforeColumn = new TreeViewerColumn(viewer, SWT.NONE);
		beforeColumn.getColumn().setText("Before");
		beforeColumn.getColumn().setWidth(100);
		beforeColumn.setEditingSupport(getBeforeColumnEditor(textCellEditor));
		beforeColumn.setLabelProvider(getBeforeColumnLabelProvider());

		// Content Provider
		viewer.setContentProvider(new VersionSpecContentProvider());
		// Sorts siblings by node name with the default comparator; a null name sorts as the empty
		// string.
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				String name1 = StringUtils.defaultString(((PathTreeNode) e1).name);
				String name2 = StringUtils.defaultString(((PathTreeNode) e2).name);
				return getComparator().compare(name1, name2);
			}
		});
		viewer.setAutoExpandLevel(TreeViewer.ALL_LEVELS);

		// Fill After Row
		final Label afterLabel = new Label(this, SWT.NONE);
		afterLabel.setText("Autofill After versions:");
		afterLabel.setLayoutData(GridDataFactory.swtDefaults().create());

		final Combo afterDefault = new Combo(this, SWT.NONE);
		afterDefault.setLayoutData(GridDataFactory.fillDefaults().create());
		// We always add local for now.
		afterDefault.setItems(new String[] { "local" });

		Button applyAfterButton = new Button(this, SWT.NONE);
		applyAfterButton.setText("Apply");
		applyAfterButton.setLayoutData(GridDataFactory.swtDefaults().create());
		applyAfterButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Typed text leaves the selection index at -1. For example, typing "main/3"
				// without choosing an item gives index -1, so fillValue is "main/3".
				int index = afterDefault.getSelectionIndex();
				boolean outOfBounds = (index < 0) || (index >= afterDefault.getItems().length);
				String fillValue = outOfBounds ? StringUtils.defaultString(afterDefault.getText())
						: afterDefault.getItem(afterDefault.getSelectionIndex());

				// Overwrites every spec's After value, including values already edited by hand.
				for (Map.Entry<File, VersionSpec> entry : specs.entrySet()) {
					entry.getValue().after = fillValue;
				}

				// A full refresh with label updates, so every row shows the new value.
				viewer.refresh(true);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do.
			}
		});

		// Fill Before Row
		final Label beforeLabel = new Label(this, SwtUtils.BASE_COMPOSITE_STYLE);
		beforeLabel.setText("Autofill Before versions:");
		beforeLabel.setLayoutData(GridDataFactory.swtDefaults().create());

		final RightSizeText beforeDefault = new RightSizeText(this, SWT.BORDER);
		beforeDefault.setLayoutData(GridDataFactory.fillDefaults().create());
		beforeDefault.setMessage("Enter text and click apply to autofill Before column");

		Button applyBeforeButton = new Button(this, SwtUtils.BASE_COMPOSITE_STYLE);
		applyBeforeButton.setText("Apply");
		applyBeforeButton.setLayoutData(GridDataFactory.swtDefaults().create());
		applyBeforeButton.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				for (Map.Entry<File, VersionSpec> entry : specs.entrySet()) {
					// Overwrites every spec's Before value with the text box contents; an empty
					// box clears them all.
					entry.getValue().before = beforeDefault.getText();
				}

				viewer.refresh(true);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				// Nothing to do.
			}
		});

		// "do not upload the same version files" checkbox
		notUploadSameVersionFilesCheckBox = new Button(this, SWT.CHECK);
		notUploadSameVersionFilesCheckBox.setText("Do not upload the same version files");
	}

	private boolean validateFileVersions(IScmClientConfiguration clientConfig, File file,
			String version) throws ScmCommunicationException {
		// "local" passes without asking the SCM, in any letter case, such as "LOCAL".
		if (("local").equalsIgnoreCase(version)) {
			return true;
		}

		// In case of ClearCase
		if (clientConfig instanceof ClearCaseClientConfiguration) {
			// Branch versions are fetched on every call, and setInput makes two calls per stored
			// file.
			Map<String, List<String>> fileVersions = ((ClearCaseClientConfiguration) clientConfig)
					.getBranchVersions(new NullProgressMonitor());

			// The typed version is resolved against the branch versions before the existence
			// check; the error message shows the resolved form.
			version = ClearCaseVersionSpecPage.getAbsolutePathVersion(fileVersions, file.getPath(),
					version, new NullProgressMonitor());

			boolean fileExists = ClearCaseFileExists.fileExists(
					(ClearCaseClientConfiguration) clientConfig, file, version,
					new NullProgressMonitor());
			// Shows an error dialog naming file@@version, then reports failure so setInput stops.
			if (!fileExists) {
				CollaboratorUI.openError(this.getShell(), "There is no " + file.getPath() + "@@"
						+ version, new Exception("Fail to retrieve the file @@version"), false,
						true);
				return false;
			}
			return true;
		}

		// CCRC looks up no branch versions: its specs, the empty strings new specs start with
		// included, are used as typed.
		if (clientConfig instanceof CcrcClientConfiguration) {
			return true;
		}

		// Any other configuration rejects every version except "local".
		return false;
	}

	public void setInput(IScmClientConfiguration clientConfig, List<File> input)
			throws ScmCommunicationException {
		// validate already provided file and version spec
		for (File file : specs.keySet()) {
			// The first version that fails returns at once: the map, the viewer and the new input
			// are all left untouched. On the first call the map is empty, so nothing is checked.
			if (!validateFileVersions(clientConfig, file, specs.get(file).after)) {
				return;
			}
			if (!validateFileVersions(clientConfig, file, specs.get(file).before)) {
				return;
			}
		}

		// drop files that are no longer in the input
		specs.keySet().retainAll(input);

		// add specs for newly added files
		List<File> newElements = new ArrayList<File>(input);
		// What remains are input files with no spec yet. Each gets a blank spec below; a duplicate
		// in the input just replaces one blank spec with another.
		newElements.removeAll(specs.keySet());

		for (File f : newElements) {
			specs.put(f, new VersionSpec(f));
		}

		// Hands over the map itself. The content provider rebuilds the path tree from it in
		// getElements.
		viewer.setInput(specs);
		// Resizes the Files column to fit the current names; the version columns keep their fixed
		// width of 100.
		filesColumn.getColumn().pack();
	}

	Collection<VersionSpec> getVersionSpecs() {
		// The map's live values view: later edits in the widget show through it.
		return specs.values();
	}

	private ColumnLabelProvider getBeforeColumnLabelProvider() {
		return new VersionColumnLabelProvider() {
			@Override
			String getText(VersionSpec spec) {
				return spec.before;
			}
		};
	}

	private EditingSupport getBeforeColumnEditor(TextCellEditor textCellEditor) {
		return new VersionColumnEditingSupport(viewer, textCellEditor) {
			@Override
			String getValue(VersionSpec spec) {
				return spec.before;
			}

			@Override
			void setValue(VersionSpec spec, String value) {
				spec.before = value;
			}
		};
	}

	private ColumnLabelProvider getAfterColumnLabelProvider() {
		return new VersionColumnLabelProvider() {
			@Override
			String getText(VersionSpec spec) {
				return spec.after;
			}
		};
	}

	private EditingSupport getAfterColumnEditor(TextCellEditor textCellEditor) {
		return new VersionColumnEditingSupport(viewer, textCellEditor) {
			@Override
			String getValue(VersionSpec spec) {
				return spec.after;
			}

			@Override
			void setValue(VersionSpec spec, String value) {
				spec.after = value;
			}
		};
	}

	private ColumnLabelProvider getFilesColumnLabelProvider() {
		return new FilesColumnLabelProvider();
	}

	class FilesColumnLabelProvider extends ColumnLabelProvider {
		private final LabelProviderImageManager imageCache = new LabelProviderImageManager();

		public String getText(Object element) {
			return ((PathTreeNode) element).name;
		}

		public Image getImage(Object element) {
			PathTreeNode node = (PathTreeNode) element;
			// A node whose tree reports empty gets the folder icon. Any other node gets an icon
			// from its file's extension, falling back to the default file image.
			if (node.tree.isEmpty()) {
				return CollabGUIApp.DEFAULT_FOLDER;
			}

			Image image = imageCache.createFromExtension(node.tree.getValue().file.getName());
			return ObjectUtils.defaultIfNull(image, CollabGUIApp.DEFAULT_FILE);
		}

		@Override
		public void dispose() {
			// Frees the cached extension images before the parent class disposes.
			imageCache.dispose();
			super.dispose();
		}
	}

	abstract class VersionColumnLabelProvider extends ColumnLabelProvider {
		abstract String getText(VersionSpec spec);

		public String getText(Object element) {
			PathTreeNode node = (PathTreeNode) element;
			// The same emptiness test as the Files icon, so these nodes show no version text.
			return node.tree.isEmpty() ? "" : getText(specs.get(node.tree.getValue().file));
		}
	}

	abstract class VersionColumnEditingSupport extends EditingSupport {
		final TextCellEditor textCellEditor;

		/**
		 * Constructor for the VersionColumnEditingSupport.
		 * 
		 * @param viewer
		 */
		public VersionColumnEditingSupport(ColumnViewer viewer, TextCellEditor textCellEditor) {
			super(viewer);
			this.textCellEditor = textCellEditor;
		}

		abstract void setValue(VersionSpec spec, String value);

		abstract String getValue(VersionSpec spec);

		@Override
		protected void setValue(Object element, Object value) {
			PathTreeNode node = (PathTreeNode) element;
			// Writes into the spec held in the shared map, then repaints only this row.
			setValue(specs.get(node.tree.getValue().file), (String) value);
			getViewer().update(element, null);
		}

		@Override
		protected Object getValue(Object element) {
			PathTreeNode node = (PathTreeNode) element;
			return getValue(specs.get(node.tree.getValue().file));
		}

		@Override
		protected CellEditor getCellEditor(Object element) {
			return textCellEditor;
		}

		@Override
		protected boolean canEdit(Object element) {
			PathTreeNode node = (PathTreeNode) element;
			// Only leaf nodes are editable. getValue and setValue depend on this, since they read
			// the node's value with no null check.
			return node.tree.isLeaf();
		}
	}
}
