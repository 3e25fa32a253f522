/*
 * Builds the wizard page where the user sets command-line options for an SCM diff command, either
 * by typing them or by using one of several builder tabs, and turns the result into a change
 * adapter that wraps the configured upload command. The constructor always puts a Custom builder
 * at tab index 0, ahead of the supplied builders, so each tab index equals that builder's position
 * in the list. Builders report edits through a listener that copies their arguments into the
 * shared options field. Typing in that field switches to the Custom tab instead. The
 * enableDiffArgsListener and userModifiedDiffArgs flags keep these two paths apart, and dispose
 * stores the field text, the selected tab and that tab's builder settings for each SCM
 * configuration.
 */
package com.welvitro.collaborator.ui.standalone.wizards;

import com.welvitro.beans.IScmOptions;
import com.welvitro.ccollab.client.commands.admin.review.AbstractReviewCommand;
import com.welvitro.ccollab.client.commands.diffs.AbstractCommandAddDiffs;
import com.welvitro.ccollab.client.commands.diffs.AddScmDiffsCommandDescriptor;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.scm.IScmChangeAdapter;
import com.welvitro.collaborator.standalone.ScmConfig;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.UIName;
import com.welvitro.collaborator.ui.standalone.CollabGUIApp;
import com.welvitro.collaborator.ui.standalone.diffs.IDiffBuilder;
import com.welvitro.collaborator.ui.standalone.diffs.IDiffBuilderListener;
import com.welvitro.collaborator.ui.util.ISimpleSaveDialogSettings;
import com.welvitro.collaborator.ui.wizards.IChangesSelectionPage;
import com.welvitro.swt.RightSizeText;
import com.welvitro.swt.SwtUtils;
import com.welvitro.util.NumberUtils;
import com.welvitro.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class DiffChangesSelectionPage extends WizardPage implements IChangesSelectionPage
{
	/**
	 * Keys into the per-SCM dialog settings that createControl reads and dispose writes.
	 */
	private static final String DIALOG_SETTINGS_DIFF_ARGS = "Diff Args";
	private static final String DIALOG_SETTINGS_SELECTED_TAB = "Selected tab index";

	/**
	 * Valid only because the constructor inserts the CustomDiffBuilder before the supplied
	 * builders.
	 */
	protected static final int TAB_INDEX_CUSTOM = 0;

	private final AddScmDiffsCommandDescriptor diffCommandDescriptor;
	private final ScmConfig scmConfig;
	/**
	 * List order is tab order, so indices from tabFolder.getSelectionIndex() are used directly on
	 * this list.
	 */
	private final List<IDiffBuilder> diffBuilders;

	/**
	 * Cleared while the page sets the field text itself, so the modify listener does not mistake
	 * that text for user input.
	 */
	private boolean enableDiffArgsListener = true;
	/**
	 * True when the field holds text the user typed, or non-blank saved text. While it is true,
	 * switching tabs leaves the field alone and the builder tab's Apply button is enabled.
	 */
	private boolean userModifiedDiffArgs = false;

	private TabFolder tabFolder;
	private RightSizeText diffArgsText;
	/**
	 * Only non-Custom builders get an entry, so a lookup for the Custom builder returns null.
	 */
	private Map<IDiffBuilder, Button> applyButtons;

	public DiffChangesSelectionPage( AddScmDiffsCommandDescriptor diffCommand, ScmConfig scmConfig,
											List<IDiffBuilder> diffBuilders )
	{
		super( "Specify Diff" );

		diffCommandDescriptor = diffCommand;
		this.scmConfig = scmConfig;
		setTitle( "Specify Diff Options" );
		setDescription( "Specify command-line options to pass directly to the '" +
								diffCommand.getHumanReadableCommandName() + "' command" );

		// Add the Custom tab
		this.diffBuilders = new ArrayList<IDiffBuilder>( diffBuilders.size() + 1 );
		this.diffBuilders.add( new CustomDiffBuilder() );
		this.diffBuilders.addAll( diffBuilders );
	}

	public String getSuggestedNewReviewTitle()
	{
		return null;
	}

	public void createControl( Composite parent )
	{
		Composite composite = new Composite( parent, SWT.NONE );
		composite.setLayoutData( GridDataFactory.fillDefaults().create() );
		composite.setLayout( GridLayoutFactory.fillDefaults().create() );

		tabFolder = new TabFolder( composite, SWT.NONE );
		tabFolder.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );

		applyButtons = new HashMap<IDiffBuilder, Button>();
		for( IDiffBuilder diffBuilder : diffBuilders )
		{
			TabItem tab = new TabItem( tabFolder, SWT.NONE );
			tab.setText( diffBuilder.getName() );
			tab.setToolTipText( diffBuilder.getDescription() );

			Composite tabComposite = new Composite( tabFolder, SWT.NONE );
			tabComposite.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
			tabComposite.setLayout( GridLayoutFactory.swtDefaults().create() );

			// One listener serves both the builder's own change notifications and its Apply
			// button. Pressing Apply therefore replaces typed text with the builder's arguments.
			DiffBuilderListener listener = new DiffBuilderListener( diffBuilder );

			// The field does not exist yet at this point, so any change the builder reports during
			// creation is handled by the null check in internalSetDiffArgs.
			diffBuilder.createControl( tabComposite, getShell(), listener );

			if( !( diffBuilder instanceof CustomDiffBuilder ) )
			{
				Button applyButton = new Button( tabComposite, SWT.NONE );
				applyButton.setLayoutData( GridDataFactory.swtDefaults().align( SWT.END, SWT.CENTER ).create() );
				applyButton.setText( "Apply" );
				applyButton.addSelectionListener( listener );
				applyButtons.put( diffBuilder, applyButton );
			}

			// The settings section is named after the builder, so builders with the same name
			// share one section.
			diffBuilder.init( getDiffBuilderDialogSettings( diffBuilder ) );

			tab.setControl( tabComposite );
		}

		tabFolder.addSelectionListener( new SelectionAdapter()
		{
			@Override
			public void widgetSelected( SelectionEvent e )
			{
				tabSelectionChanged();
			}
		} );

		Label diffArgsLabel = new Label( composite, SWT.NONE );
		diffArgsLabel.setText( "'" + diffCommandDescriptor.getHumanReadableCommandName() + "' options:" );
		diffArgsLabel.setLayoutData( GridDataFactory.swtDefaults().grab( true, false ).align( SWT.BEGINNING, SWT.BOTTOM ).create() );

		diffArgsText = new RightSizeText( composite, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL );
		SwtUtils.setName( diffArgsText, UIName.WIZARD_DIFF_PAGE_DIFF_OPTIONS_TEXT );
		diffArgsText.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).hint( SWT.DEFAULT, diffArgsText.getLineHeight() * 3 ).create() );

		// A non-blank saved value counts as user-typed, so the tabSelectionChanged call below
		// keeps it instead of overwriting it with the restored tab's arguments.
		final String diffArgs = getScmDialogSettings().get( DIALOG_SETTINGS_DIFF_ARGS );
		diffArgsText.setText( StringUtils.defaultString( diffArgs ) );
		userModifiedDiffArgs = StringUtils.isNotBlank( diffArgs );

		diffArgsText.addModifyListener( new ModifyListener()
		{

			public void modifyText( ModifyEvent e )
			{
				// When on the Custom tab, user input does not automatically get reflected in the Diff Args field,
				// so we do not need to worry if enableDiffArgsListener gets set to true prematurely in tab = Custom.
				if( enableDiffArgsListener )
				{
					// Typed text belongs to the Custom tab. Any warning from a builder tab is
					// cleared because Custom has none.
					tabFolder.setSelection( TAB_INDEX_CUSTOM );
					setMessage( null );
					userModifiedDiffArgs = true;
				}
				else
					userModifiedDiffArgs = false;
			}
		} );

		// Falls back to the Custom tab when no index was saved or the saved value does not parse.
		tabFolder.setSelection( NumberUtils.parseInteger( getScmDialogSettings().get( DIALOG_SETTINGS_SELECTED_TAB ), TAB_INDEX_CUSTOM ) );
		// Applies the warning, the arguments and the Apply-button state for the restored tab.
		tabSelectionChanged();

		setControl( composite );
	}

	/**
	 * The finally block re-enables the modify listener even if setText throws, so later typing is
	 * still detected.
	 */
	private void internalSetDiffArgs( String diffArgs )
	{
		try
		{
			enableDiffArgsListener = false;
			// Builders can report changes before the field exists (see createControl), so null is
			// skipped.
			if( diffArgsText != null )
				diffArgsText.setText( StringUtils.defaultString( diffArgs ) );
		}
		finally
		{
			enableDiffArgsListener = true;
		}
	}

	/**
	 * Each call creates a new command through its class's no-argument constructor and gives it the
	 * current field text split into tokens. Reflection failures are rethrown unchecked. isEmpty
	 * always returns false, so the adapter counts as a change even with no arguments.
	 */
	public IScmChangeAdapter getSelectedChangesAdapter() throws ScmCommunicationException
	{
		Class<? extends AbstractCommandAddDiffs> commandClass = diffCommandDescriptor.getAddDiffsCommand();
		final AbstractCommandAddDiffs diffCommand;
		try
		{
			diffCommand = commandClass.newInstance();
		}
		catch( InstantiationException e )
		{
			throw new RuntimeException( "Could not instantiate command " + commandClass, e );
		}
		catch( IllegalAccessException e )
		{
			throw new RuntimeException( "Could not instantiate command " + commandClass, e );
		}

		final String diffArgs;
		final String[] diffArgsArray;
		// The page control was never created, so no arguments are passed.
		if( null == diffArgsText )
		{
			diffArgs = "";
			diffArgsArray = new String[ 0 ];
		}
		else
		{
			diffArgs = diffArgsText.getText();
			diffArgsArray = Strings.parseStringTokens( diffArgs );
		}

		diffCommand.setUserDiffArgs( diffArgsArray );

		return new IScmChangeAdapter()
		{

			public boolean isEmpty()
			{
				return false;
			}

			public AbstractReviewCommand getUploadCommand()
			{
				return diffCommand;
			}

			public String getDisplayLabel()
			{
				return diffCommandDescriptor.getHumanReadableCommandName() + " arguments";
			}

			public String getDisplayContents()
			{
				return diffArgs;
			}

			public IScmOptions getScmOptions()
			{
				return scmConfig.getOptions();
			}
		};
	}

	/**
	 * Settings are looked up per SCM configuration, so each configuration keeps its own arguments
	 * and selected tab.
	 */
	private ISimpleSaveDialogSettings getScmDialogSettings()
	{
		return CollabGUIApp.getDialogSettingsFor( scmConfig );
	}

	private IDialogSettings getDiffBuilderDialogSettings( IDiffBuilder diffBuilder )
	{
		return CollaboratorUI.getDialogSettingsSection( getScmDialogSettings(), diffBuilder.getName() );
	}

	/**
	 * Stores "" instead of builder-produced text so that, on reopening, only text the user typed
	 * is restored and marked as modified. Only the selected builder's settings are saved. The
	 * settings are written before super.dispose().
	 */
	@Override
	public void dispose()
	{
		ISimpleSaveDialogSettings dialogSettings = getScmDialogSettings();

		if( diffArgsText != null )
		{
			if( userModifiedDiffArgs )
				dialogSettings.put( DIALOG_SETTINGS_DIFF_ARGS, diffArgsText.getText() );
			else
				dialogSettings.put( DIALOG_SETTINGS_DIFF_ARGS, "" );
		}

		if( tabFolder != null )
		{
			int selectedTabIndex = tabFolder.getSelectionIndex();
			dialogSettings.put( DIALOG_SETTINGS_SELECTED_TAB, selectedTabIndex );

			IDiffBuilder selectedDiffBuilder = diffBuilders.get( selectedTabIndex );
			selectedDiffBuilder.save( getDiffBuilderDialogSettings( selectedDiffBuilder ) );
		}

		dialogSettings.save();

		super.dispose();
	}

	/**
	 * Example: the user types -u on Custom and then picks a builder tab. The field keeps -u and
	 * Apply is enabled, so the user can swap in the builder's arguments. Without typed text, the
	 * builder's arguments fill the field and Apply stays disabled.
	 */
	private void tabSelectionChanged()
	{
		IDiffBuilder diffBuilder = diffBuilders.get( tabFolder.getSelectionIndex() );

		// defaultIfEmpty turns an empty warning into null, so the page message is cleared rather
		// than set to blank.
		setMessage( StringUtils.defaultIfEmpty( diffBuilder.getWarningMessage(), null ), WARNING );

		// Copy in the Diff Args
		if( !userModifiedDiffArgs )
			internalSetDiffArgs( diffBuilder.getDiffArgs() );

		Button applyButton = applyButtons.get( diffBuilder );
		if( applyButton != null )
			applyButton.setEnabled( userModifiedDiffArgs );
	}

	/**
	 * Bound to one builder. All three SWT callbacks forward to modified(), so a builder can attach
	 * it as either a modify or a selection listener.
	 */
	private class DiffBuilderListener implements IDiffBuilderListener
	{
		private final IDiffBuilder diffBuilder;

		public DiffBuilderListener( IDiffBuilder diffBuilder )
		{
			this.diffBuilder = diffBuilder;
		}

		@Override
		public void modified()
		{
			// A builder edit takes precedence over typed text: the field follows that builder
			// again.
			userModifiedDiffArgs = false;

			setMessage( StringUtils.defaultIfEmpty( diffBuilder.getWarningMessage(), null ), WARNING );
			internalSetDiffArgs( diffBuilder.getDiffArgs() );

			Button applyButton = applyButtons.get( diffBuilder );
			// Apply is disabled because the field now matches the builder's arguments.
			if( applyButton != null )
				applyButton.setEnabled( false );
		}

		public void modifyText( ModifyEvent e )
		{
			modified();
		}

		public void widgetDefaultSelected( SelectionEvent e )
		{
			modified();
		}

		public void widgetSelected( SelectionEvent e )
		{
			modified();
		}
	}

	/** Provides whatever is currently entered in the diff args field. */
	private class CustomDiffBuilder implements IDiffBuilder
	{
		/**
		 * The listener is not used here: this tab shows only instructions, and input goes through
		 * the shared options field. More than three arguments to avoid are shown in a two-column
		 * grid, one to three as a sentence, and none show nothing.
		 */
		public void createControl( Composite parent, Shell parentShell, final IDiffBuilderListener listener )
		{
			Composite composite = new Composite( parent, SWT.NONE );
			composite.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).create() );
			composite.setLayout( GridLayoutFactory.swtDefaults().margins( 10, 10 ).create() );

			Label commandLabel = new Label( composite, SWT.WRAP | SWT.CENTER );
			commandLabel.setText( "Enter options to be passed to the '" + diffCommandDescriptor.getHumanReadableCommandName() + "' command." );
			commandLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).align( SWT.CENTER, SWT.CENTER ).minSize( 0, SWT.DEFAULT ).create() );

			String guiClientExampleText = diffCommandDescriptor.getGuiClientExampleText();

			if( Strings.containsData( guiClientExampleText ) )
			{
				Label exampleLabel = new Label( composite, SWT.WRAP | SWT.CENTER );
				exampleLabel.setText( guiClientExampleText );
				exampleLabel.setLayoutData( GridDataFactory.fillDefaults().grab( true, true ).align( SWT.CENTER, SWT.CENTER ).minSize( 0, SWT.DEFAULT ).create() );
			}

			int numArgsToAvoid = diffCommandDescriptor.getArgsToAvoid().size();
			if( numArgsToAvoid > 3 )
				createTwoColumnArgsToAvoidControl( composite );
			else if( numArgsToAvoid > 0 )
				createSentenceArgsToAvoidControl( composite );
		}

		private void createSentenceArgsToAvoidControl( Composite parent )
		{
			List<String> argsToAvoid = diffCommandDescriptor.getArgsToAvoid();
			int numArgs = argsToAvoid.size();
			if( numArgs == 0 ) return;

			Label argsToAvoidLabel = new Label( parent, SWT.WRAP | SWT.CENTER );
			argsToAvoidLabel.setLayoutData( GridDataFactory.swtDefaults().grab( true, true ).align( SWT.CENTER, SWT.CENTER ).minSize( 0, SWT.DEFAULT ).create() );

			StringBuilder avoidMsg = new StringBuilder( "Avoid using the " );
			avoidMsg.append( Strings.joinHumanReadable( argsToAvoid, Strings.SINGLE_QUOTE_FUNCTION, true ) );
			// The wording follows the count: one argument uses "option because it", more use
			// "options because they".
			if( numArgs > 1 )
				avoidMsg.append( " options because they" );
			else
				avoidMsg.append( " option because it" );
			avoidMsg.append( " may change the format of the diff output." );

			argsToAvoidLabel.setText( avoidMsg.toString() );
		}

		private void createTwoColumnArgsToAvoidControl( Composite parent )
		{
			if( !diffCommandDescriptor.getArgsToAvoid().isEmpty() )
			{
				Label argsLabel = new Label( parent, SWT.WRAP | SWT.CENTER );
				argsLabel.setText( "Avoid using the following options:" );
				argsLabel.setLayoutData( GridDataFactory.swtDefaults().grab( true, false ).align( SWT.CENTER, SWT.BOTTOM ).create() );

				Composite composite = new Composite( parent, SWT.NONE );
				composite.setLayoutData( GridDataFactory.fillDefaults().grab( true, false ).create() );
				// Two columns, so the argument labels fill each row left to right before wrapping.
				composite.setLayout( GridLayoutFactory.swtDefaults().spacing( 5, 3 ).numColumns( 2 ).create() );

				for( String arg : diffCommandDescriptor.getArgsToAvoid() )
				{
					Label argLabel = new Label( composite, SWT.WRAP );
					argLabel.setLayoutData( GridDataFactory.swtDefaults().grab( true, true ).align( SWT.CENTER, SWT.CENTER ).create() );
					// A null entry is shown as an empty label.
					argLabel.setText( StringUtils.defaultString( arg ) );
				}
			}
		}

		public String getDescription() { return "Manually specify diff arguments"; }
		/**
		 * Returns the field's current text, so switching to Custom never changes what is in the
		 * field.
		 */
		public String getDiffArgs() { return diffArgsText.getText(); }
		public String getWarningMessage() { return null; }
		public String getName() { return "Custom"; }
		public void init( IDialogSettings dialogSettings ) { }
		public void save( IDialogSettings dialogSettings ) { }
	}
}
