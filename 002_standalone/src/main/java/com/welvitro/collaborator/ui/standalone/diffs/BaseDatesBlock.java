/*
 * Provides a date-range form shared by concrete subclasses: a header row, optional subclass rows,
 * then start and end DateTime pickers. It also turns the picked dates into strings, checks the
 * range, and saves and restores both dates in dialog settings. Subclasses supply the DateFormat
 * used both for output and for parsing on restore, and may override the header text, the column
 * count and the three flex-point hooks. save and restore are final, so the two date keys are
 * written and read before the subclass hooks run.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.swt.SwtUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;

/**
 * Abstract block for Date Diff selection / generation
 */
abstract class BaseDatesBlock extends Composite
{
  /**
   * Keys under which save stores the formatted dates and restore reads them back.
   */
  private static final String DIALOG_SETTINGS_START_DATE = "Before Date";
  private static final String DIALOG_SETTINGS_END_DATE   = "After Date";
  
  private static final String START_DATE_LABEL           = "Start Date:";
  private static final String END_DATE_LABEL             = "End Date:";
  private static final String DEFAULT_HEADER_LABEL       = "Compare the difference between two dates";
  
  private static final int DEFAULT_NUM_COLUMNS           = 2;
  private DateTime _startDate;
  private DateTime _endDate;
  
  protected abstract DateFormat getDateFormat();
  
  /**
   * The steps run in row order because GridLayout places children in creation order. The
   * overridable calls run inside the superclass constructor, before any subclass field
   * initializers, so overrides must not depend on subclass fields.
   */
  BaseDatesBlock( Composite parent, int style )
  {
    super(parent, style);
    createLayout();
    createHeaderPortion();
    createCustomFields();
    createStartDatePortion();
    createEndDatePortion();
  }
  
  void registerStartDateListener( SelectionListener listener )
  {
    _startDate.addSelectionListener( listener );
  }
  
  void registerEndDateListener( SelectionListener listener )
  {
    _endDate.addSelectionListener( listener );
  }
  
  protected String getStartDate()
  {
    return format( _startDate, getDateFormat() );
  }
  
  protected String getEndDate()
  {
    return format( _endDate, getDateFormat() );
  }
  
  /**
   * Formats with the subclass DateFormat. restore parses the saved text with the same format, so a
   * format that cannot read its own output loses the saved date and falls back to the current
   * date.
   */
  private static String format( DateTime control, DateFormat dateFormat )
  {
    return dateFormat.format( SwtUtils.toJavaDate( control ));
  }

  protected String getHeaderLabel(){return DEFAULT_HEADER_LABEL;}
  /**
   * The layout and the header span both use this value, so the header always covers the full
   * width. Each date row still fills only two cells.
   */
  protected int getNumColumns(){return DEFAULT_NUM_COLUMNS;}
  
  private void createLayout()
  {
    GridLayout gridLayout = new GridLayout();
    gridLayout.numColumns = getNumColumns();
    this.setLayout( gridLayout );
  }
  
  private void createHeaderPortion()
  {
    GridData gd = new GridData();
    gd.horizontalSpan = getNumColumns();
    gd.grabExcessHorizontalSpace = true;
    gd.grabExcessVerticalSpace = true;
    gd.horizontalAlignment = GridData.CENTER;
    gd.verticalAlignment = GridData.CENTER;
    
    Label headerLabel = new Label( this, SWT.NONE );
    headerLabel.setText(getHeaderLabel());
    headerLabel.setLayoutData( gd );
  }

  protected void createCustomFields()
  {
    // flex point
  }
  
  private void createStartDatePortion()
  {
    GridData beforeDateLabelData = new GridData();
    beforeDateLabelData.horizontalAlignment = GridData.END;
    beforeDateLabelData.verticalAlignment = GridData.CENTER;
  
    Label beforeDateLabel = new Label( this, SWT.NONE );
    beforeDateLabel.setText(START_DATE_LABEL);
    beforeDateLabel.setLayoutData( beforeDateLabelData );
    
    GridData beforeDateTextData = new GridData();
    beforeDateTextData.grabExcessHorizontalSpace = true;
    beforeDateTextData.verticalAlignment = GridData.CENTER;
    beforeDateTextData.horizontalAlignment = GridData.FILL;
    _startDate = new DateTime( this, SWT.BORDER | SWT.DROP_DOWN );
    _startDate.setLayoutData( beforeDateTextData );
  }

  private void createEndDatePortion()
  {
    GridData afterDateLabelData = new GridData();
    afterDateLabelData.horizontalAlignment = GridData.END;
    afterDateLabelData.verticalAlignment = GridData.CENTER;
  
    Label afterDateLabel = new Label( this, SWT.NONE );
    afterDateLabel.setText(END_DATE_LABEL);
    afterDateLabel.setLayoutData( afterDateLabelData );
    
    GridData afterDateTextData = new GridData();
    afterDateTextData.grabExcessHorizontalSpace = true;
    afterDateTextData.verticalAlignment = GridData.CENTER;
    afterDateTextData.horizontalAlignment = GridData.FILL;
    _endDate = new DateTime( this, SWT.BORDER | SWT.DROP_DOWN );
    _endDate.setLayoutData( afterDateTextData );
  }
  
  /**
   * before is strict, so equal start and end values also produce the warning. null means the range
   * is valid.
   */
  protected String validateDateRange()
  {
    Date startDate = SwtUtils.toJavaDate( _startDate );
    Date endDate = SwtUtils.toJavaDate( _endDate );
    if( startDate.before( endDate ))
      return null;
    
    return "Start Date must occur before End Date";
  }

  final void save( IDialogSettings dialogSettings )
  {
    dialogSettings.put( DIALOG_SETTINGS_START_DATE, getStartDate() );
    dialogSettings.put( DIALOG_SETTINGS_END_DATE, getEndDate() );
    saveFields( dialogSettings );
  }

  protected void saveFields( IDialogSettings dialogSettings )
  {
    // flex point
  }

  final void restore( IDialogSettings dialogSettings )
  {
    setDateOnControl( _startDate, dialogSettings.get( DIALOG_SETTINGS_START_DATE ), getDateFormat() );
    setDateOnControl( _endDate, dialogSettings.get( DIALOG_SETTINGS_END_DATE ), getDateFormat() );
    restoreFields( dialogSettings );
  }
  
  /**
   * A null or empty stored value, as on first use, gives the current date. Text the format cannot
   * parse is logged and also replaced by the current date, so the control is always given a value.
   */
  private static void setDateOnControl( DateTime control, String dateLexical, DateFormat dateFormat )
  {
    Date date;
    if( StringUtils.isEmpty( dateLexical ))
      date = new Date();
    else
    {
      try
      {
        date = dateFormat.parse( dateLexical );
      }
      catch( ParseException e )
      {
        CollaboratorUI.log("Unable to parse provided Date: {" + dateLexical + "}", e);
        date = new Date();
      }
    }
    
    SwtUtils.setDateOnControl( control, date );
  }

  protected void restoreFields( IDialogSettings dialogSettings )
  {
    // flex point
  }
}
