/*
 * Seeds this plug-in's preference node from the global client options and writes later preference
 * edits back to the config files. initializeDefaultPreferences fills the default-scope node
 * through initPrefsFromGlobalOptions, which reads the options given to setGlobalOptions or, if
 * none, the loaded config files. preferenceChange looks up the changed key in PREFS_TO_OPTIONS,
 * reads the key's current value across scopes and passes it to that key's IPrefMapper, which saves
 * it through ConfigUtils. The static globalOptions is read only when initPrefsFromGlobalOptions
 * runs, so setting it afterwards leaves values already written unchanged.
 */
package com.welvitro.collaborator.preferences;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.beans.GlobalOptions;
import com.welvitro.beans.IGlobalOptions;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.util.Hashing;
import com.welvitro.util.commons.ObjectUtils;

import java.io.File;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;

public class GlobalOptionsMapper extends AbstractPreferenceInitializer implements IEclipsePreferences.IPreferenceChangeListener
{
	/**
	 * Options handed in by the launching client; null until set.
	 */
	private static IGlobalOptions globalOptions;

	/**
	 * Affects only later calls of initPrefsFromGlobalOptions; a node that was already filled keeps
	 * its values.
	 */
	public static void setGlobalOptions(IGlobalOptions options)
	{
		globalOptions = options;
	}

	/**
	 * Fills the node from the options set through setGlobalOptions, or else from the loaded config
	 * files. On any failure it falls back to a fresh GlobalOptions and writes empty strings instead
	 * of removing keys.
	 */
	public static void initPrefsFromGlobalOptions(IEclipsePreferences prefs)
	{
		try
		{
			// Options passed in through setGlobalOptions win over the config files, and any
			// exception from loading or reading them sends control to the catch block.
			IGlobalOptions options = globalOptions != null ? globalOptions : ConfigUtils.loadConfigFiles().getA();
			// Each set call removes its key when the value is null or empty (or a Boolean is
			// null), so only filled options reach the node; a null password is hashed as an empty
			// string and stored under P_SERVER_PASS_KEY.
			URL url = options.getUrl();
			set( prefs, PreferenceConstants.P_URL, url != null ? url.toExternalForm() : null);
			set( prefs, PreferenceConstants.P_USER, options.getUser());
			set( prefs, PreferenceConstants.P_SERVER_PASS_KEY, Hashing.getSecureHash( StringUtils.defaultString( options.getPassword()).getBytes(), true ));
			set( prefs, PreferenceConstants.P_HTTP_PROXY, options.getServerProxyHost());
			set( prefs, PreferenceConstants.P_HTTP_PORT, options.getServerProxyPort());
			set( prefs, PreferenceConstants.P_BROWSER, options.getBrowser());
			set( prefs, PreferenceConstants.P_FORCE_NEW_BROWSER, options.isForceNewBrowser());
			
			set(prefs, PreferenceConstants.EXTERNAL_DIFF_SINGLE_FILE_COMMAND, ConfigUtils.getExternalDiffSingleFileCommand());
			set(prefs, PreferenceConstants.EXTERNAL_DIFF_SINGLE_FILE_ARGUMENTS, ConfigUtils.getExternalDiffSingleFileCommandArgs());
			set(prefs, PreferenceConstants.EXTERNAL_DIFF_MULTIPLE_FILES_COMMAND, ConfigUtils.getExternalDiffMultipleFilesCommand());
			set(prefs, PreferenceConstants.EXTERNAL_DIFF_MULTIPLE_FILES_ARGUMENTS, ConfigUtils.getExternalDiffMultipleFilesCommandArgs());
		}
		catch (Exception e)
		{
			Collaborator.log(e);

			// The fallback writes only the URL, user, pass key, proxy host and port, and leaves
			// the browser and external diff keys untouched.
			GlobalOptions options = new GlobalOptions();
			prefs.put(PreferenceConstants.P_URL, ObjectUtils.toString(options.getUrl(), ""));
			prefs.put(PreferenceConstants.P_USER, StringUtils.defaultString(options.getUser()));
			try
			{
				// This try block is nested so that a GeneralSecurityException from hashing still
				// leaves an empty pass key and lets the proxy keys below be written.
				prefs.put(PreferenceConstants.P_SERVER_PASS_KEY, StringUtils.defaultString(Hashing.getSecureHash(StringUtils.defaultString(options.getPassword()).getBytes(), true)));
			}
			catch (GeneralSecurityException e1)
			{
				Collaborator.log(e1);
				prefs.put(PreferenceConstants.P_SERVER_PASS_KEY, "");
			}
			prefs.put(PreferenceConstants.P_HTTP_PROXY, StringUtils.defaultString(options.getServerProxyHost()));
			prefs.put(PreferenceConstants.P_HTTP_PORT, StringUtils.defaultString(options.getServerProxyPort()));
		}
	}

	/**
	 * Empty and null values are treated alike: "" or null removes the key, while "a" is stored as
	 * "a".
	 */
	private static void set( IEclipsePreferences prefs, String key, String value )
	{
		if( !StringUtils.isEmpty( value ))
			prefs.put( key, value );
		else
			prefs.remove( key );
	}
	/**
	 * Boolean form of set, which stores the value with putBoolean or removes the key when it is
	 * null.
	 */
	private static void set( IEclipsePreferences prefs, String key, Boolean value )
	{
		if( value != null )
			prefs.putBoolean( key, value );
		else
			prefs.remove( key );
	}

