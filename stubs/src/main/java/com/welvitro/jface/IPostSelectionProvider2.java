// Stand-in for the maker's JFace helpers: a typed selection provider with post-selection events.
package com.welvitro.jface;

public interface IPostSelectionProvider2<T> extends ISelectionProvider2<T> {

    void addPostSelectionChangedListener(ISelectionChangedListener2<T> listener);
}
