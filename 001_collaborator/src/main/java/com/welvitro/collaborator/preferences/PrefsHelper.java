/*
 * Reads typed values of this plug-in's preferences through a PrefsWrapper. The shared instance
 * from getPrefs answers each read through the Eclipse preferences service, so it sees instance
 * values over the defaults seeded by GlobalOptionsMapper. Listener registration goes to the
 * instance-scope node.
 */
package com.welvitro.collaborator.preferences;

import com.welvitro.beans.ConfigUtils;
import com.welvitro.collaborator.Collaborator;
import com.welvitro.util.Hashing;

import java.security.GeneralSecurityException;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;

public class PrefsHelper
{
	/**
	 * A listener added through addPreferenceChangeListener hears only changes made in this
	 * instance-scope node.
	 */
	public static IEclipsePreferences getEclipsePrefsNode()
	{
		return new InstanceScope().getNode(PreferenceConstants.QUALIFIER);
	}

	/**
	 * Missing keys read as "" for strings, 0 for longs and false for booleans.
	 */
	private static PrefsHelper defaultPrefsHelper = new PrefsHelper( new PrefsWrapper()
	{
		@Override
		public synchronized String getString( String key )
		{
			return getString( key, "" );
		}

		@Override
		public synchronized String getString( String key, String defaultValue )
		{
			return Platform.getPreferencesService().getString( PreferenceConstants.QUALIFIER, key, defaultValue, null );
		}

		@Override
		public synchronized long getLong( String key )
		{
			return Platform.getPreferencesService().getLong( PreferenceConstants.QUALIFIER, key, 0, null );
		}

		@Override
		public synchronized boolean getBoolean( String key )
		{
			return Platform.getPreferencesService().getBoolean( PreferenceConstants.QUALIFIER, key, false, null );
		}
	});

	private PrefsWrapper prefsWrapper;

	public PrefsHelper(PrefsWrapper prefsWrapper)
	{
		this.prefsWrapper = prefsWrapper;
	}

	public static PrefsHelper getPrefs()
	{
		return defaultPrefsHelper;
	}

	public static void addPreferenceChangeListener(IEclipsePreferences.IPreferenceChangeListener listener)
	{
		getEclipsePrefsNode().addPreferenceChangeListener(listener);
	}

	public static void removePreferenceChangeListener(IEclipsePreferences.IPreferenceChangeListener listener)
	{
		getEclipsePrefsNode().removePreferenceChangeListener(listener);
	}

	public String getUrl()
	{
		// A null value stays null after trimming.
		return StringUtils.trim(prefsWrapper.getString( PreferenceConstants.P_URL ));
	}

	public String getUser()
	{
		return prefsWrapper.getString( PreferenceConstants.P_USER );
	}
	
	public String getPassword()
	{
		// A null default lets an absent key be told apart from an empty one.
		String password = prefsWrapper.getString(PreferenceConstants.P_PASSWORD, null);
		String serverPassKey = prefsWrapper.getString(PreferenceConstants.P_SERVER_PASS_KEY, null);
		if (password != null)
		{
			return password;
		}
		else if (serverPassKey != null)
		{
			// Decodes the stored hex, passes it to getSecureHash with false, decodes that hex
			// result and builds a String in the platform charset; a GeneralSecurityException
			// yields null.
			byte[] keyBytes = Hashing.getBytesFromHex( serverPassKey );
			try
			{
				String passwordHex = Hashing.getSecureHash( keyBytes, false );
				byte[] passwordBytes = Hashing.getBytesFromHex( passwordHex );
				return new String( passwordBytes );
			}
			catch (GeneralSecurityException e)
			{
				Collaborator.log(e);
				return null;
			}
		}
		else
			return null;
	}

	public String getHttpProxy()
	{
		return prefsWrapper.getString( PreferenceConstants.P_HTTP_PROXY );
	}
	
	public String getHttpPort()
	{
		return prefsWrapper.getString( PreferenceConstants.P_HTTP_PORT );
	}

	public String getBrowser()
	{
		return prefsWrapper.getString( PreferenceConstants.P_BROWSER );
	}

	/**
	 * The wrapper returns a primitive, so this Boolean is never null.
	 */
	public Boolean getForceNewBrowser()
	{
		return prefsWrapper.getBoolean( PreferenceConstants.P_FORCE_NEW_BROWSER );
	}
	
	public long getActionRefresh()
	{
		return prefsWrapper.getLong( PreferenceConstants.P_ACTION_REFRESH );
	}

	public String getSwitchPerspective()
	{
		return prefsWrapper.getString( PreferenceConstants.P_SWITCH_PERSPECTIVE );
	}
	
	public String getClientGuid()
	{
		// Read from ConfigUtils, not from the preference node.
		return ConfigUtils.getClientGuid();
	}

	public boolean getWarnUnsupportedSCM()
	{
		return prefsWrapper.getBoolean(PreferenceConstants.P_WARN_UNSUPPORTED_SCM);
	}

	public boolean getAlphaReviewInEclipse()
	{
		return prefsWrapper.getBoolean(PreferenceConstants.P_ALPHA_REVIEW_IN_ECLIPSE);
	}
}
