// Stand-in for the maker's data model: which client application is running.
package com.welvitro.ccollab.datamodel;

public enum ProductView {
    GUI_CLIENT,
    TRAY_CLIENT
}
