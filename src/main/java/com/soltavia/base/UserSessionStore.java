/*
 * Keeps the signed-in user in a static field, mirrors it as JSON in the "current"
 * SharedPreferences file, and hands its id to JobManager. The same file holds a hashed lock
 * password and a QUIT flag. setCurrentUser keeps memory, preferences and JobManager in step.
 * saveUserToPrefs and loadUserFromPrefs do the raw JSON writes and reads. An empty string means
 * "no value" under both stored keys.
 */
package com.soltavia.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.solmevia.service.JobManager;
import com.solmevia.utility.HashUtils;
import com.soltavia.activity.IKanApplication;
import com.soltavia.content.UserProfile;
import com.soltavia.net.SoltaviaApi;

public class UserSessionStore
{
	public static final String KEY_PREFIX = "YOUR_SALT#";

	private static final String PREFS_NAME = "current";

	private static final String userInfoKey = "USER_INFO_KEY";

	private static final String lockPasswordKey = "NO_MONEY_KEY";

	private static UserProfile currentUser = null;

	/**
	 * A separate in-memory slot that nothing here persists or reads.
	 */
	private static UserProfile cachedUser = null;

	private static boolean firstCall = true;

	public static void setCurrentUser(UserProfile value)
	{

		// Because firstCall starts true, the first call always writes through, even null over
		// null. After that, passing the same reference again is ignored.
		if (value != currentUser || firstCall)
		{
			firstCall = false;
			// Null erases the stored record and blanks the JobManager user id; a user is written
			// out and its id handed over.
			if (value == null)
			{
				currentUser = value;
				clearUser();
			} else
			{
				currentUser = value;
				saveUser();
			}
		}
	}

	public static UserProfile getCurrentUser()
	{
		return currentUser;
	}

	public static void setCachedUser(UserProfile value)
	{
		cachedUser = value;
	}

	public static UserProfile getCachedUser()
	{
		return cachedUser;
	}

	public static void clearUser()
	{
		clearUserFromPrefs(IKanApplication.appContext);

		JobManager.getInstance().setUserId("");
	}

	/**
	 * Requires currentUser to be non-null, since its id is read.
	 */
	public static void saveUser()
	{
		saveUserToPrefs(currentUser, IKanApplication.appContext);

		JobManager.getInstance().setUserId(currentUser.getId());
	}

	/**
	 * Returns true only when a stored record exists, no user is in memory, and the record parses
	 * with a non-empty id. It returns false when a user is already loaded. With nothing stored, it
	 * resets to null, which also blanks JobManager.
	 */
	public static boolean restoreSession(Context appContext)
	{
		boolean restored = false;

		if (!hasStoredUser(appContext))
		{
			setCurrentUser(null);

			Log.d("SessionDebug", "LoginFormDataBase null");
		} else if (getCurrentUser() == null)
		{
			Log.i("TcpClient", "LoginFormDataBase setuser");
			setCurrentUser(loadUserFromPrefs(appContext));
			restored = getCurrentUser() != null;
		}

		return restored;
	}

	/**
	 * Assigns currentUser directly, skipping firstCall and the JobManager update. A null user
	 * writes "", which hasStoredUser reads as absent.
	 */
	public static void saveUserToPrefs(UserProfile user, Context context)
	{
		currentUser = user;

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		if (user == null)
		{
			editor.putString(userInfoKey, "");
		} else
		{
			editor.putString(userInfoKey, JSON.toJSONString(user, new SoltaviaUtils.NonEmptyPropertyFilter()));
		}
		// commit writes synchronously before returning.
		editor.commit();
	}

	public static UserProfile loadUserFromPrefs(Context context)
	{
		UserProfile user = null;

		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String jsonString = settings.getString(userInfoKey, "");

		if (jsonString.equals(""))
		{
			user = null;
		} else
		{
			user = SoltaviaApi.parseJson(jsonString, UserProfile.class);
			// Unparseable records or ones with an empty id load as null.
			if (user == null || user.getId().equals(""))
			{
				user = null;
			}
		}

		return user;

	}

	public static void clearUserFromPrefs(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(userInfoKey, "");

		editor.commit();
	}

	/**
	 * Checks only for a non-empty string, so a record that later fails to parse still counts as
	 * stored.
	 */
	public static boolean hasStoredUser(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		String jsonString = settings.getString(userInfoKey, "");

		return !jsonString.equals("");
	}

	public static void clearQuitFlag(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putBoolean("QUIT", false);

		editor.commit();
	}

	public static void persistCurrentUser(Context context)
	{
		UserProfile user = getCurrentUser();
		// Skips null or id-less users so the stored record is never blanked here.
		if (user != null && !user.getId().equals(""))
		{
			saveUserToPrefs(user, context);
		}
	}

	public static String getLockPasswordHash()
	{
		SharedPreferences settings = IKanApplication.appContext.getSharedPreferences(PREFS_NAME, 0);

		// Gives "" when no password has been saved or after clearLockPassword.
		return settings.getString(lockPasswordKey, "");
	}

	public static void saveLockPassword(String password)
	{
		SharedPreferences settings = IKanApplication.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		// The stored value is a hash of the prefix plus the password, so checking it means hashing
		// the same way.
		editor.putString(lockPasswordKey, HashUtils.hash(KEY_PREFIX + password));
		editor.commit();

	}

	public static void clearLockPassword()
	{
		SharedPreferences settings = IKanApplication.appContext.getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		// Writes "" rather than removing the key, matching the default getLockPasswordHash
		// returns.
		editor.putString(lockPasswordKey, "");
		editor.commit();
	}
}
