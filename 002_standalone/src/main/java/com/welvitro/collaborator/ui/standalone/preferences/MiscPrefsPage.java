/*
 * Builds a flat field-editor preference page for the refresh interval setting, read from and saved
 * to the instance-scope preference node named in doGetPreferenceStore.
 */
package com.welvitro.collaborator.ui.standalone.preferences;

import com.welvitro.collaborator.ui.preferences.RefreshIntervalFieldEditor;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class MiscPrefsPage extends FieldEditorPreferencePage {
    public static final String ID = "com.welvitro.collaborator.ui.standalone.preferences.MisPrefsPage";

    public MiscPrefsPage() {
        super("Misc", FLAT);
    }

    /**
     * PreferencePage keeps the first store returned. The values live in the instance scope under
     * the "com.welvitro.collaborator" node.
     */
    @Override
    public IPreferenceStore doGetPreferenceStore() {
        return new ScopedPreferenceStore(new InstanceScope(), "com.welvitro.collaborator");
    }
    @Override
    protected void createFieldEditors() {
        // The only editor on the page; the field-editor base class loads and stores its value
        // through the page's store.
        addField(new RefreshIntervalFieldEditor(getFieldEditorParent()));
    }
}
