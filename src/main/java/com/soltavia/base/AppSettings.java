package com.soltavia.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.solmevia.config.AppConfig;
import com.solmevia.service.JobManager;
import com.soltavia.activity.IKanApplication;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * define the all config constants of the app, and all string constants
 */
public class AppSettings {

	
	public static boolean getConfigFlag(String key) {
		// Unset keys read as true, so every config flag starts enabled.
		return IKanApplication.appContext.getSharedPreferences(
			AppSettings.configPrefsName, Activity.MODE_PRIVATE)
			.getBoolean(key, true);
	}

	public static void setConfigFlag(String key, boolean set) {
		Editor editor = IKanApplication.appContext.getSharedPreferences(
				AppSettings.configPrefsName, Activity.MODE_PRIVATE).edit();
		editor.putBoolean(key, set);
		// commit() writes to disk synchronously before returning. Its boolean result is ignored
		// here and in the other setters.
		editor.commit();
	}

	public static void setServicePref(String key, String value) {
		// The file name is the current user id, so each user gets a separate set of service
		// values. After a switch of user, getServicePref reads a different file and returns "" for
		// keys never set for that user.
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(JobManager.getInstance().getUserId(),
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(key, value);

		editor.commit();
	}

	public static String getServicePref(String key) {
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(JobManager.getInstance().getUserId(),
				Activity.MODE_PRIVATE);
	
		return preferences.getString(key, "");
	}
	
	
	/** the key to save the last login date */
	private static final String lastLoginDateKey = "LAST_LOGIN_DATE_KEY";
	
	/** the shared preference about config */
	private static final String configPrefsName = "config";
	
	public static String getLastLoginDate(){
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(AppSettings.configPrefsName,
				Activity.MODE_PRIVATE);
		// Nothing in this class writes lastLoginDateKey. The value comes from elsewhere, or stays
		// at the epoch fallback below.
		String result = preferences.getString(lastLoginDateKey, "");
		/* no stored login date: fall back to the epoch */
		if (result.equals("")){
			result = SoltaviaUtils.formatDateTime(new Date(0));
		}
	
		return result;
	}
	
	/** a shared preference name the save the notification stamp */
	private static final String notifyStampPrefsName = "notify_stamp";
	
	/** a shared preference name for new user installing */
	public static String newUserPrefsName = "newUserV3";
	
	/** save new user key */
	public static String newUserKey = "newUserKey";
	
	/** key of the first login flag */
	public static String firstLoginKey = "FIRST_LOGIN_KEY";
	
	/** is show the home guide when the user first login*/
	public static String showHomeGuideKey = "SHOW_HOME_GUIDE_KEY";
	
	/**the Tag to save the last sync date time */
	public static final String lastSyncServerDateTag = "LAST_SYNC_SERVER_DATE_TAG";
	
    // the tag to save the last syn server app version
    public static final String lastSyncServerVersionTag = "LAST_SYNC_SERVER_VERSION_TAG";
 
    // the tag to save the last synced project version
    public static final String lastSyncServerProjectVersionTag = "LAST_SYNC_SERVER_PROJECT_VERSION_TAG";
    
    // the tag to save the last generation cycle check
    public static final String lastCheckGenCycleTag = "LAST_CHECK_GEN_CYCLE_TAG";
    
	/**user account key */
	public static final String lastAccountKey = "LAST_ACCOUNT_KEY";
	
	
	/**merge message key */
	public static final String messageMergePrefsName = "message_merge";
	
	public static Map<String,String> cache = new HashMap<String, String>();
	
	public static String getLastAccount() {
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(AppSettings.newUserPrefsName,
				Activity.MODE_PRIVATE);
		return preferences.getString(AppSettings.lastAccountKey, "");
	}

	/**
	 * set the last account name
	 */
	public static void setLastAccount(String account) {
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(AppSettings.newUserPrefsName,
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putString(AppSettings.lastAccountKey, account);
		editor.commit();
	}
	
	/**
	 * get the flag of showing the home guide
	 * @param context
	 * @return
	 */
	public static boolean getShowHomeGuide(Activity context) {
		return context.getSharedPreferences(AppSettings.newUserPrefsName,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.showHomeGuideKey, true);
	}
	
	/**
	 * set the flag of showing the home guide
	 * @param set
	 */
	public static void setShowHomeGuide(Activity context, boolean set) {
		SharedPreferences preferences = context.getSharedPreferences(AppSettings.newUserPrefsName,
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(AppSettings.showHomeGuideKey, set);
		editor.commit();
	}
	
	/**
	 * get the first login flag
	 * @param context
	 */
	public static boolean getFirstLogin(Activity context){
		// An unset first-login flag reads as false, unlike the home guide flag, which defaults to
		// true.
		return context.getSharedPreferences(AppSettings.newUserPrefsName,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.firstLoginKey, false);
	}
	
	/**
	 * save the first login flag
	 * @param set
	 */
	public static void setFirstLogin(boolean set) {
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(AppSettings.newUserPrefsName,
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean(AppSettings.firstLoginKey, set);
		editor.commit();
	}
	
	/**
	 *save the current version code
	 */
	public static String lastVersionCodeKey = "lastVersionCode";
	
	/**
	 * true for a new user, or, if enabled, when the version code changed since the last visit
	 */
	public static boolean shouldShowNewUserGuide(Activity context) {
		SharedPreferences preferences = context.getSharedPreferences(AppSettings.newUserPrefsName,
				Activity.MODE_PRIVATE);
		boolean isNewUser = preferences.getBoolean(AppSettings.newUserKey, true);
		int lastVersionCode = preferences.getInt(AppSettings.lastVersionCodeKey, 0);
		int versionCode = AppConfig.getVersionCode(context);

		// CheckVersionOnLaunch is false, so only the new-user flag decides here. The stored
		// version code matters only if that switch is turned on. A never-set version code reads as
		// 0, so any real version code would count as changed.
		return isNewUser
				|| (AppSettings.CheckVersionOnLaunch && lastVersionCode != versionCode);
	}

	/**
	 * new user visit flag and version code will be set to right.
	 * @param context
	 */
	public static void markVersionSeen(Activity context) {
		SharedPreferences preferences = context.getSharedPreferences(AppSettings.newUserPrefsName,
				Activity.MODE_PRIVATE);
		int versionCode = AppConfig.getVersionCode(context);
		Editor editor = preferences.edit();
		// The flag and the current version code are written in one commit. After this,
		// shouldShowNewUserGuide returns false until the version code changes and the version
		// check is enabled.
		editor.putBoolean(AppSettings.newUserKey, false);
		editor.putInt(AppSettings.lastVersionCodeKey, versionCode);
		editor.commit();
	}
	
	/** whether a changed version code also counts as a new user */
	private static boolean CheckVersionOnLaunch = false;
	
	//===========================================================================
	//    share state preference
	//===========================================================================
	/**qzone share tag*/ 
	public static final String qzoneShareStateTag = "SHARE_QQZONE_STATE_TAG";
	
	/**weixin share tag*/ 
	public static final String weixinShareStateTag = "SHARE_WEIXIN_STATE_TAG";
	
	/**sina weibo tag*/ 
	public static final String sinaShareStateTag = "SHARE_SINA_STATE_TAG";
	
	/**tencent weibo tag*/ 
	public static final String tencentShareStateTag = "SHARE_TENCENT_STATE_TAG";
	
	//===========================================================================
	//    notification setting preference
	//===========================================================================
	/**notification shared preference name*/
	public static final String notificationSettingPrefsName = "notification_setting";
	
    /**
     * Keys in this group are prefixed with the file name, e.g.
     * "notification_setting_time_start_hour".
     */
    public static final String notificationTimeStartHourKey = notificationSettingPrefsName + "_time_start_hour";
	
    public static final String notificationTimeStartMinuteKey = notificationSettingPrefsName + "_time_start_minute";
	
    public static final String notificationTimeEndHourKey = notificationSettingPrefsName + "_time_end_hour";
	
    public static final String notificationTimeEndMinuteKey = notificationSettingPrefsName + "_time_end_minute";
	
    /**key of xx attention me*/
    public static final String attentionMeKey = notificationSettingPrefsName + "_attention_me";
	
    /**key of new message like reply*/
    public static final String newMessageKey = notificationSettingPrefsName + "_new_message";
	
    /**key of comment reply*/
    public static final String commentReplyKey = notificationSettingPrefsName + "_comment_reply";

	/**
	 * This key is not built from notificationSettingPrefsName, so it keeps its value if that name
	 * changes. It is still stored in the notification_setting file and is cleared by
	 * resetNotificationSettings.
	 */
	public static final String voteUpKey = "NOTIFICATION_SETTING_VOTE_UP_TAG";
	
	/**key of  all-support notification*/
	public static final String programAllNotifyKey = notificationSettingPrefsName + "_program_all_notify";
	
	/**key of sound off begin time*/
	public static final String soundOffBeginKey = "NOTIFICATION_SOUND_OFF_BEGIN_KEY";
	
	/**key of sound off hours*/
	public static final String soundOffTimeKey = "NOTIFICATION_SOUND_OFF_TIME_KEY";
	
	/** key of the common sound path*/
	public static final String commonSoundPathKey = "NOTIFICATION_COMMON_SOUND_PATH_KEY";
	
	/** key of the job sound path*/
	public static final String jobSoundPathKey = "NOTIFICATION_JOB_SOUND_PATH_KEY";
	
	/** key of the tomato sound path*/
	public static final String tomatoSoundPathKey = "NOTIFICATION_TOMATO_SOUND_PATH_KEY";
	
	/** key of the common sound title*/
	public static final String commonSoundTitleKey = "NOTIFICATION_COMMON_SOUND_TITLE_KEY";

	/** key of the tomato sound title*/
	public static final String tomatoSoundTitleKey = "NOTIFICATION_TOMATO_SOUND_TITLE_KEY";
	
	/** key of the vibrate flag*/
	public static final String vibrateKey = "NOTIFICATION_VIBERATE_KEY";
	
	/** key of the job sound title*/
	public static final String jobSoundTitleKey = "NOTIFICATION_JOB_SOUND_TITLE_KEY";
	
	/** key of the operate sound flag*/
	public static final String operateSoundKey = "OPERATE_SOUND_KEY";
	
	public static final String firstPublishInfoTag="FIRST_PUBLISH_INFO_TAG1";
	/**
	 * set the time start
	 * @param time
	 */
	public static void setTimeStartHour(int time){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putInt(AppSettings.notificationTimeStartHourKey, time);
		editor.commit();
	}
	
	/**
	 * get the start hour
	 */
	public static int getTimeStartHour(){
		// Defaults to hour 8 when unset. With the end defaults, an unset window runs from 08:00 to
		// 23:00.
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getInt(AppSettings.notificationTimeStartHourKey, 8);
		
	}
	
	/**
	 * set the time start
	 * @param time
	 */
	public static void setTimeStartMinute(int time){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putInt(AppSettings.notificationTimeStartMinuteKey, time);
		editor.commit();
	}
	
	/**
	 * get the start minute
	 */
	public static int getTimeStartMinute(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getInt(AppSettings.notificationTimeStartMinuteKey, 0);
	}
	
	/**
	 * set the time end
	 * @param time
	 */
	public static void setTimeEndHour(int time){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putInt(AppSettings.notificationTimeEndHourKey, time);
		editor.commit();
	}
	
	/**
	 * get the end hour
	 */
	public static int getTimeEndHour(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getInt(AppSettings.notificationTimeEndHourKey, 23);
	}
	
	/**
	 * set the time end
	 * @param time
	 */
	public static void setTimeEndMinute(int time){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putInt(AppSettings.notificationTimeEndMinuteKey, time);
		editor.commit();
	}
	
	/**
	 * get the end minute
	 */
	public static int getTimeEndMinute(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getInt(AppSettings.notificationTimeEndMinuteKey, 0);
	}
	
	/**
	 * should support the notification which xx attention me
	 * @return
	 */
	public static boolean isAttentionMeNotify(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.attentionMeKey, true);
	}
	
	/**
	 * set should support the notification which xx attention me
	 */
	public static void setAttentionMeNotify(boolean notify){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putBoolean(AppSettings.attentionMeKey, notify);
		editor.commit();
	}
	
	/**
	 * should support the notification which xx new message like reply
	 * @return
	 */
	public static boolean isNewMessageNotify(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.newMessageKey, true);
	}
	
	/**
	 * set should support the notification which xx new message like reply
	 */
	public static void setNewMessageNotify(boolean notify){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putBoolean(AppSettings.newMessageKey, notify);
		editor.commit();
	}
	
	/**	should support the notification which xx comment reply */
	public static boolean isCommentReplyNotify(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.commentReplyKey, true);
	}
	
	/**	set should support the notification which xx comment reply */
	public static void setCommentReplyNotify(boolean notify){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putBoolean(AppSettings.commentReplyKey, notify);
		editor.commit();
	}

	/**	should support the notification which xx voteUp reply */
	public static boolean isVoteUpNotify(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.voteUpKey, true);
	}

