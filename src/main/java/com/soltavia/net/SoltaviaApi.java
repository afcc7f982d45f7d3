/*
 * Collects the app's server endpoints as path constants, with one static wrapper per call. Each
 * wrapper builds its named form parameters and hands them to NetUtils.post, along with the class
 * the reply should parse into. getBaseUrl picks the server on every call by reading a system
 * property, so a change to the property takes effect on the next request; getDownloadUrl applies
 * the same override to download links. Calls that act for a user send its id and token, and
 * updatePhoneCode reads these from the current session itself.
 */
package com.soltavia.net;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.BaseContent;
import com.soltavia.content.GoogleAccessTokenContent;
import com.soltavia.content.RegisterUserInfo;
import com.soltavia.content.RegisterUserPullContent;
import com.soltavia.content.SyncServerProjectContent;
import com.soltavia.content.SyncServerTaskContent;
import com.soltavia.content.TeamCountContent;
import com.soltavia.content.UserLoginContent;
import com.soltavia.content.UserProfile;
import com.soltavia.content.WeatherContent;
import com.soltavia.content.WeatherSimpleContent;

/**
 * 服务器接口。
 *
 * Every call is static and synchronous (run it off the UI thread) and returns null on failure. Each
 * is a form-encoded POST to the base address plus one of the paths below, and the answer is JSON
 * that passes SoltaviaUtils.checkResult ("result":"TRUE") when the call worked.
 *
 * The base address is http://api.example/ unless the Java system property "soltavia.server" gives
 * another one, e.g. System.setProperty("soltavia.server", "http://127.0.0.1:8080/") in a test, or
 * -Dsoltavia.server=... for a run, so that the app talks to a server on this machine.
 */
public class SoltaviaApi {

	/** System property that overrides the base address. */
	public static final String SERVER_PROPERTY = "soltavia.server";

	/**
	 * Used whenever the override property is unset or only whitespace.
	 */
	public static final String DEFAULT_BASE_URL = "http://api.example/";

	// 版本
	public static final String PATH_LATEST_VERSION = "app/latest_version";
	// 帐号
	public static final String PATH_LOGIN_STEP1 = "user/login_step1";
	/**
	 * Paths carry no leading slash because getBaseUrl always ends in one.
	 */
	public static final String PATH_LOGIN = "user/login";
	public static final String PATH_REGISTER = "user/register";
	public static final String PATH_EDIT_PASSWORD = "user/edit_password";
	public static final String PATH_PHONE_CODE = "user/phone_code";
	public static final String PATH_TEAM_COUNT = "team/count";
	// 第三方登录
	public static final String PATH_THIRD_LOGIN = "user/third_login";
	public static final String PATH_THIRD_BIND = "user/third_bind";
	/** The stand-in authorisation page the OAuth dialog opens (a GET page, not a JSON call). */
	public static final String PATH_OAUTH_AUTHORIZE = "oauth/authorize";
	/**
	 * Token-exchange endpoints, used after the authorisation page returns a code or token.
	 */
	public static final String PATH_WEIBO_ACCESS_TOKEN = "oauth/sina/access_token";
	public static final String PATH_QQ_OPENID = "oauth/qq/openid";
	public static final String PATH_GOOGLE_ACCESS_TOKEN = "oauth/google/access_token";
	// 天气
	public static final String PATH_WEATHER = "weather/detail";
	public static final String PATH_WEATHER_SIMPLE = "weather/simple";
	// 同步
	public static final String PATH_SYNC_TASKS_PULL = "sync/tasks/pull";
	public static final String PATH_SYNC_TASKS_PUSH = "sync/tasks/push";
	public static final String PATH_SYNC_PROJECTS_PULL = "sync/projects/pull";
	public static final String PATH_SYNC_PROJECTS_PUSH = "sync/projects/push";

