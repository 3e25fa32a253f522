// Stand-in for the maker's JFace helpers: a typed table label provider.
package com.welvitro.jface;

import org.eclipse.swt.graphics.Image;

public interface ITableLabelProvider2<E> {

    Image getColumnImage(E element, int columnIndex);

    String getColumnText(E element, int columnIndex);
}
