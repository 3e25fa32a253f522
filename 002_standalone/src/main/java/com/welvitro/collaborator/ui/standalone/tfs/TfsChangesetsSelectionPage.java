/*
 * Builds a wizard page where the user picks a TFS team project and one filter: all changesets, a
 * list of IDs, an ID range or a creation-date range. It then fetches the matching changesets and
 * shows them in the inherited viewer. createViewer puts the filter group above that viewer. The
 * List Changesets button clears the error message and calls displayTfsChangesets, which turns the
 * control state into query parameters and runs the query on a worker through the wizard container.
 * A shared radio listener keeps only the selected filter's inputs enabled, and input or query
 * problems go to setErrorMessage rather than being thrown.
 */
package com.welvitro.collaborator.ui.standalone.tfs;

import com.welvitro.beans.IScmOptions;
import com.welvitro.cmdline.ScmCommunicationException;
import com.welvitro.collaborator.ui.CollaboratorUI;
import com.welvitro.collaborator.ui.wizards.AtomicChangesSelectionPage;
import com.welvitro.collaborator.ui.wizards.AtomicChangesViewer;
import com.welvitro.scm.IScmChangelist;
import com.welvitro.scm.IScmClientConfiguration;
import com.welvitro.scm.IScmSystem;
import com.welvitro.scm.impl.tfs.TfsChangeset;
import com.welvitro.scm.impl.tfs.TfsClientConfiguration;
import com.welvitro.scm.impl.tfs.TfsCore;
import com.welvitro.scm.impl.tfs.TfsTeamProject;
import com.welvitro.swt.SwtUtils;
import com.welvitro.util.Strings;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

public class TfsChangesetsSelectionPage extends AtomicChangesSelectionPage
{

	private static final String DISPLAY_CHANGESETS_GROUP_TEXT = "List conditions";

	private static final String SELECT_TEAM_PROJECT_LABEL = "Select Team Project: ";

	private static final String ALL_CHANGESETS_RADIO_BUTTON_TEXT = "All changesets";

	private static final String SOME_CHANGESETS_RADIO_BUTTON_TEXT = "Changesets by IDs";

	private static final String SOME_CHANGESETS_TEXT_BOX_HINT = "IDs can be separated with spaces or commas";

	private static final String ID_RANGE_RADIO_BUTTON_TEXT = "Changesets range";

	private static final String ID_RANGE_FROM_LABEL = "From: ";

	private static final String ID_RANGE_TO_LABEL = "To: ";

	private static final String ID_RANGE_TO_INFO_LABEL = "(leave blank to list up to the latest changeset)";

	private static final String DATE_RANGE_RADIO_BUTTON_TEXT = "Created date";

	private static final String DATE_RANGE_BETWEEN_LABEL = "Between: ";

	private static final String DATE_RANGE_AND_LABEL = "And: ";

	private static final String DISPLAY_BUTTON_TEXT = "List Changesets";

	private static final String NO_CHANGESETS_FOUND_CAPTION = "List Changesets";

	private static final String NO_CHANGESETS_FOUND_MESSAGE = "No changesets matching the current filter criteria were found.";

	/**
	 * Delimiters for the ID list box. Each space and each comma splits tokens, and runs of them
	 * produce no empty tokens, so "12, 15" yields 12 and 15.
	 */
	private static final String ID_SEPARATORS = " ,";

	/**
	 * Null when the configuration given to the constructor is not a TFS configuration; it is
	 * passed as is to every TfsCore call on this page.
	 */
	private final TfsClientConfiguration clientConfig;

	// Controls

	private Combo combo_TeamProjects;

	/**
	 * The four filter radio buttons share one parent group, so SWT keeps one of them selected;
	 * getQueryChangesetsParams checks them in the order all, IDs, range, date.
	 */
	private Button rbtn_allChanges;

	private Button rbtn_changesetsById;
	private Text txt_changesetsById;

	private Button rbtn_changesetsByDate;
	private Label lab_startDate;
	private DateTime datePic_start;
	private Label lab_endDate;
	private DateTime datePic_end;