	/**
	 * The server's base address, always ending with '/'.
	 */
	public static String getBaseUrl() {
		String base = System.getProperty(SERVER_PROPERTY);
		// Blankness is checked before trimming, so a property of only spaces falls back to the
		// default.
		if (base == null || base.trim().equals("")) {
			base = DEFAULT_BASE_URL;
		}
		base = base.trim();
		// Appending the slash lets an override without one still join cleanly with the paths, e.g.
		// "x" becomes "x/".
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		return base;
	}

	/**
	 * The address to download url from: with "soltavia.server" set, the same path on that server
	 * (http://download.example/app.apk becomes <base>app.apk); otherwise url itself.
	 */
	public static String getDownloadUrl(String url) {
		String base = System.getProperty(SERVER_PROPERTY);
		if (base == null || base.trim().equals("")) {
			return url;
		}
		// getPath keeps the leading slash, which substring(1) drops because the base already ends
		// in one. A link path /files/a.apk becomes base + "files/a.apk", and any query string is
		// discarded.
		return getBaseUrl() + Uri.parse(url).getPath().substring(1);
	}

	/**
	 * Delegates to NetUtils.parseJson, so null, empty or malformed text gives null here too.
	 */
	public static <T> T parseJson(String json, Class<T> cls) {
		return NetUtils.parseJson(json, cls);
	}

	/**
	 * 登录第一步: is the account (ID, phone or e-mail) registered, and under which nickname.
	 */
	public static RegisterUserPullContent loginStep1(String account) {
		return NetUtils.post(PATH_LOGIN_STEP1, NetUtils.buildParams("account", account),
				RegisterUserPullContent.class);
	}

	/**
	 * 登录: data is the signed-in user with its token.
	 */
	public static UserLoginContent login(String account, String password) {
		// Login and register send the same two fields, account and password; only the endpoint and
		// reply class differ.
		return NetUtils.post(PATH_LOGIN, NetUtils.buildParams("account", account, "password", password),
				UserLoginContent.class);
	}

	/**
	 * 注册: data is the new user, already signed in.
	 */
	public static RegisterUserInfo register(String account, String password) {
		return NetUtils.post(PATH_REGISTER, NetUtils.buildParams("account", account, "password", password),
				RegisterUserInfo.class);
	}

	/**
	 * 修改密码: data carries the new token.
	 */
	public static UserLoginContent editPassword(String id, String token, String oldPsw, String newPsw) {
		return NetUtils.post(PATH_EDIT_PASSWORD, NetUtils.buildParams("id", id, "token", token,
				"old_password", oldPsw, "new_password", newPsw), UserLoginContent.class);
	}

	public static TeamCountContent getTeamCount() {
		// Sends no parameters, since buildParams() with no arguments yields an empty map.
		return NetUtils.post(PATH_TEAM_COUNT, NetUtils.buildParams(), TeamCountContent.class);
	}

