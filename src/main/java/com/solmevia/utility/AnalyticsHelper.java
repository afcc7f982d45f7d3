/*
 * Static pass-throughs to MobclickAgent for lifecycle reporting, event counts and timed events,
 * plus the event ID strings used with them. No state is kept here, and every method forwards its
 * context and arguments unchanged. onPause and onResume belong in the matching activity callbacks.
 */
package com.solmevia.utility;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 封装友盟统计SDK的功能
 */
public class AnalyticsHelper {
	
	/** 更新线上配置 */
	public static void updateOnlineConfig(Context context) {
		// Only the context is forwarded, and nothing comes back to the caller.
		MobclickAgent.updateOnlineConfig(context);
	}
	
	/**
     * 转发onPause到统计SDK
     */
	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
	
	/**
     * 转发onResume到统计SDK
     */
	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}
	
	/**
     * 统计某个事件的发生次数
     * @param context - 当前 宿主进程
     * @param eventId - String 控件的eventId
     */
	public static void onEvent(Context context, String eventId) {
		// Pass one of the EVENT_ constants below, so counts group under the same ID.
		MobclickAgent.onEvent(context, eventId);
	}
	
	/**
     * 统计时长事件的开始，与onEventEnd 成对调用
     * @param context - 当前 宿主进程
     * @param eventId - String 控件的eventId
     */
	public static void onEventBegin(Context context, String eventId) {
		// The timed event is keyed by eventId, so the closing onEventEnd must pass the same string
		// for the duration to pair up.
		MobclickAgent.onEventBegin(context, eventId);
	}
	
	/**
     * 统计时长事件的结束，与onEventBegin 成对调用
     */
	public static void onEventEnd(Context context, String eventId) {
		MobclickAgent.onEventEnd(context, eventId);
	}
	
	/** 创建事件[增加任务] */
	public static final String EVENT_CREATE_TASK = "CREATE_TASK";	
	/**事件[任务评级]**/
	public static final String EVENT_SET_TASK_LEVEL = "SET_TASK_LEVEL";	
	/**事件[任务重复]**/
	public static final String EVENT_SET_TASK_REPEAT = "SET_TASK_REPEAT";	
	/**事件[任务完成]**/
    public static final String EVENT_FINISH_TASK = "FINISH_TASK";
    /** 事件[分钟计划] **/
    public static final String EVENT_MINUTE_PLAN = "MINUTE_PLAN";
    /** 事件[增加任务点评]**/
    public static final String EVENT_ADD_TASK_COMMENT = "ADD_TASK_COMMENT";
    /** 事件[改变执行人] **/
    public static final String EVENT_CHANGE_TASK_OWNER = "CHANGE_TASK_OWNER";
    /** 事件[任务点赞] **/
    public static final String EVENT_TASK_APPRAISE = "TASK_APPRAISE";
}