	private Button rbtn_changesetRange;
	private Label lab_from;
	private Text txt_from;
	private Label lab_to;
	private Text txt_to;
	private Label lab_to_info;

	/**
	 * Filled and sorted by project name in createTeamProjectControls; it stays unset if fetching
	 * the projects throws.
	 */
	private List<TfsTeamProject> allTeamProjects;

	// Listeners

	private SelectionAdapter radioButtonSelectionAdapter;

	// Layout data

	private GridData indentControlLayoutData;
	private GridData fillColumnLayoutData;
	private GridData minWidthLayoutData;

	/**
	 * Root composite built in createViewer and returned by getTopControl; it holds the filter
	 * group and the viewer.
	 */
	private Composite rootControl;

	// Constructors

	public TfsChangesetsSelectionPage( IScmClientConfiguration clientConfig, IScmOptions scmOptions )
	{
		// The title text is read from the SCM system, so clientConfig.getScmSystem() must be
		// non-null here, although isTfsSystem accepts a null system.
		super( clientConfig.getScmSystem().getSubmittedAtomicChangelistsText(),
				scmOptions );

		// Stores null for configurations that are not TFS instead of failing; later TfsCore calls
		// then receive that null.
		this.clientConfig = getTfsClientConfiguration( clientConfig );
	}

	// Functions

	public static boolean isTfsSystem( IScmClientConfiguration clientConfig )
	{
		// A missing SCM system counts as not TFS. Otherwise the system's token must equal "tfs"
		// exactly, case included.
		IScmSystem scmSystem = clientConfig.getScmSystem();
		if( scmSystem == null )
		{
			return false;
		}

		String token = scmSystem.getToken();
		return "tfs".equals( token );
	}

	private static TfsClientConfiguration getTfsClientConfiguration( IScmClientConfiguration clientConfig )
	{
		// Both checks are needed: the token identifies TFS, and the instanceof check guards the
		// cast. A configuration with the TFS token but of another class therefore also yields
		// null.
		if( !isTfsSystem( clientConfig ) )
		{
			return null;
		}

		if( !( clientConfig instanceof TfsClientConfiguration ) )
		{
			return null;
		}

		return ( TfsClientConfiguration )clientConfig;
	}

	// Overriding functions

