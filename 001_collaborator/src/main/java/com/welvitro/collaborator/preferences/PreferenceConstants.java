/*
 * Names the preference node (QUALIFIER) and the keys stored in it. GlobalOptionsMapper seeds these
 * keys as defaults and mirrors changes to config files, and PrefsHelper reads them.
 */
package com.welvitro.collaborator.preferences;

public interface PreferenceConstants
{
	public static final String QUALIFIER = "com.welvitro.collaborator";

	public static final String P_URL = "url";
	public static final String P_USER = "user";
	/**
	 * GlobalOptionsMapper never writes this key; PrefsHelper.getPassword uses it first when
	 * present.
	 */
	public static final String P_PASSWORD = "password";
	/**
	 * Holds the hex output of Hashing.getSecureHash for the password, which
	 * PrefsHelper.getPassword turns back into text.
	 */
	public static final String P_SERVER_PASS_KEY = "serverPassKey";
	public static final String P_HTTP_PROXY = "proxy";
	public static final String P_HTTP_PORT = "port";
	public static final String P_ACTION_REFRESH = "actionRefresh";
	public static final String P_BROWSER = "browser";
	public static final String P_FORCE_NEW_BROWSER = "forceNewBrowser";
	public static final String P_SWITCH_PERSPECTIVE = "switchPerspective";
	public static final String P_POPUP_WELCOME = "popupWelcome";
	public static final String P_HOST_GUID = "hostGUID";
	public static final String P_WARN_UNSUPPORTED_SCM = "warnUnsupportedSCM";
	public static final String P_ALPHA_REVIEW_IN_ECLIPSE = "alphaReviewInEclipse";
	
	/**
	 * The four external diff keys are saved through dedicated ConfigUtils methods, with the
	 * command keys passed as files.
	 */
	public static final String EXTERNAL_DIFF_SINGLE_FILE_COMMAND = "externalDiffSingleFileCommand";
	public static final String EXTERNAL_DIFF_SINGLE_FILE_ARGUMENTS = "externalDiffSingleFileArguments";
	public static final String EXTERNAL_DIFF_MULTIPLE_FILES_COMMAND = "externalDiffMultipleFilesCommand";
	public static final String EXTERNAL_DIFF_MULTIPLE_FILES_ARGUMENTS = "externalDiffMultipleFilesArguments";

	public static final String P_DIALOG_SETTINGS = "dialogSettings"; //$NON-NLS-1$
}
