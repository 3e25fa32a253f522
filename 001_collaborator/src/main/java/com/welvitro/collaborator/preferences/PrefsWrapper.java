package com.welvitro.collaborator.preferences;

/**
 * Typed reads of the collaborator preferences, so that PrefsHelper can work on the stored
 * preferences or on values that are not saved yet.
 */
public interface PrefsWrapper
{
	String getString( String key );

	/**
	 * @param defaultValue returned when the key is missing; may be null
	 */
	String getString( String key, String defaultValue );

	long getLong( String key );

	boolean getBoolean( String key );
}