	/* (non-Javadoc)
	 * @see com.welvitro.collaborator.ui.wizards.AtomicChangesSelectionPage#createViewer(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected StructuredViewer createViewer( Composite parent )
	{
		// A single column stacks the filter group above the viewer, because the top controls are
		// created first and GridLayout places children in creation order.
		final int rootControlsColumnsCount = 1;
		rootControl = new Composite( parent, SWT.NONE );
		rootControl.setLayout( GridLayoutFactory.fillDefaults().numColumns( rootControlsColumnsCount ).create() );

		createTopControls( rootControl, rootControlsColumnsCount );
		return createViewerControl( rootControl, rootControlsColumnsCount );
	}

	@Override
	protected Control getTopControl()
	{
		return rootControl;
	}

	private TfsCore.QueryChangesetsParams getQueryChangesetsParams()
	{
		TfsCore.QueryChangesetsParams queryParams = new TfsCore.QueryChangesetsParams();
		// The team project becomes a server path by prefixing "$/". For example, a selected "Web"
		// gives "$/Web", and an empty combo gives "$/".
		queryParams.teamProjectName = String.format( "$/%s", combo_TeamProjects.getText() );
		// No user filter is applied in any mode.
		queryParams.userName = null;

		// Exactly one branch runs, chosen by the selected radio button. Each validation failure
		// sets the page error message and returns null, and displayTfsChangesets treats null by
		// clearing the viewer.
		if( rbtn_allChanges.getSelection() )
		{
			queryParams.queryAll = true;
		}
		else if( rbtn_changesetsById.getSelection() )
		{
			String changesetIds = txt_changesetsById.getText();

			// A blank box is an error, but a box holding only commas passes this check and yields
			// an empty ID list.
			if( Strings.isNullOrEmpty( changesetIds ) )
			{
				setErrorMessage( "Please specify some changeset numbers." );
				return null;
			}

			StringTokenizer stringTokenizer = new StringTokenizer( changesetIds, ID_SEPARATORS );
			queryParams.specificIds = new ArrayList<Integer>();
			while( stringTokenizer.hasMoreTokens() )
			{
				String stringId = stringTokenizer.nextToken();

				Integer intId;
				try
				{
					// Any token that parseInt rejects, including values beyond the int range,
					// aborts the whole query; negative numbers parse and are kept. For "12, 0 15"
					// the list becomes [12, 15].
					intId = Integer.parseInt( stringId );
				}
				catch( NumberFormatException e )
				{
					setErrorMessage( String.format( "'%s' is not a valid changeset number.", stringId ) );
					return null;
				}

				// Zero IDs are skipped
				if( intId != 0 )
				{
					queryParams.specificIds.add( intId );
				}
			}
		}
		else if( rbtn_changesetRange.getSelection() )
		{
			String fromTxt = txt_from.getText();

			// Start of range cannot be blank
			try
			{
				// A blank start and a non-numeric start both abort with an error message.
				if( Strings.isNullOrEmpty( fromTxt ) )
				{
					setErrorMessage( "Please specify changeset number to start from." );
					return null;
				}
				queryParams.startId = Integer.parseInt( fromTxt );
			}
			catch( NumberFormatException e )
			{
				setErrorMessage( String.format( "'%s' is not a valid changeset number.", fromTxt ) );
				return null;
			}

			// End of range can be left blank
			String toTxt = txt_to.getText();
			try
			{
				// A blank end leaves endId untouched in the fresh params object, which the page's
				// label describes as listing up to the latest changeset.
				if( Strings.containsData( toTxt ) )
				{
					queryParams.endId = Integer.parseInt( toTxt );

					// Allow for input values ending in "larger value to smaller value"
					if( queryParams.endId < queryParams.startId )
					{
						// For example, From 120 and To 100 are swapped to startId 100 and endId
						// 120.
						int tmp = queryParams.endId;
						queryParams.endId = queryParams.startId;
						queryParams.startId = tmp;
					}
				}
			}
			catch( NumberFormatException e )
			{
				setErrorMessage( String.format( "'%s' is not a valid changeset number.", toTxt ) );
				return null;
			}
		}
		else if( rbtn_changesetsByDate.getSelection() )
		{
			// The start is midnight of its chosen day and the end is 23:59:59 of its own day, so
			// picking the same day on both covers that whole day. DateTime months are zero-based
			// like Calendar's, so they pass straight through.
			Calendar fromDate = Calendar.getInstance();
			fromDate.set( datePic_start.getYear(), datePic_start.getMonth(), datePic_start.getDay(), 0, 0, 0 );
			queryParams.fromDate = fromDate.getTime();

			Calendar toDate = Calendar.getInstance();
			toDate.set( datePic_end.getYear(), datePic_end.getMonth(), datePic_end.getDay(), 23, 59, 59 );
			queryParams.toDate = toDate.getTime();
		}

		return queryParams;
	}

	private void displayTfsChangesets()
	{
		// There is nothing to fill before createViewer has built the viewer.
		if( viewer == null )
		{
			return;
		}

		final TfsCore.QueryChangesetsParams queryParams = getQueryChangesetsParams();
		if( queryParams == null )
		{
			// Invalid filter input clears any earlier list, so old results are not shown beside
			// the error.
			viewer.setInput( null );
			return;
		}

		// The list is final and filled by the worker, because the anonymous runnable cannot assign
		// a local variable; it is read only after run returns.
		final List<IScmChangelist> newChangesets = new ArrayList<IScmChangelist>();
		try
		{
			IWizardContainer container = getWizard().getContainer();
			// run(true, false, ...) forks the query onto a worker thread with no cancel option and
			// blocks here until it ends, so the viewer is only updated with complete results.
			container.run( true, false, new IRunnableWithProgress()
			{
				public void run( IProgressMonitor monitor ) throws InvocationTargetException, InterruptedException
				{
					monitor.beginTask( "", IProgressMonitor.UNKNOWN );

					try
					{
						final List<TfsChangeset> changesets = TfsCore.queryChangesets( clientConfig, queryParams, monitor );
						newChangesets.addAll( changesets );
					}
					catch( ScmCommunicationException e )
					{
						// Wrapping lets the checked SCM exception pass through the
						// IRunnableWithProgress signature; the outer catch unwraps it with
						// getCause.
						throw new InvocationTargetException( e );
					}
					finally
					{
						// Ends the progress task on both success and failure.
						monitor.done();
					}
				}
			} );

			viewer.setInput( newChangesets );

			// An empty result still replaces the viewer input before the dialog opens, so the old
			// list disappears.
			if( newChangesets.isEmpty() )
			{
				// Inform user that no changesets were found
				MessageDialog.openInformation( getShell(), NO_CHANGESETS_FOUND_CAPTION, NO_CHANGESETS_FOUND_MESSAGE );
			}
		}
		catch( InvocationTargetException e )
		{
			// The SCM failure's own message is shown on the page, while the wrapper is logged with
			// its stack.
			setErrorMessage( e.getCause().getMessage() );
			CollaboratorUI.log( "Error loading changeset IDs", e );
		}
		catch( InterruptedException e )
		{
			setErrorMessage( e.getMessage() );
			CollaboratorUI.log( "Error loading changeset IDs", e );
			// Sets the thread's interrupt flag again after handling, so callers further up still
			// see the interruption.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Finds the project object for the combo's text, matching names case-insensitively. It returns
	 * null for an empty selection or when no name matches, and it iterates allTeamProjects, so
	 * that list must already be filled.
	 */
	private TfsTeamProject getSelectedTeamProject()
	{
		String selectedProjectName = combo_TeamProjects.getText();
		if( Strings.isNullOrEmpty( selectedProjectName ) )
		{
			return null;
		}

		for( TfsTeamProject teamProject : allTeamProjects )
		{
			String projectName = teamProject.getProjectName();
			if( projectName.equalsIgnoreCase( selectedProjectName ) )
			{
				return teamProject;
			}
		}

		return null;
	}

