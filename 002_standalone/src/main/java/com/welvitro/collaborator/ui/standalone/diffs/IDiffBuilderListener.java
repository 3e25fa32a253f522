package com.welvitro.collaborator.ui.standalone.diffs;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;

/**
 * Listener interface for UI change events that will be notified by the {@link IDiffBuilder} controls.
 * 
 *
 */
public interface IDiffBuilderListener extends ModifyListener, SelectionListener {
    /**
     * Invoked when the {@link IDiffBuilder} implementation's UI was modified and the corresponding data needs to be
     * saved and/or validated.
     */
    void modified();
}
