/*
 * Supplies a JFace tree viewer with a tree of files grouped by path. getElements puts each file's
 * path into a fresh PathTree and returns the root's children. getChildren wraps each subtree in a
 * PathTreeNode, using the chosen children style and the platform separator. The input must be a
 * Collection of AdaptableFile or null, and inputChanged rejects any other type.
 */
package com.welvitro.collaborator.ui.standalone.clearcase;

import com.welvitro.collaborator.standalone.changes.AdaptableFile;
import com.welvitro.collections.PathTree;
import com.welvitro.util.commons.ArrayUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * TreeViewer content provider for AdaptableFile objects. Makes use of a PathTree to give the compressed tree
 * structured needed to display files by their common paths
 */
final class AdaptableFileContentProvider implements ITreeContentProvider
{
	final PathTree.ChildrenStyle childrenStyle;

	/**
	 * Defaults to compressed children, so directory chains with a single child appear as one node.
	 */
	AdaptableFileContentProvider()
	{
		this.childrenStyle = PathTree.ChildrenStyle.COMPRESSED_TREE;
	}

	AdaptableFileContentProvider( PathTree.ChildrenStyle childrenStyle )
	{
		this.childrenStyle = childrenStyle;
	}

	public Object[] getChildren( Object parentElement )
	{
		PathTreeNode root = ( PathTreeNode )parentElement;

		// Non-branch trees yield an empty array, which hasChildren reads as a leaf.
		if( !root.tree.isBranch() )
			return ArrayUtils.EMPTY_OBJECT_ARRAY;

		List<PathTreeNode> children = new ArrayList<PathTreeNode>();
		for( Map.Entry<String, PathTree<AdaptableFile>> child : root.tree.getChildren( childrenStyle,
				File.separatorChar ).entrySet() )
		{
			children.add( new PathTreeNode( child.getKey(), child.getValue() ) );
		}

		return children.toArray();
	}

	public Object getParent( Object element )
	{
		// Returns null, so the viewer cannot walk up from a node to its parent.
		return null;
	}

	public boolean hasChildren( Object element )
	{
		// Builds the full child list just to count it, so each expand check repeats the
		// getChildren work.
		return getChildren( element ).length > 0;
	}

	public Object[] getElements( Object inputElements )
	{
		// The cast is unchecked, and elements that are not AdaptableFile fail only when the loop
		// reads them.
		Collection<AdaptableFile> files = ( Collection<AdaptableFile> )inputElements;

		PathTree<AdaptableFile> root = new PathTree<AdaptableFile>( null );
		for( AdaptableFile f : files )
		{
			root.addPath( f.file.getPath(), f );
		}

		// The synthetic "root" node is never shown itself; its children become the top-level
		// items.
		return getChildren( new PathTreeNode( "root", root ) );
	}

	public void dispose()
	{

	}

	public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
	{
		// Null passes, so clearing the viewer's input is allowed.
		if( !( newInput instanceof Collection ) && null != newInput )
			throw new IllegalArgumentException( "input changed to invalid type " + newInput.getClass() );
	}

	/**
	 * Viewer element pairing a display name with its subtree.
	 */
	static class PathTreeNode
	{
		//internals
		final String name;
		final PathTree<AdaptableFile> tree;

		PathTreeNode( String name, PathTree<AdaptableFile> tree )
		{
			this.name = name;
			this.tree = tree;
		}

		public boolean equals( Object other )
		{
			if( !( other instanceof PathTreeNode ) )
				return false;

			// Equality and the hash use only the name and the subtree's value, not its children,
			// so nodes agreeing on those two are treated as the same element.
			return new EqualsBuilder().append( name, ( ( PathTreeNode )other ).name ).append( tree.getValue(),
					( ( PathTreeNode )other ).tree.getValue() ).isEquals();
		}

		public int hashCode()
		{
			return new HashCodeBuilder().append( name ).append( tree.getValue() ).toHashCode();
		}
	}
}