	// Control initialization

	private void initRadioButtonSelectionListener()
	{
		// One adapter is shared by all four radio buttons and enables only the inputs of the
		// button that raised the event. Selecting "All changesets" matches no branch, so all three
		// flags stay false and every filter input is disabled.
		radioButtonSelectionAdapter = new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent e )
			{
				Widget widget = e.widget;
				boolean isByIdEnabled = false;
				boolean isByRangeEnabled = false;
				boolean isByDateEnabled = false;

				// Only one option is allowable, meaning deselection automatically occurs
				if( widget.equals( rbtn_changesetsById ) )
				{
					isByIdEnabled = true;
				}
				else if( widget.equals( rbtn_changesetRange ) )
				{
					isByRangeEnabled = true;
				}
				else if( widget.equals( rbtn_changesetsByDate ) )
				{
					isByDateEnabled = true;
				}

				txt_changesetsById.setEnabled( isByIdEnabled );

				lab_from.setEnabled( isByRangeEnabled );
				txt_from.setEnabled( isByRangeEnabled );
				lab_to.setEnabled( isByRangeEnabled );
				txt_to.setEnabled( isByRangeEnabled );
				lab_to_info.setEnabled( isByRangeEnabled );

				lab_startDate.setEnabled( isByDateEnabled );
				datePic_start.setEnabled( isByDateEnabled );
				lab_endDate.setEnabled( isByDateEnabled );
				datePic_end.setEnabled( isByDateEnabled );
			}
		};
	}

	/**
	 * Each of these is set on one control; the second control of a kind gets a copy, as a
	 * GridData caches the size of the control it lays out.
	 */
	private void initCommonLayoutData()
	{
		indentControlLayoutData = new GridData();
		// The 24-pixel indent lines the range and date labels up with the ID text box, which uses
		// the same indent.
		indentControlLayoutData.horizontalIndent = 24;

		fillColumnLayoutData = new GridData();
		fillColumnLayoutData.horizontalAlignment = GridData.FILL;

		minWidthLayoutData = new GridData();
		// Width hint 112 gives the range number boxes a fixed preferred width.
		minWidthLayoutData.widthHint = 112;
	}

	private void createTeamProjectControls( Composite parent, int parentColCount )
	{
		// --- Layout data ---
		final int teamGroupColumnCount = 2;
		// Two columns put the label and combo side by side inside a nested composite that spans
		// the whole first row of the filter group.
		GridLayout teamGroupLayout = GridLayoutFactory.fillDefaults().numColumns( teamGroupColumnCount ).create();

		Composite teamGroup = new Composite( parent, SWT.NONE );
		teamGroup.setLayout( teamGroupLayout );
		// Spans parentColCount columns, which is 5 inside the filter group.
		GridDataFactory.generate( teamGroup, parentColCount, 1 );

		// --- Controls ---

		Label lab_TeamProjects = new Label( teamGroup, SWT.LEFT );
		lab_TeamProjects.setText( SELECT_TEAM_PROJECT_LABEL );

		// Read-only, so the user can only pick names loaded below, and getText returns one of them
		// or stays empty.
		combo_TeamProjects = new Combo( teamGroup, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.SIMPLE );

		try
		{
			// A communication failure here leaves the combo empty and only shows the message; the
			// rest of the page is still built.
			allTeamProjects = TfsCore.getTeamProjects( clientConfig, false, null );

			// Sort team projects by name
			Collections.sort( allTeamProjects, new Comparator<TfsTeamProject>()
			{
				@Override
				public int compare( TfsTeamProject o1, TfsTeamProject o2 )
				{
					String projectName1 = o1.getProjectName();
					String projectName2 = o2.getProjectName();

					// Ordering is case-sensitive, so "alpha" sorts after "Zeta".
					return projectName1.compareTo( projectName2 );
				}
			} );

			for( TfsTeamProject teamProject : allTeamProjects )
			{
				combo_TeamProjects.add( teamProject.getProjectName() );
			}

			// Select the first item by default
			if( combo_TeamProjects.getItemCount() > 0 )
			{
				// Preselects the alphabetically first name, so a query can run without the user
				// touching the combo.
				combo_TeamProjects.setText( combo_TeamProjects.getItem( 0 ) );
			}
		}
		catch( ScmCommunicationException e )
		{
			setErrorMessage( e.getMessage() );
		}
	}

	private void createAllChangesetsControls( Composite parent, int parentColumnCount )
	{
		rbtn_allChanges = new Button( parent, SWT.RADIO );
		rbtn_allChanges.setText( ALL_CHANGESETS_RADIO_BUTTON_TEXT );
		// All changesets is the starting filter. The other buttons start deselected with their
		// inputs disabled, which matches what the shared listener sets for this choice.
		rbtn_allChanges.setSelection( true );
		rbtn_allChanges.addSelectionListener( radioButtonSelectionAdapter );
		GridDataFactory.generate( rbtn_allChanges, parentColumnCount, 1 );
	}

	private void createSomeChangesetsControls( Composite parent, int parentColumnCount )
	{
		rbtn_changesetsById = new Button( parent, SWT.RADIO );
		rbtn_changesetsById.setText( SOME_CHANGESETS_RADIO_BUTTON_TEXT );
		rbtn_changesetsById.setSelection( false );
		rbtn_changesetsById.addSelectionListener( radioButtonSelectionAdapter );
		GridDataFactory.generate( rbtn_changesetsById, parentColumnCount, 1 );

		txt_changesetsById = new Text( parent, SWT.BORDER | SWT.SINGLE );
		txt_changesetsById.setToolTipText( SOME_CHANGESETS_TEXT_BOX_HINT );
		// Spans all five group columns on its own row, indented by 24 like the range and date
		// labels.
		txt_changesetsById.setLayoutData( GridDataFactory.fillDefaults().indent( 24, 0 ).span( parentColumnCount, 1 ).create() );
		txt_changesetsById.setEnabled( false );
	}

	private void createRangeByIdControls( Composite parent, int parentColumnCount )
	{
		rbtn_changesetRange = new Button( parent, SWT.RADIO );
		rbtn_changesetRange.setText( ID_RANGE_RADIO_BUTTON_TEXT );
		rbtn_changesetRange.setSelection( false );
		rbtn_changesetRange.addSelectionListener( radioButtonSelectionAdapter );
		GridDataFactory.generate( rbtn_changesetRange, parentColumnCount, 1 );

		// The range row fills the five columns exactly: From label, From box, To label, To box and
		// the info label.
		lab_from = new Label( parent, SWT.LEFT );
		lab_from.setText( ID_RANGE_FROM_LABEL );

		// First use of the shared indent GridData; the date label later gets a copy.
		lab_from.setLayoutData( indentControlLayoutData );
		lab_from.setEnabled( false );

		txt_from = new Text( parent, SWT.BORDER | SWT.SINGLE );
		txt_from.setLayoutData( minWidthLayoutData );
		txt_from.setEnabled( false );

		lab_to = new Label( parent, SWT.LEFT );
		lab_to.setText( ID_RANGE_TO_LABEL );
		lab_to.setEnabled( false );

		txt_to = new Text( parent, SWT.BORDER | SWT.SINGLE );
		txt_to.setLayoutData( GridDataFactory.createFrom( minWidthLayoutData ).create() );
		txt_to.setEnabled( false );

		lab_to_info = new Label( parent, SWT.LEFT );
		lab_to_info.setText( ID_RANGE_TO_INFO_LABEL );
		lab_to_info.setEnabled( false );
	}

	private void createRangeByDateControls( Composite parent, int parentColumnCount )
	{
		rbtn_changesetsByDate = new Button( parent, SWT.RADIO );
		rbtn_changesetsByDate.setText( DATE_RANGE_RADIO_BUTTON_TEXT );
		rbtn_changesetsByDate.setSelection( false );
		rbtn_changesetsByDate.addSelectionListener( radioButtonSelectionAdapter );
		GridDataFactory.generate( rbtn_changesetsByDate, parentColumnCount, 1 );

		// The date row uses four cells, leaving the fifth for the List Changesets button created
		// next.
		lab_startDate = new Label( parent, SWT.LEFT );
		lab_startDate.setText( DATE_RANGE_BETWEEN_LABEL );

		lab_startDate.setLayoutData( GridDataFactory.createFrom( indentControlLayoutData ).create() );
		lab_startDate.setEnabled( false );

		// Both pickers start on today, so the default date filter covers the current day.
		Calendar now = Calendar.getInstance();

		datePic_start = new DateTime( parent, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN );
		datePic_start.setLayoutData( fillColumnLayoutData );
		datePic_start.setDate( now.get( Calendar.YEAR ), now.get( Calendar.MONTH ), now.get( Calendar.DATE ) );
		datePic_start.setEnabled( false );

		lab_endDate = new Label( parent, SWT.LEFT );
		lab_endDate.setText( DATE_RANGE_AND_LABEL );
		lab_endDate.setEnabled( false );

		datePic_end = new DateTime( parent, SWT.BORDER | SWT.DATE | SWT.DROP_DOWN );
		datePic_end.setLayoutData( GridDataFactory.createFrom( fillColumnLayoutData ).create() );
		datePic_end.setDate( now.get( Calendar.YEAR ), now.get( Calendar.MONTH ), now.get( Calendar.DATE ) );
		datePic_end.setEnabled( false );
	}

	private void createDisplayButton( Composite parent )
	{
		// Grabbing excess space and aligning to END pushes the button to the right edge of the
		// last cell on the date row.
		GridData displayButtonLayoutData = new GridData();
		displayButtonLayoutData.widthHint = SWT.DEFAULT;
		displayButtonLayoutData.grabExcessHorizontalSpace = true;
		displayButtonLayoutData.horizontalAlignment = SWT.END;
		displayButtonLayoutData.verticalAlignment = SWT.CENTER;

		Button btn_display = new Button( parent, SWT.PUSH );
		btn_display.setText( DISPLAY_BUTTON_TEXT );
		btn_display.setLayoutData( displayButtonLayoutData );
		btn_display.addSelectionListener( new SelectionAdapter()
		{
			public void widgetSelected( SelectionEvent e )
			{
				// Clears any earlier error first, so only failures from this run stay visible.
				TfsChangesetsSelectionPage.this.setErrorMessage( null );
				displayTfsChangesets();
			}
		} );
	}

	// Top controls

	public void createTopControls( Composite parent, int columnsCount )
	{
		// The listener and the shared GridData must exist before the create methods below attach
		// them; SWT's addSelectionListener rejects a null listener.
		initRadioButtonSelectionListener();
		initCommonLayoutData();

		final int margin = 8;
		// Five columns match the widest row, the ID range row, and every full-width control spans
		// this count.
		final int displayGroupColumnCount = 5;
		GridLayout displayGroupLayout = GridLayoutFactory.fillDefaults().numColumns( displayGroupColumnCount ).create();
		SwtUtils.setMargins( displayGroupLayout, margin );

		Group displayGroup = new Group( parent, SWT.SHADOW_ETCHED_IN );
		displayGroup.setLayout( displayGroupLayout );
		displayGroup.setText( DISPLAY_CHANGESETS_GROUP_TEXT );

		GridDataFactory.generate( displayGroup, columnsCount, 1 );

		// The call order decides grid placement, since GridLayout fills cells in child order.
		createTeamProjectControls( displayGroup, displayGroupColumnCount );
		createAllChangesetsControls( displayGroup, displayGroupColumnCount );
		createSomeChangesetsControls( displayGroup, displayGroupColumnCount );
		createRangeByIdControls( displayGroup, displayGroupColumnCount );
		createRangeByDateControls( displayGroup, displayGroupColumnCount );
		createDisplayButton( displayGroup );
	}

	/* (non-Javadoc)
	 * @see com.welvitro.collaborator.ui.wizards.AtomicChangesSelectionPage#sortSelectedChangesets(java.util.List)
	 */
	@Override
	protected List<IScmChangelist> sortSelectedChangesets( List<IScmChangelist> changeList )
	{
		// Sorts the given list in place by ascending changeset ID and returns that same list. For
		// example, IDs 42, 7 and 19 come back as 7, 19, 42, and any pair involving a non-TFS
		// changelist compares as equal.
		Collections.sort( changeList, new Comparator<IScmChangelist>()
		{

			@Override
			public int compare( IScmChangelist item1, IScmChangelist item2 )
			{
				if( ( item1 instanceof TfsChangeset ) && ( item2 instanceof TfsChangeset ) )
				{
					int firstCommitId = ( ( TfsChangeset )item1 ).getIdEx();
					int secondCommitId = ( ( TfsChangeset )item2 ).getIdEx();

					// Compares without subtracting, so large IDs cannot overflow the result.
					return firstCommitId == secondCommitId ? 0 : ( firstCommitId > secondCommitId ? 1 : -1 );
				}
				else
					return 0;
			}
		} );

		return changeList;
	}

	private StructuredViewer createViewerControl( Composite parent, int columnsCount )
	{
		final StructuredViewer viewer = new AtomicChangesViewer( parent, SWT.BORDER );

		// The viewer fills the space below the filter group and grows in both directions.
		viewer.getControl().setLayoutData(
				GridDataFactory.fillDefaults().span( columnsCount, 1 ).grab( true, true ).create() );

		// ArrayContentProvider lets displayTfsChangesets pass its List straight to setInput, and
		// null empties the viewer.
		viewer.setContentProvider( new ArrayContentProvider() );
		// Applies the base page's default selection and reveals it.
		viewer.setSelection( getDefaultSelection(), true );

		return viewer;
	}
}
