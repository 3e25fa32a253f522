// Stand-in for the maker's SWT helpers: a text field.
package com.welvitro.swt;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A plain {@link Text}; SWT allows the subclass because {@link #checkSubclass()} is overridden.
 */
public class RightSizeText extends Text {

    public RightSizeText(Composite parent, int style) {
        super(parent, style);
    }

    @Override
    protected void checkSubclass() {
        // subclassing Text is intended here
    }
}