	/**
	 * One callback per preference key, given the key's current value as read in preferenceChange.
	 */
	private static interface IPrefMapper
	{
		void save( String prefValue );
	}

	/**
	 * Keys are PreferenceConstants names, filled once by the static block; preferenceChange
	 * ignores any key missing here, such as P_ACTION_REFRESH.
	 */
	private static final Map<String,IPrefMapper> PREFS_TO_OPTIONS = new HashMap<String, IPrefMapper>();

	/**
	 * Saves under a config option name that can differ from the preference key, for example
	 * "proxy" becomes "server-proxy-host"; failures are logged, not rethrown.
	 */
	private static class GlobalOptionsPrefMapper implements IPrefMapper
	{
		private final String optionKey;

		public GlobalOptionsPrefMapper( String key )
		{
			optionKey = key;
		}

		public void save( String value )
		{
			try
			{
				ConfigUtils.saveConfig( optionKey, value );
			}
			catch (Exception e)
			{
				Collaborator.log( "Could not save global option '" + optionKey + "'", e );
			}
		}
	}

	static
	{
		PREFS_TO_OPTIONS.put( PreferenceConstants.P_URL, new GlobalOptionsPrefMapper( "url" ));
		PREFS_TO_OPTIONS.put( PreferenceConstants.P_USER, new GlobalOptionsPrefMapper( "user" ));
		// Ignores the incoming value and saves PrefsHelper's decoded password under "password", so
		// the config gets what getPassword derives from P_PASSWORD or the pass key.
		PREFS_TO_OPTIONS.put( PreferenceConstants.P_SERVER_PASS_KEY, new GlobalOptionsPrefMapper( "server-pass-key" )
			{
				@Override
				public void save( String value )
				{
					value = PrefsHelper.getPrefs().getPassword();
					try
					{
						ConfigUtils.saveConfig("password", value);
					}
					catch( Exception e )
					{
						Collaborator.log( "Could not save global option 'password'", e );
					}
				}
			});
		PREFS_TO_OPTIONS.put( PreferenceConstants.P_HTTP_PROXY, new GlobalOptionsPrefMapper( "server-proxy-host" ));
		PREFS_TO_OPTIONS.put( PreferenceConstants.P_HTTP_PORT, new GlobalOptionsPrefMapper( "server-proxy-port" ));
		PREFS_TO_OPTIONS.put( PreferenceConstants.P_BROWSER, new GlobalOptionsPrefMapper( "browser" ));
		PREFS_TO_OPTIONS.put( PreferenceConstants.P_FORCE_NEW_BROWSER, new GlobalOptionsPrefMapper( "force-new-browser" ));
		
		// These external diff mappers call ConfigUtils directly without a catch, and turn command
		// paths into File objects.
		PREFS_TO_OPTIONS.put(PreferenceConstants.EXTERNAL_DIFF_SINGLE_FILE_COMMAND, new IPrefMapper()
		{
			@Override
			public void save( String prefValue )
			{
				ConfigUtils.saveExternalDiffSingleFileCommand(new File(prefValue));
			}
		});
		PREFS_TO_OPTIONS.put(PreferenceConstants.EXTERNAL_DIFF_SINGLE_FILE_ARGUMENTS, new IPrefMapper()
		{
			@Override
			public void save( String prefValue )
			{
				ConfigUtils.saveExternalDiffSingleFileCommandArgs(prefValue);
			}
		});
		PREFS_TO_OPTIONS.put(PreferenceConstants.EXTERNAL_DIFF_MULTIPLE_FILES_COMMAND, new IPrefMapper()
		{
			@Override
			public void save( String prefValue )
			{
				ConfigUtils.saveExternalDiffMultipleFilesCommand(new File(prefValue));
			}
		});
		PREFS_TO_OPTIONS.put(PreferenceConstants.EXTERNAL_DIFF_MULTIPLE_FILES_ARGUMENTS, new IPrefMapper()
		{
			@Override
			public void save( String prefValue )
			{
				ConfigUtils.saveExternalDiffMultipleFilesCommandArgs(prefValue);
			}
		});
	}

	@Override
	public void initializeDefaultPreferences()
	{
		// Values written here are defaults only, and any value set in instance scope takes
		// precedence over them.
		IEclipsePreferences defaultPrefs = new DefaultScope().getNode(PreferenceConstants.QUALIFIER);
		initPrefsFromGlobalOptions(defaultPrefs);
		defaultPrefs.putInt(PreferenceConstants.P_ACTION_REFRESH,5);
		// prompt by default
		defaultPrefs.put(PreferenceConstants.P_SWITCH_PERSPECTIVE,"prompt");
		defaultPrefs.putBoolean(PreferenceConstants.P_WARN_UNSUPPORTED_SCM, true);
		defaultPrefs.putBoolean(PreferenceConstants.P_ALPHA_REVIEW_IN_ECLIPSE, false);
	}

	@Override
	public void preferenceChange( IEclipsePreferences.PreferenceChangeEvent event )
	{
		String prefKey = event.getKey();
		IPrefMapper prefMapper = PREFS_TO_OPTIONS.get( prefKey );
		if( prefMapper != null )
		{
			// The preferences service searches the scopes and yields "" when none holds the key,
			// so a removed key is saved as "".
			String value = Platform.getPreferencesService().getString( PreferenceConstants.QUALIFIER, prefKey, "", null );
			prefMapper.save( value );
		}
	}
}
