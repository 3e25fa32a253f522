// Stand-in for the maker's SWT helpers: a push button whose tooltip follows its enabled state.
package com.welvitro.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A composite holding one button. The disabled tooltip (e.g. why the button cannot be used) is
 * shown on the composite too, since a disabled button may get no mouse events.
 */
public class Button2 extends Composite {

    private final Button button;
    private String enabledToolTipText;
    private String disabledToolTipText;

    public Button2(Composite parent, int style) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        button = new Button(this, SWT.PUSH | style);
    }

    public Button getInnerButton() {
        return button;
    }

    public void setText(String text) {
        button.setText(text);
    }

    public void setEnabledToolTipText(String text) {
        enabledToolTipText = text;
        updateToolTip();
    }

    public void setDisabledToolTipText(String text) {
        disabledToolTipText = text;
        updateToolTip();
    }

    public void addSelectionListener(SelectionListener listener) {
        button.addSelectionListener(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        button.setEnabled(enabled);
        updateToolTip();
    }

    private void updateToolTip() {
        String text = button.getEnabled() ? enabledToolTipText : disabledToolTipText;
        button.setToolTipText(text);
        setToolTipText(text);
    }
}
