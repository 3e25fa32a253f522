package com.welvitro.collaborator.ui.util;

import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Dialog settings that know where they are kept and save themselves there.
 */
public interface ISimpleSaveDialogSettings extends IDialogSettings {
    /**
     * Writes the settings to their storage; failures are logged.
     */
    void save();
}
