/*
 * Base for standalone entries whose main window is an add-to-review wizard. The subclass builds
 * the wizard, and this class presets the review spec and opens the wizard in a
 * ProgressWizardDialog without a parent.
 */
package com.welvitro.collaborator.ui.standalone;

import com.welvitro.collaborator.ui.wizards.AddToReviewWizard;
import com.welvitro.collaborator.ui.wizards.ProgressWizardDialog;
import com.welvitro.util.SmartBearUtils;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public abstract class AddToReviewStandaloneUI extends StandaloneUI
{

	@Override
	protected Shell createShell(Display display, Image[] logoIcons)
	{
		AddToReviewWizard wizard = createAddToReviewWizard();
		
		wizard.reviewPage.setReviewSpec(getReviewSpec());
		WizardDialog dialog= new ProgressWizardDialog(null, wizard);
		// Non-blocking, so createShell can return the open wizard's shell to its caller.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	protected abstract AddToReviewWizard createAddToReviewWizard();
	
	private String getReviewSpec()
	{
		// Reads "<review>", falling back in dev mode to the first application argument.
		String reviewSpec = (String)getArgs().get( "<review>" );
		if( SmartBearUtils.INTERNAL_DEV_MODE && reviewSpec == null )
			reviewSpec = Platform.getApplicationArgs()[ 0 ];
		return reviewSpec;
	}

}
