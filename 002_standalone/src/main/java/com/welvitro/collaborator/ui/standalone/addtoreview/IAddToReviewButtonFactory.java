/*
 * Contract for per-SCM factories that put add-to-review buttons on a composite, with each button
 * reading the chosen SCM configuration from the given selection provider.
 */
package com.welvitro.collaborator.ui.standalone.addtoreview;

import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.jface.ISelectionProvider2;
import com.welvitro.scm.IScmSystem;

import org.eclipse.swt.widgets.Composite;

public interface IAddToReviewButtonFactory
{
	boolean hasButtons();

	/**
	 * Fills parent with this factory's buttons; each shown implementation returns true from
	 * hasButtons.
	 */
	void createButtons( Composite parent, ISelectionProvider2<ScmConfig> scmConfigSelectionProvider );

	// tells which SCM this factory creates buttons for
	IScmSystem getScmSystem();

}
