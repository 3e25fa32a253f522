// Stand-in for the maker's JFace helpers: base class of typed label providers.
package com.welvitro.jface;

import org.eclipse.jface.viewers.BaseLabelProvider;

/**
 * Subclasses also implement {@link ITableLabelProvider2}; {@link TableViewer2} adapts them to
 * JFace.
 */
public abstract class LabelProvider2<E> extends BaseLabelProvider {
}
