/*
 * Implements the shared parts of a date diff builder by handing restore, save and range checking
 * to the BaseDatesBlock that the subclass returns. init and save do nothing while that block is
 * null.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.eclipse.jface.dialogs.IDialogSettings;

abstract class BaseDatesDiffBuilder implements IDiffBuilder
{
  protected abstract BaseDatesBlock getDatesBlock();

  public String getName()
  {
    return "Dates";
  }

  public String getDescription()
  {
    return "Compare two dates";
  }

  public void init( IDialogSettings dialogSettings )
  {
    if (getDatesBlock() == null)
      return;

    getDatesBlock().restore(dialogSettings);
  }

  public String getWarningMessage()
  {
    return getDatesBlock().validateDateRange();
  }


  public void save( IDialogSettings dialogSettings )
  {
    if (getDatesBlock() == null)
      return;

    getDatesBlock().save( dialogSettings );
  }
}