	/**	set should support the notification which xx voteUp reply */
	public static void setVoteUpNotify(boolean notify){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putBoolean(AppSettings.voteUpKey, notify);
		editor.commit();
	}

	/**	should support the notification which xx Program All Notify reply */
	public static boolean isProgramAllNotify(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.programAllNotifyKey, true);
	}
	
	/**	set should support the program all notification */
	public static void setProgramAllNotify(boolean notify){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putBoolean(AppSettings.programAllNotifyKey, notify);
		editor.commit();
	}	
		
	/**
	 * get the flag of showing first publish info
	 */
	public static boolean isFirstPublishInfoShown(){
		// The tag is both the file name and the key. Changing the tag string points at an empty
		// file, so the flag reads false again and the info is shown once more.
		return IKanApplication.appContext.getSharedPreferences(AppSettings.firstPublishInfoTag,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.firstPublishInfoTag, false);
	}
	
	/**
	 * set the shown flag of showing first publish info
	 */
	public static void markFirstPublishInfoShown(){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.firstPublishInfoTag,
				Activity.MODE_PRIVATE).edit();
		editor.putBoolean(AppSettings.firstPublishInfoTag, true);
		
		editor.commit();
	}	

	/**
	 * merge time by format of hh:mm
	 */
	public static String formatTime(int hour,int minute){
		// Each part is padded to two digits when below 10, e.g. (8, 5) gives "08:05" and (14, 30)
		// gives "14:30". Larger numbers are appended as they are.
		StringBuilder result = new StringBuilder();
		if (hour < 10)
			result.append("0");
		result.append(hour).append(":");
		if (minute < 10)
			result.append("0");

		return result.append(minute).toString();
	}

	/**
	 * to flag string, if true, 1;false , 0
	 */
	public static String toFlagString(boolean flag){
		return flag ? "1" : "0";
	}
	
	/**
	 * is flag set, if 0, false;else true.
	 */
	public static boolean isFlagSet(String flag){
		// Apart from null, only the exact string "0" is false; "", "false" or "2" all count as
		// set. This is the inverse of toFlagString.
		return flag == null ? false : !flag.equals("0");
	}
	
	/**
	 * get the merged count
	 * @param date
	 */
	public static int getMessageMergeCount(String date){
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(
				AppSettings.messageMergePrefsName,
				Activity.MODE_PRIVATE);
		
		// The date string itself is the key, giving one count per date. Unknown dates read as 0.
		return preferences.getInt(date, 0);
	}
	
	/**
	 * remove the merge count from shared preference
	 * @param date
	 */
	public static void removeMessageMergeCount(String date){
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(
				AppSettings.messageMergePrefsName,
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.remove(date);
		editor.commit();
	}
	
	/**
	 * remove all merge counts from shared preference
	 */
	public static void clearMessageMerge(){
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(
				AppSettings.messageMergePrefsName,
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// Removes the counts for every date, unlike removeMessageMergeCount, which drops one.
		editor.clear();
		editor.commit();
	}
	
	/**
	 * set the merge count
	 * @param date
	 * @param count
	 */
	public static void setMessageMergeCount(String date, int count){
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(
				AppSettings.messageMergePrefsName,
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(date, count);
		editor.commit();
	}
	
	/**
	 * set the sound off
	 * @param time
	 */
	public static void setSoundOffHours(int time){
		// Every call restarts the period from now. Passing 0 turns sound-off off, since the getter
		// treats 0 hours as unset.
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putInt(AppSettings.soundOffTimeKey, time);
		editor.putLong(AppSettings.soundOffBeginKey, System.currentTimeMillis());
		editor.commit();
	}
	
	/**
	 * Returns the milliseconds left of the sound-off period set by setSoundOffHours. It returns 0
	 * when no period is set, when it has run out, or when the clock is before the begin stamp. For
	 * example, 2 hours begun 30 minutes ago returns 5,400,000.
	 */
	public static long getSoundOffRemainingMillis(){
		SharedPreferences sp = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,Activity.MODE_PRIVATE);
		int time = sp.getInt(AppSettings.soundOffTimeKey, 0);
		long begin = sp.getLong(AppSettings.soundOffBeginKey, 0);
		// If either key is missing or zero, there is no sound-off period.
		if (time == 0 || begin == 0)
			return 0;
		else{
			long begin_to_now = System.currentTimeMillis()-begin;
			// Converts hours to milliseconds, e.g. 2 hours gives 60 * 60 * 1000 * 2 = 7,200,000.
			long time_as_millis = 60 * 60 * 1000 * time;
			if (begin_to_now >= time_as_millis || begin_to_now <= 0){
				// expired or clock moved back: reset the sound off setting
				setSoundOffHours(0);
				// setSoundOffHours(0) also stamps the current time as begin. A stored hour count
				// of 0 still makes later calls return early at the check above.
				return 0;
			}else 
				return time_as_millis - begin_to_now;
			
		}
	}
	
	/**
	 * set the common sound settings. include title & path 
	 * @param title
	 * @param path
	 */
	public static void setCommonSound(String title, String path){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putString(AppSettings.commonSoundPathKey, path);
		editor.putString(AppSettings.commonSoundTitleKey, title);
		editor.commit();
	}
	
	/**
	 * set the job sound setings. include title & path
	 * @param title
	 * @param path
	 */
	public static void setJobSound(String title, String path){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putString(AppSettings.jobSoundPathKey, path);
		editor.putString(AppSettings.jobSoundTitleKey, title);
		editor.commit();
	}

	/**
	 * set the tomato sound setings. include title & path
	 * @param title
	 * @param path
	 */
	public static void setTomatoSound(String title, String path){
		Editor editor = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		editor.putString(AppSettings.tomatoSoundPathKey, path);
		editor.putString(AppSettings.tomatoSoundTitleKey, title);
		editor.commit();
	}
	
	/**
	 * get the common sound.  title & path 
	 * @return String[2], representing the title & path of common sound settings
	 */
	public static String[] getCommonSound(){
		SharedPreferences sp = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE);
		// Index 0 is the title and index 1 the path, the reverse of the order the setter writes
		// them. Each is "" when unset.
		return new String[]{sp.getString(AppSettings.commonSoundTitleKey, ""),sp.getString(AppSettings.commonSoundPathKey, "")};
	}
	
	/**
	 * get the job sound.  title & path 
	 * @return String[2], representing the title & path of job sound settings
	 */
	public static String[] getJobSound(){
		SharedPreferences sp = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE);
		return new String[]{sp.getString(AppSettings.jobSoundTitleKey, ""),sp.getString(AppSettings.jobSoundPathKey, "")};
	}

	/**
	 * get the tomato sound.  title & path
	 * @return String[2], representing the title & path of tomato sound settings
	 */
	public static String[] getTomatoSound(){
		SharedPreferences sp = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE);
		return new String[]{sp.getString(AppSettings.tomatoSoundTitleKey, ""),sp.getString(AppSettings.tomatoSoundPathKey, "")};
	}
	
	public static boolean isVibrateEnabled(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.vibrateKey, false);
	}
	
	public static void setVibrateEnabled(boolean flag){
		Editor e = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		e.putBoolean(AppSettings.vibrateKey, flag);
		e.commit();
		
	}
	
	public static boolean isOperateSoundEnabled(){
		return IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).getBoolean(AppSettings.operateSoundKey, true);
	}
	
	public static void setOperateSoundEnabled(boolean flag){
		Editor e = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE).edit();
		e.putBoolean(AppSettings.operateSoundKey, flag);
		e.commit();
		
	}
	
	/**
	 * save the notifying stamp
	 */
	public static void saveNotifyStamp() {
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(AppSettings.notifyStampPrefsName,
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		// The file name doubles as the only key. getNotifyStamp returns "" once clearNotifyStamp
		// has emptied the file.
		editor.putString(AppSettings.notifyStampPrefsName, SoltaviaUtils.getCurrentDateTimeString());
		editor.commit();
	}
	
	/**
	 * get the notifying stamp
	 * @return the saved stamp, or an empty string if none is saved
	 */
	public static String getNotifyStamp() {
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(AppSettings.notifyStampPrefsName,
				Activity.MODE_PRIVATE);
		String result = preferences.getString(AppSettings.notifyStampPrefsName,"");
		return result;
	}
	
	/**
	 * clear the notifying stamp
	 */
	public static void clearNotifyStamp(){
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(AppSettings.notifyStampPrefsName,
				Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * clear all of the notification settings except default value include program all support
	 */
	public static void resetNotificationSettings(){
		SharedPreferences preferences = IKanApplication.appContext.getSharedPreferences(AppSettings.notificationSettingPrefsName,
				Activity.MODE_PRIVATE);
	
		// This is read before the editor is committed, so the user's choice is kept. An unset
		// value is carried over as true, the getter's own default.
		Boolean programAllSettings = preferences.getBoolean(AppSettings.programAllNotifyKey,true);
		Editor editor = preferences.edit();
		// Editor.clear() is applied before any put in the same commit, whatever the call order. So
		// the program-all value written next survives. Every other key in this file is removed and
		// falls back to its getter default, including the sound-off timer, sound choices, vibrate
		// and the time window.
		editor.clear();
		editor.putBoolean(AppSettings.programAllNotifyKey,programAllSettings);
		editor.commit();
	}
	
}
