/*
 * Supplies a JFace tree viewer with a file tree in which files that no longer exist on disk still
 * appear. The constructor walks up from each missing file until it reaches one that exists, and
 * records each missing entry under its parent in a map. getChildren lists a folder's real children
 * from disk and appends the missing ones recorded for it. hasChildren checks the same map, so
 * folders that are gone can still be expanded. The root elements come straight from the input
 * collection.
 */
package com.welvitro.collaborator.ui.standalone.wizards;

import com.welvitro.collaborator.standalone.changes.AdaptableFile;
import com.welvitro.util.commons.ArrayUtils;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This ContentProvider takes in a list of AdaptableFiles, finds their parent folders and finds
 * parent folders of those parent folders to build a tree.
 */
public class FileContentProvider implements ITreeContentProvider
{
    private static final File[] EMPTY_FILES = new File[0];
    /**
     * Missing files and folders, keyed by their parent folder. A new AdaptableFile is built for
     * each lookup, so finding an entry depends on AdaptableFile equality.
     */
    private Map<AdaptableFile, Set<AdaptableFile>> deletedFilesByParent = new HashMap<AdaptableFile, Set<AdaptableFile>>();

    public FileContentProvider(Collection<AdaptableFile> modifiedFiles)
    {
        Iterator<AdaptableFile> iterator = modifiedFiles.iterator();
        while (iterator.hasNext())
        {
            AdaptableFile adaptableFile = iterator.next();

            // Keep walking up the file tree until we find a file that exists
            while (!adaptableFile.file.exists())
            {
                // Example: for /a/b/c.txt where /a/b is also gone, c.txt is recorded under /a/b,
                // then b is recorded under /a, and the loop stops once /a exists.
                AdaptableFile parent = new AdaptableFile(adaptableFile.file.getParentFile());
                if (!deletedFilesByParent.containsKey(parent))
                {
                    deletedFilesByParent.put(parent, new HashSet<AdaptableFile>());
                }
                deletedFilesByParent.get(parent).add(adaptableFile);

                adaptableFile = parent;
            }
        }
    }

    public Object[] getChildren(Object parentElement)
    {
        AdaptableFile parent = (AdaptableFile)parentElement;
        File[] existingFileChildren = parent.file.listFiles();
        // listFiles returns null when the path is not a readable directory, for example when it no
        // longer exists, so this falls back to an empty array.
        existingFileChildren = existingFileChildren == null ? EMPTY_FILES : existingFileChildren;
        AdaptableFile[] existingChildren = new AdaptableFile[existingFileChildren.length];

        for (int i = 0; i < existingFileChildren.length; i++)
        {
            existingChildren[i] = new AdaptableFile(existingFileChildren[i]);
        }

        // The recorded missing children are appended after the children that exist on disk.
        if (deletedFilesByParent.containsKey(parent))
        {
            Set<AdaptableFile> deletedChildren = deletedFilesByParent.get(parent);
            return ArrayUtils.addAll(existingChildren, deletedChildren.toArray(new AdaptableFile[deletedChildren.size()]));
        }
        else
        {
            return existingChildren;
        }
    }

    public Object getParent(Object element)
    {
        File fileParent = ((AdaptableFile)element).file.getParentFile();
        // Null when getParentFile has no parent to give, such as at a filesystem root.
        return fileParent != null ? new AdaptableFile(fileParent) : null;
    }

    public boolean hasChildren(Object element)
    {
        // Missing files recorded under a folder count, as getChildren lists them.
        return !ArrayUtils.isEmpty(((AdaptableFile)element).file.listFiles()) || deletedFilesByParent.containsKey(element);
    }

    public Object[] getElements(Object inputElement)
    {
        // The input must be a Collection, and its elements become the roots unchanged.
        return ((Collection)inputElement).toArray();
    }

    public void dispose()
    {
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
    }
}
