/*
 * Supplies the cell text for the SCM configurations table: SCM system name, displayable client
 * configuration and local path. The first two columns are resolved through CollabGUIApp using the
 * runnable context passed to the constructor. Resolution errors are logged and shown in the cell
 * as "Error: ..." text instead of being thrown. No images are provided.
 */
package com.welvitro.collaborator.ui.standalone.scmconfigs;

import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.standalone.CollabGUIApp;
import com.welvitro.collaborator.ui.standalone.StandaloneUI;
import com.welvitro.jface.ITableLabelProvider2;
import com.welvitro.jface.LabelProvider2;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.ScmConfigurationException;
import com.welvitro.scm.impl.none.NoneSystem;
import com.welvitro.util.commons.ObjectUtils;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.graphics.Image;

public class ScmConfigLabelProvider extends LabelProvider2<ScmConfig> implements ITableLabelProvider2<ScmConfig> {

	private final IRunnableContext runnableContext;

	public ScmConfigLabelProvider(IRunnableContext runnableContext) {
		this.runnableContext = runnableContext;
	}

	@Override
	public Image getColumnImage(ScmConfig element, int columnIndex) {
		return null;
	}

	@Override
	public String getColumnText(ScmConfig scmConfig, int columnIndex) {
		// The column order matches ScmConfigsBlock's table. An index outside 0 to 2 returns null.
		switch (columnIndex) {
			case 0:
				try {
					IScmSystem scmSystem = CollabGUIApp.getScmSystem(runnableContext, scmConfig);
					// NoneSystem is displayed as "(none)" rather than by its own name.
					if (scmSystem.equals(NoneSystem.INSTANCE)) {
						return "(none)";
					}
					return scmSystem.getName();
				} catch (ScmConfigurationException e) {
					StandaloneUI.log("Could not determine SCM system for ScmConfig " + scmConfig, e);
					return "Error: " + e.getMessage();
				}
			case 1: 
				try {
					IScmClientConfiguration clientConfiguration = CollabGUIApp.getClientConfiguration(runnableContext, scmConfig);
					return clientConfiguration.getDisplayableConfiguration();
				} catch (ScmConfigurationException e) {
					StandaloneUI.log("Could not determine SCM Configuration for ScmConfig " + scmConfig, e);
					return "Error: " + e.getMessage();
				}
			case 2: 
				// Shows "(no local path)" when no directory is set.
				return ObjectUtils.toString(scmConfig.getOptions().getCurrentDirectory(), "(no local path)");
		}
		return null;
	}

}
