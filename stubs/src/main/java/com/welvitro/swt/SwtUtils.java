// Stand-in for the maker's SWT helpers: small static helpers.
package com.welvitro.swt;

import java.util.Calendar;
import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Widget;

public class SwtUtils {

    /** The style for plain composites (and other controls) that need nothing special. */
    public static final int BASE_COMPOSITE_STYLE = SWT.NONE;

    /** The widget data key under which {@link #setName} stores a widget's name for UI tests. */
    public static final String NAME_KEY = "name";

    private SwtUtils() {
    }

    /** Names the widget (for finding it in UI tests); the name is the value's string form. */
    public static void setName(Widget widget, Object name) {
        widget.setData(NAME_KEY, String.valueOf(name));
    }

    public static void setMargins(GridLayout layout, int margin) {
        layout.marginWidth = margin;
        layout.marginHeight = margin;
    }

    /** The control's date at midnight, local time. */
    public static Date toJavaDate(DateTime control) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(control.getYear(), control.getMonth(), control.getDay());
        return calendar.getTime();
    }

    public static void setDateOnControl(DateTime control, Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        control.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }
}
