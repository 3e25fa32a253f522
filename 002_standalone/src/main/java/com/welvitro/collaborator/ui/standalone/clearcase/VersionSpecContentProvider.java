/*
 * Supplies a JFace tree viewer with nodes built from a map of files to version specs. getElements
 * puts every map entry into one PathTree keyed by the file's path, wraps it in a root node and
 * returns that root's children. getChildren then expands each node on demand by asking its
 * PathTree for children in the configured style, split on the platform separator. Nodes compare by
 * name plus the tree's stored value, so equal nodes from separate rebuilds match.
 */
package com.welvitro.collaborator.ui.standalone.clearcase;

import com.welvitro.collections.PathTree;
import com.welvitro.util.DeepObject;
import com.welvitro.util.commons.ArrayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

final class VersionSpecContentProvider implements ITreeContentProvider {
	/**
	 * Passed to PathTree.getChildren on every expansion; the no-argument constructor uses
	 * COMPRESSED_TREE.
	 */
	final PathTree.ChildrenStyle childrenStyle;

	VersionSpecContentProvider() {
		this(PathTree.ChildrenStyle.COMPRESSED_TREE);
	}

	VersionSpecContentProvider(PathTree.ChildrenStyle childrenStyle) {
		super();

		this.childrenStyle = childrenStyle;
	}

	public Object[] getChildren(Object parentElement) {
		PathTreeNode root = (PathTreeNode) parentElement;
		// A non-branch tree has no children, so hasChildren reports false for it.
		if (!root.tree.isBranch()) {
			return ArrayUtils.EMPTY_OBJECT_ARRAY;
		}

		List<PathTreeNode> children = new ArrayList<PathTreeNode>();

		// Turn the tree into a list of nodes.
		for (Map.Entry<String, PathTree<VersionSpec>> child : root.tree
				.getChildren(childrenStyle, File.separatorChar).entrySet()) {
			children.add(new PathTreeNode(child.getKey(), child.getValue()));
		}

		return children.toArray();
	}

	public Object getParent(Object element) {
		// Not needed.
		return null;
	}

	public boolean hasChildren(Object element) {
		// Builds the whole child list just to test its length.
		return getChildren(element).length > 0;
	}

	public Object[] getElements(Object inputElements) {
		// The cast is unchecked: inputChanged lets only a Map or null through, but never checks
		// key or value types.
		Map<File, VersionSpec> specs = (Map<File, VersionSpec>) inputElements;

		// Bundle all the files into a tree of files and build the root node
		// using that tree that's passed into getChildren.
		PathTree<VersionSpec> root = new PathTree<VersionSpec>(null);

		for (Map.Entry<File, VersionSpec> e : specs.entrySet()) {
			root.addPath(e.getKey().getPath(), e.getValue());
		}

		// The root node itself is never shown; the viewer's top level is its children.
		return getChildren(new PathTreeNode("root", root));
	}

	public void dispose() {
		// nothing to dispose
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Only accept maps of File->VersionSpec.
		if (!(newInput instanceof Map) && null != newInput) {
			throw new IllegalArgumentException(
					"input changed to invalid type " + newInput.getClass());
		}
	}

	static class VersionSpec extends DeepObject {
		final File file;
		/**
		 * Both versions start empty until edited or autofilled.
		 */
		String after = "";
		String before = "";

		VersionSpec(File file) {
			super();
			this.file = file;
		}

		/**
		 * The order is path, after, before.
		 */
		List<String> toList() {
			return Arrays.asList(file.getPath(), after, before);
		}
	}

	static class PathTreeNode {
		final String name;
		final PathTree<VersionSpec> tree;

		PathTreeNode(String name, PathTree<VersionSpec> tree) {
			super();

			this.name = name;
			this.tree = tree;
		}

		@Override
		public boolean equals(Object other) {
			if (!(other instanceof PathTreeNode)) {
				return false;
			}

			// Compares the tree's stored value rather than the tree object, so nodes from a
			// rebuilt tree still match.
			return new EqualsBuilder().append(name, ((PathTreeNode) other).name)
					.append(tree.getValue(), ((PathTreeNode) other).tree.getValue()).isEquals();
		}

		@Override
		public int hashCode() {
			return new HashCodeBuilder().append(name).append(tree.getValue()).toHashCode();
		}
	}
}
