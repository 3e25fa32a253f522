// Stand-in for the maker's JFace helpers: a typed selection provider.
package com.welvitro.jface;

import java.util.List;

public interface ISelectionProvider2<T> {

    /** The selected elements; empty when nothing is selected. */
    List<T> getSelection();

    void addSelectionChangedListener(ISelectionChangedListener2<T> listener);
}
