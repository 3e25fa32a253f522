// Stand-in for the maker's JFace helpers: a typed content provider (input I, elements E).
package com.welvitro.jface;

import java.util.Collection;

import org.eclipse.jface.viewers.StructuredViewer;

public abstract class StructuredContentProvider2<I, E> {

    private StructuredViewer viewer;

    public abstract Collection<? extends E> getElements(I inputElement);

    /** Called when the viewer's input changes; does nothing here. */
    protected void doInputChanged(I oldInput, I newInput) {
    }

    /** The viewer this provider was given to; null before that. */
    public StructuredViewer getViewer() {
        return viewer;
    }

    void setViewer(StructuredViewer viewer) {
        this.viewer = viewer;
    }
}
