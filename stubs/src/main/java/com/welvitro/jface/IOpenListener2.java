// Stand-in for the maker's JFace helpers: an open (double-click) listener with the opened elements as a typed list.
package com.welvitro.jface;

import java.util.List;

public interface IOpenListener2<T> {

    void open(List<T> items);
}
