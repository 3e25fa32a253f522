// Stand-in for the maker's JFace helpers: a selection listener that gets the selected elements as a typed list.
package com.welvitro.jface;

import java.util.List;

public interface ISelectionChangedListener2<T> {

    void selectionChanged(List<T> selection);
}
