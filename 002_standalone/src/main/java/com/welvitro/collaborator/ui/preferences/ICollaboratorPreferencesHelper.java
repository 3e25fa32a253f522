package com.welvitro.collaborator.ui.preferences;

import org.eclipse.jface.preference.PreferenceManager;

/**
 * Supplies the preference pages of a client.
 */
public interface ICollaboratorPreferencesHelper {
    PreferenceManager getPreferenceManager();
}
