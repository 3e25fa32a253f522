/*
 * Builds a new preference manager on each call, with three top-level pages in this order: server
 * connection, external diff and miscellaneous settings, each a fresh page instance.
 */
package com.welvitro.collaborator.ui.standalone.preferences;

import com.welvitro.collaborator.ui.preferences.ICollaboratorPreferencesHelper;
import com.welvitro.collaborator.ui.preferences.ServerConnectionPage;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;

public class StandalonePreferencesHelper implements ICollaboratorPreferencesHelper {
    public PreferenceManager getPreferenceManager() {
        PreferenceManager prefsManager = new PreferenceManager();

        // The server connection node is keyed by a literal id, while the other two use their
        // pages' ID constants.
        prefsManager.addToRoot(new PreferenceNode("com.welvitro.collaborator.ui.ide.preferences.ServerConnectionPage", new ServerConnectionPage()));
        prefsManager.addToRoot(new PreferenceNode(ExternalDiffPreferencePage.ID, new ExternalDiffPreferencePage()));
        prefsManager.addToRoot(new PreferenceNode(MiscPrefsPage.ID, new MiscPrefsPage()));
        return prefsManager;
    }
}
