/*
 * Supplies the AccuRev stream comparison option. It creates an AccuRevStreamsBlock, checks the two
 * stream names, turns them into an argument string and keeps them in dialog settings between uses.
 * createControl must run first. Until it does, block is null, so getDiffArgs returns an empty
 * string, getWarningMessage returns null, and init and save do nothing.
 */
package com.welvitro.collaborator.ui.standalone.diffs;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public class AccuRevStreamsDiffBuilder implements IDiffBuilder
{
	private static final String DIALOG_SETTINGS_BEFORE_STREAM = "Before Stream";
	private static final String DIALOG_SETTINGS_AFTER_STREAM = "After Stream";
	private AccuRevStreamsBlock block;

	@Override
	public void createControl( Composite parent, final Shell parentShell, IDiffBuilderListener listener )
	{
		block = new AccuRevStreamsBlock( parent, SWT.NONE );
		block.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
		// With the listener registered on both fields, it is notified of every edit in either one.
		block.beforeStreamText.addModifyListener( listener );
		block.afterStreamText.addModifyListener( listener );
	}

	public String getDescription()
	{
		return "Compare two Accurev Streams";
	}

	public String getDiffArgs()
	{
		if (block == null)
			return "";

		String beforeStream = block.beforeStreamText.getText();
		String afterStream = block.afterStreamText.getText();

		StringBuilder diffArgs = new StringBuilder();
		// Produces three newline-separated lines, the last two starting with a space and holding
		// the stream names in double quotes. For dev and qa the lines are: -a, then  -v "dev",
		// then  -V "qa".
		diffArgs.append( "-a" ).append( '\n' );

		diffArgs.append( ' ' ).append( "-v" ).append( ' ' ).append( '\"' ).append( beforeStream ).append( '\"' ).append(
				'\n' );
		diffArgs.append( ' ' ).append( "-V" ).append( ' ' ).append( '\"' ).append( afterStream ).append( '\"' );

		return diffArgs.toString();
	}

	public String getWarningMessage()
	{
		if (block == null)
			return null;

		String beforeStream = block.beforeStreamText.getText();
		String afterStream = block.afterStreamText.getText();

		// The checks run in order and the first failure is returned; null means the input is
		// acceptable. The equality test is exact, so "dev" and "dev " count as different streams.
		if( StringUtils.isBlank( beforeStream ))
		{
			return "Before Stream must be specified";
		}

		if( StringUtils.isBlank( afterStream ))
		{
			return "After Stream must be specified";
		}

		if(StringUtils.equals( beforeStream, afterStream ))
			return "Before Stream and After Stream must not be the same";

		return null;
	}

	public String getName()
	{
		return "Streams";
	}

	public void init( IDialogSettings dialogSettings )
	{
		if (block == null)
			return;

		String beforeStream = null;
		String afterStream = null;

		// Both defaults are null, so a missing or empty stored value ends up as an empty field
		// through defaultString.
		beforeStream = StringUtils.defaultIfEmpty( dialogSettings.get( DIALOG_SETTINGS_BEFORE_STREAM ), beforeStream );
		afterStream = StringUtils.defaultIfEmpty( dialogSettings.get( DIALOG_SETTINGS_AFTER_STREAM ), afterStream );

		block.beforeStreamText.setText( StringUtils.defaultString( beforeStream ) );
		block.afterStreamText.setText( StringUtils.defaultString( afterStream ) );
	}

	public void save( IDialogSettings dialogSettings )
	{
		if (block == null)
			return;

		dialogSettings.put( DIALOG_SETTINGS_BEFORE_STREAM, block.beforeStreamText.getText() );
		dialogSettings.put( DIALOG_SETTINGS_AFTER_STREAM, block.afterStreamText.getText() );
	}

}
