/*
 * Supplies the CVS date comparison option. It builds a CvsDatesBlock, lets the user type paths or
 * browse for them inside a checkout directory, and checks the two date strings. It then turns
 * paths and dates into newline-separated diff arguments and keeps all three fields in dialog
 * settings. createControl must run first; until then getDiffArgs returns an empty string,
 * getWarningMessage returns null, and init and save return at once.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import com.welvitro.util.PathUtils;

import java.io.File;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;

public class CvsDatesDiffBuilder implements IDiffBuilder
{
	private static final String DIALOG_SETTINGS_PATHS = "PATHS";
	private static final String DIALOG_SETTINGS_BEFORE_DATE = "Before Date";
	private static final String DIALOG_SETTINGS_AFTER_DATE = "After Date";
	/**
	 * Root directory where the browse dialog opens; chosen directories are made relative to it.
	 */
	private final File checkout;
	private CvsDatesBlock block;

	public CvsDatesDiffBuilder( File checkout )
	{
		this.checkout = checkout;
	}

	public void createControl(Composite parent, final Shell parentShell,
			IDiffBuilderListener listener) {
		block = new CvsDatesBlock( parent, SWT.NONE );
		block.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
		block.pathsText.addModifyListener( listener );
		block.beforeDateText.addModifyListener( listener );
		block.afterDateText.addModifyListener( listener );
		block.browseButton.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				DirectoryDialog dialog = new DirectoryDialog( parentShell, SWT.NONE );
				dialog.setText( "Select path to diff" );
				dialog.setMessage( "Select path to diff within your CVS checkout" );
				dialog.setFilterPath( checkout.getAbsolutePath() );

				// open returns null when the dialog is cancelled, which the blank check catches. A
				// chosen directory replaces the paths text with its path relative to the checkout,
				// written with forward slashes.
				String path = dialog.open();
				if( StringUtils.isNotBlank( path ) )
				{
					File absoluteFile = new File( path);
					String relativePath = PathUtils.getRelativePath( checkout, absoluteFile, false );
					relativePath = FilenameUtils.separatorsToUnix( relativePath );

					block.pathsText.setText( relativePath );
				}
			}

		} );
	}

	public String getDescription()
	{
		return "Compare two dates";
	}

	public String getDiffArgs()
	{
		if (block == null)
			return "";

		String paths = block.pathsText.getText();
		String d1 = block.beforeDateText.getText();
		String d2 = block.afterDateText.getText();

		StringBuilder diffArgs = new StringBuilder();
		// The first date is always emitted; the second date and the paths are added only when
		// non-blank. For d1 = a, an empty d2 and paths = src, the result is -D "a", a newline,
		// then src.
		diffArgs.append( "-D" ).append( ' ' ).append( '\"' ).append( d1 ).append( '\"' );
		if( StringUtils.isNotBlank( d2 ))
		{
			diffArgs.append( '\n' );
			diffArgs.append( "-D" ).append( ' ' ).append( '\"' ).append( d2 ).append( '\"' );
		}
		if( StringUtils.isNotBlank( paths ))
		{
			diffArgs.append( '\n' ).append( paths );
		}

		return diffArgs.toString();
	}

	public String getWarningMessage()
	{
		if (block == null)
			return null;

		String d1 = block.beforeDateText.getText();
		String d2 = block.afterDateText.getText();

		// Only the before date is required. An empty after date passes, because it cannot equal a
		// non-blank before date.
		if( StringUtils.isBlank( d1 ))
		{
			return "Before Date (d1) must be specified";
		}

		if(StringUtils.equals( d1, d2 ))
			return "Before Date (d1) and After Date (d2) must not be the same";

		return null;
	}

	public String getName()
	{
		return "Dates";
	}

	public void init( IDialogSettings dialogSettings )
	{
		if (block == null)
			return;

		// With nothing saved, paths default to the current directory and both dates to today in
		// ISO yyyy-MM-dd form. The two date fields therefore start out equal, and
		// getWarningMessage reports that until one of them is edited.
		String paths = ".";
		String beforeDate = DateFormatUtils.ISO_DATE_FORMAT.format( new Date() );
		String afterDate = DateFormatUtils.ISO_DATE_FORMAT.format( new Date() );

		paths = StringUtils.defaultIfEmpty( dialogSettings.get( DIALOG_SETTINGS_PATHS ), paths );
		beforeDate = StringUtils.defaultIfEmpty( dialogSettings.get( DIALOG_SETTINGS_BEFORE_DATE ), beforeDate );
		afterDate = StringUtils.defaultIfEmpty( dialogSettings.get( DIALOG_SETTINGS_AFTER_DATE ), afterDate );

		block.pathsText.setText( StringUtils.defaultString( paths ));
		block.beforeDateText.setText( StringUtils.defaultString( beforeDate ));
		block.afterDateText.setText( StringUtils.defaultString( afterDate ));
	}

	public void save(IDialogSettings dialogSettings )
	{
		if (block == null)
			return;

		dialogSettings.put( DIALOG_SETTINGS_PATHS, block.pathsText.getText() );
		dialogSettings.put( DIALOG_SETTINGS_BEFORE_DATE, block.beforeDateText.getText() );
		dialogSettings.put( DIALOG_SETTINGS_AFTER_DATE, block.afterDateText.getText() );
	}

}