	/**
	 * 上报当前用户的手机识别码。Does nothing without a signed-in user.
	 */
	public static BaseContent updatePhoneCode() {
		UserProfile user = UserSessionStore.getCurrentUser();
		// Without a session user no request is made at all, so null here does not mean a network
		// failure.
		if (user == null) {
			return null;
		}
		String phoneCode = "";
		try {
			// If reading the device id throws, the call still goes ahead with an empty phone_code.
			phoneCode = SoltaviaUtils.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return NetUtils.post(PATH_PHONE_CODE, NetUtils.buildParams("id", user.getId(), "token", user.getToken(),
				"phone_code", phoneCode, "model", SoltaviaUtils.getDeviceModel()), BaseContent.class);
	}

	/**
	 * 第三方帐号登录: type is sina_weibo, qq, tencent_weibo, google or baidu; uid and token come from
	 * that provider.
	 */
	public static UserLoginContent getUserInfoByThirdAccount(String type, String uid, String token) {
		// The provider's token is sent as open_token, while token in other calls is this server's
		// session token.
		return NetUtils.post(PATH_THIRD_LOGIN, NetUtils.buildParams("type", type, "uid", uid, "open_token", token),
				UserLoginContent.class);
	}

	/**
	 * 绑定第三方帐号到已登录的用户: data holds the provider's nickname and uid.
	 */
	public static UserLoginContent updateOpenToken(String userId, String userToken, String type, String uid,
			String token) {
		// Mixes both kinds of token: id and token identify the signed-in user, and open_token
		// comes from the provider.
		return NetUtils.post(PATH_THIRD_BIND, NetUtils.buildParams("id", userId, "token", userToken, "type", type,
				"uid", uid, "open_token", token), UserLoginContent.class);
	}

	/**
	 * 新浪授权码换取令牌 (access_token and uid).
	 */
	public static GoogleAccessTokenContent getWeiboAccessToken(String code) {
		return NetUtils.post(PATH_WEIBO_ACCESS_TOKEN, NetUtils.buildParams("code", code),
				GoogleAccessTokenContent.class);
	}

	/**
	 * QQ令牌换取openid. Null when there is none.
	 */
	public static String getOpenId(String accessToken) {
		// The reply is read as a generic JSONObject rather than a content class, and only its
		// openid field is used.
		JSONObject json = NetUtils.post(PATH_QQ_OPENID, NetUtils.buildParams("access_token", accessToken),
				JSONObject.class);
		if (json == null) {
			return null;
		}
		String openId = json.getString("openid");
		// An empty openid is treated the same as a missing one.
		if (openId == null || openId.equals("")) {
			return null;
		}
		return openId;
	}

	/**
	 * Google授权码换取令牌 (access_token and id_token).
	 */
	public static GoogleAccessTokenContent getGoogleAccessToken(String code) {
		return NetUtils.post(PATH_GOOGLE_ACCESS_TOKEN, NetUtils.buildParams("code", code),
				GoogleAccessTokenContent.class);
	}

	public static WeatherContent getWeather(String cityCode) {
		// The detailed and simple weather calls take the same city_code and differ only in
		// endpoint and reply class.
		return NetUtils.post(PATH_WEATHER, NetUtils.buildParams("city_code", cityCode), WeatherContent.class);
	}

	public static WeatherSimpleContent getWeatherSimple(String cityCode) {
		return NetUtils.post(PATH_WEATHER_SIMPLE, NetUtils.buildParams("city_code", cityCode),
				WeatherSimpleContent.class);
	}

	/**
	 * 取得服务器上版本号大于version的任务。
	 */
	public static SyncServerTaskContent pullTasks(String id, String token, String version) {
		// version is the highest version already held locally, and the reply holds only newer
		// tasks, so sync can fetch changes incrementally.
		return NetUtils.post(PATH_SYNC_TASKS_PULL, NetUtils.buildParams("id", id, "token", token, "version", version),
				SyncServerTaskContent.class);
	}

	/**
	 * 上传任务: data is a JSON array of {"content":"<task JSON>","version":"<modify_version>"}.
	 */
	public static BaseContent pushTasks(String id, String token, String data) {
		// data is sent as one form field holding the whole JSON array as text.
		return NetUtils.post(PATH_SYNC_TASKS_PUSH, NetUtils.buildParams("id", id, "token", token, "data", data),
				BaseContent.class);
	}

	/**
	 * 取得服务器上版本号大于version的项目。
	 */
	public static SyncServerProjectContent pullProjects(String id, String token, String version) {
		return NetUtils.post(PATH_SYNC_PROJECTS_PULL, NetUtils.buildParams("id", id, "token", token, "version",
				version), SyncServerProjectContent.class);
	}

	/**
	 * 上传项目: data is a JSON array of {"content":"<project JSON>","version":"...","cat_id":"<id>"}.
	 */
	public static BaseContent pushProjects(String id, String token, String data) {
		// Same shape as pushTasks, except that each entry also names its cat_id.
		return NetUtils.post(PATH_SYNC_PROJECTS_PUSH, NetUtils.buildParams("id", id, "token", token, "data", data),
				BaseContent.class);
	}
}
