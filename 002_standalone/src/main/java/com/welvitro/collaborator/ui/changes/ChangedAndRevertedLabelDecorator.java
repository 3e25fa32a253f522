package com.welvitro.collaborator.ui.changes;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.graphics.Image;

/**
 * Marks the elements that have local changes, or whose changes were reverted, in a file tree.
 * Images are returned unchanged.
 */
public class ChangedAndRevertedLabelDecorator extends LabelProvider implements ILabelDecorator {
    private Set<Object> changed = Collections.emptySet();
    private Set<Object> reverted = Collections.emptySet();

    /**
     * Elements are matched with equals, so they must be of the tree's element type.
     */
    public void setChanges(Collection<?> changedElements, Collection<?> revertedElements) {
        changed = new HashSet<Object>(changedElements);
        reverted = new HashSet<Object>(revertedElements);
        fireLabelProviderChanged(new LabelProviderChangedEvent(this));
    }

    public Image decorateImage(Image image, Object element) {
        return image;
    }

    public String decorateText(String text, Object element) {
        if (changed.contains(element)) {
            return text + "  [changed]";
        }
        if (reverted.contains(element)) {
            return text + "  [reverted]";
        }
        return text;
    }
}
