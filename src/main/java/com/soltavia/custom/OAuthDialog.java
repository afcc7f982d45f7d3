/*
 * A full-screen dialog that runs a third-party authorization page in a WebView and watches every
 * URL the page moves to for a callback prefix. The authType given to the constructor picks the
 * start URL and prefixes in setupDialog, and later picks which AsyncTask runs. The types 1, 2, 3,
 * 5 and 7 bind the account to the stored current user, while 21 to 26 log in and replace the
 * current user. Each task shows a progress dialog and calls SoltaviaApi in the background. It then
 * updates UserSessionStore, tells the OnAuthListener on success and dismisses the dialog, which
 * clears the WebView cache and cookies. The public loginXxxWithToken methods skip the WebView and
 * start a task with credentials the caller already holds.
 */
package com.soltavia.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.soltavia.oauth.BaiduOAuthConfig;
import com.soltavia.oauth.GoogleOAuthConfig;
import com.soltavia.oauth.QqOAuthConfig;
import com.soltavia.oauth.SinaOAuthConfig;
import com.soltavia.oauth.TencentOAuthConfig;
import com.soltavia.base.AppSettings;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.GoogleAccessTokenContent;
import com.soltavia.content.GoogleAccountInfo;
import com.soltavia.content.ThirdAccountBindContent;
import com.soltavia.content.UserLoginContent;
import com.soltavia.content.UserProfile;
import com.soltavia.lite.R;
import com.soltavia.net.SoltaviaApi;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each instance handles one authorization flow: redirectHandled lets only the first matching
 * callback URL start a network task.
 */
public class OAuthDialog extends Dialog {

	/**
	 * onAuthSuccess receives the dialog's own authType, so the caller can tell a bind result (1,
	 * 2, 3, 5, 7) from a login result (21 to 26).
	 */
	public interface OnAuthListener {
		public void onAuthSuccess(int authType);
	}

	/** 父 Activity **/
	private Activity activity = null;
	/** 窗口对象 **/
	private Window window = null;
	/** 认证类型 **/
	int authType;

	/** WebView视图 **/
	WebView webView = null;
	/** 执行重定向 **/
	private boolean redirectHandled = false;

	/** 认证成功的回调URL **/
	String successPrefix = "";
	/** 验证错误的回调URL **/
	String errorPrefix = "";

	/** 进度等待的View **/
	private LoadingView loadingView = null;

	/** 用户信息 **/
	UserProfile userProfile = null;
	/**
	 * May be null; every task checks it before calling back.
	 */
	private OnAuthListener listener = null;

	public OnAuthListener getListener() {
		return listener;
	}

	public void setListener(OnAuthListener listener) {
		this.listener = listener;
	}

	/**
	 * authType must be assigned before setupDialog because setupDialog reads it to choose the URL
	 * and prefixes, so the page starts loading while the dialog is being constructed.
	 */
	public OAuthDialog(Activity activity, int source, OnAuthListener authListener) {
		super(activity, R.style.dialog);
		listener = authListener;
		this.authType = source;
		setupDialog(activity);
	}

	/**
	 * The order matters here: the layout must be inflated before the window is read and bindViews
	 * looks up views, and webView and loadingView are needed by the client below. An authType
	 * outside the listed values leaves url empty.
	 */
	@SuppressLint("JavascriptInterface")
	private void setupDialog(Activity activity) {
		String url = "";
		this.activity = activity;
		this.setContentView(R.layout.dialog_weibo_authorize);
		this.window = getWindow();
		this.setWindowSize();
		this.bindViews();
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		// Captured once here; the bind tasks later send this profile's id and token with the new
		// third-party credentials.
		userProfile = UserSessionStore.getCurrentUser();
		// 根据认证类型设置回调前缀与授权地址
		if (authType == 1) {// 腾讯绑定认证
			successPrefix = "http://www.portal.example/#access_token=";
			errorPrefix = "http://www.portal.example/#error=";
			url = TencentOAuthConfig.getAuthUrl();
		} else if (authType == 2) {// 新浪绑定认证
			successPrefix = "http://api.portal.example/?code=";
			errorPrefix = "http://api.portal.example/#error=";
			url = SinaOAuthConfig.getAuthUrl();
		} else if (authType == 3) {// QQ绑定认证
			successPrefix = "http://api.portal.example/?#access_token=";
			errorPrefix = "http://api.portal.example/?#error=";
			url = QqOAuthConfig.getAuthUrl();
		} else if(authType == 7){//Baidu绑定认证
			successPrefix="http://www.portal.example/#expires_in=";
			errorPrefix="http://www.portal.example/?error=";
			url=BaiduOAuthConfig.getAuthUrl();
		}else if (authType == 5) {// Google绑定认证
			successPrefix = "https://www.vendor.example/oauth2callback?code=";
			errorPrefix = "https://www.vendor.example/oauth2callback?error=";
			url = GoogleOAuthConfig.getAuthUrl();
		} else if (authType == 21) {// 腾讯登陆认证
			// Each login type reuses the start URL config of its bind counterpart: 21 with 1, 22
			// with 2, 24 with 3, 23 with 5 and 26 with 7.
			successPrefix = "http://www.portal.example/#access_token=";
			errorPrefix = "http://www.portal.example/#error=";
			url = TencentOAuthConfig.getAuthUrl();
		} else if (authType == 22) {// 新浪登陆认证
			successPrefix = "http://api.portal.example/?code=";
			errorPrefix = "http://api.portal.example/#error";
			url = SinaOAuthConfig.getAuthUrl();
		} else if (authType == 24) {// QQ登陆认证
			successPrefix = "http://api.portal.example/?#access_token=";
			errorPrefix = "http://api.portal.example/?#error=";
			url = QqOAuthConfig.getAuthUrl();
		} else if (authType == 23) {// Google登陆认证
			successPrefix = "https://www.vendor.example/oauth2callback?code=";
			errorPrefix = "https://www.vendor.example/oauth2callback?error=";
			url = GoogleOAuthConfig.getAuthUrl();
		} else if(authType == 26){//Baidu 登陆认证
			successPrefix="http://www.portal.example/#expires_in=";
			errorPrefix="http://www.portal.example/?error=";
			url=BaiduOAuthConfig.getAuthUrl();
		}

		// The redirected flag lives only in this client. Once a callback URL has been taken,
		// onPageFinished keeps the loading view visible, so the callback page is never shown while
		// the task runs.
		WebViewClient wvc = new WebViewClient() {
			/** 是否已重定向?用作判断是否加载最后一遍 **/
			private boolean redirected = false;

			@Override
			public void onPageFinished(WebView view, String url) {
				if (redirected) {
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// 证书校验失败时拒绝加载
				handler.cancel();
			}

			// Always returns true, so the WebView never navigates on its own. Ordinary URLs are
			// loaded explicitly, and a callback URL is never loaded at all.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!handleRedirect(url))
					view.loadUrl(url);
				else {
					redirected = true;
				}
				return true;
			}

			// Catches callback URLs that reach the page without passing through
			// shouldOverrideUrlLoading. The redirected check stops repeat calls here, and
			// handleRedirect also guards itself with redirectHandled.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!redirected && handleRedirect(url)) {
					redirected = true;
				}
				loadingView.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		};
		webView.getSettings().setSaveFormData(true);
		webView.setWebViewClient(wvc);
		webView.requestFocus();
		// Page scripts can reach AuthJsBridge under the name "Methods".
		webView.addJavascriptInterface(new AuthJsBridge(activity, authType), "Methods");
		// Loaded last, so the first page is already seen by the client set above.
		webView.loadUrl(url);
	}

	/**
	 * extractCode finds a six-digit code after a fixed marker in page HTML and cuts the marker off
	 * by its character count. For types 1 and 21 the marker "授权码：" is 4 characters, so
	 * "授权码：123456" gives "123456". For 2 and 22 the marker "fb"> is 5 characters, so "fb">654321
	 * gives "654321". When nothing matches it returns "".
	 */
	class AuthJsBridge {

		private Context context = null;
		private int authType;

		public AuthJsBridge(Context context, int authType) {
			this.context = context;
			this.authType = authType;
		}

		public String extractCode(String html) {
			String pattern = null;
			int start_idx = -1;
			if (authType == 1 || authType == 21) {
				pattern = "授权码：[0-9]{6}";
				start_idx = 4;
			} else if (authType == 22 || authType == 2) {
				pattern = "\"fb\">[0-9]{6}";
				start_idx = 5;
			}

			Pattern p = Pattern.compile(pattern);
			Matcher m = p.matcher(html);
			if (m.find()) {
				return m.group(0).substring(start_idx);
			} else {
				return "";
			}
		}

	}

	/**
	 * Needs this.activity set first, because it sizes the root layout with the same SoltaviaUtils
	 * values that setWindowSize uses. It clears cookies so the provider page starts with no
	 * earlier session.
	 */
	private void bindViews() {
		RelativeLayout view = (RelativeLayout) window.findViewById(R.id.weibo_authorize_web_root);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = SoltaviaUtils.getScreenHeightMinus(activity, 0);
		layoutParams.width = SoltaviaUtils.getScreenWidthMinus(activity, 0);
		view.setLayoutParams(layoutParams);
		webView = (WebView) window.findViewById(R.id.weibo_wv);
		loadingView = (LoadingView) window.findViewById(R.id.wait_loading);
		SoltaviaUtils.configureWebView(webView);
		clearCookies(activity);

	}

	/**
	 * 设置窗口大小
	 */
	public void setWindowSize() {
		// Relies on window being assigned in setupDialog; centers the dialog and sizes it to those
		// screen values.
		android.view.WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		params.width = SoltaviaUtils.getScreenWidthMinus(activity, 0);
		params.height = SoltaviaUtils.getScreenHeightMinus(activity, 0);
		window.setAttributes(params);
	}

	/**
	 * Returns true for both success and error URLs, which tells the client the URL has been
	 * consumed and must not be loaded. After the first success, later matching URLs still return
	 * true but start nothing. The code is the URL text after successPrefix and is parsed by type.
	 * For 7 and 26 the text is split on & and the second piece is stripped of "access_token=", so
	 * "3600&access_token=abc" gives "abc". For 3 and 24 the first piece is kept, so
	 * "tok&expires_in=1" gives "tok". The other types remove "&state=", so "xyz&state=" gives
	 * "xyz", and store the result in AppSettings.cache under "code" after clearing the cache.
	 */
	private boolean handleRedirect(String url) {
		String code = "";
		if (isOnline()) {
			if (url.startsWith(successPrefix)) {
				// code值保存为global变量
				if (!redirectHandled) {
					// Set before any task starts, because onPageStarted and
					// shouldOverrideUrlLoading can both see the same callback URL.
					redirectHandled = true;
					code = url.substring(successPrefix.length());
					if (authType == 7||authType == 26) {//百度API返回的终端数据
						String []out_token = code.split("&");
						if(out_token!=null){
							code=out_token[1];
						}
						code=code.replace("access_token=", "");
					}else if((authType == 3||authType == 24)){
						String []out_token = code.split("&");
						if(out_token!=null){
							code=out_token[0];
						}
					} else {
						code = code.replace("&state=", "");
						AppSettings.cache.clear();
						AppSettings.cache.put("code", code);
					}
					// 根据类型执行认证
					if (authType == 24 || authType == 3) {
						new QqLoginTask(code).execute();
					} else if (authType == 22 || authType == 2) {
						new SinaLoginTask(code).execute();
					} else if (authType == 21 || authType == 1) {
						// The Tencent task is started only if TencentOAuthConfig accepts the code,
						// and it gets no code argument: it reads oauth_token and
						// oauth_token_secret from AppSettings.cache instead.
						if (TencentOAuthConfig.isValidCode(code)) {
							new TencentLoginTask(null,null).execute();
						}
					} else if (authType == 23 || authType == 5) {
						new GoogleLoginTask(code).execute();
					}else if (authType == 7 || authType == 26) {
						new BaiduLoginTask(code).execute();
					} 
				}
				return true;
			} else if (url.startsWith(errorPrefix)) {
				// An error callback just closes the dialog, so no listener call happens and the
				// dismiss also clears cookies.
				dismiss();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true in every case, so the prefix checks in handleRedirect always run.
	 */
	private boolean isOnline() {
		return true;
	}

	public boolean shouldHandle(String prifix, String key, String contain_string) {
		return false;
	}

	/**
	 * CookieSyncManager.createInstance is called before CookieManager is used, as older Android
	 * releases require. It is static so it can run without a dialog.
	 */
	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	/**
	 * Every task ends here, as does the error callback. Clearing the cache and cookies after
	 * super.dismiss means the next dialog starts with no session from this one.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		webView.clearCache(true);
		
		CookieSyncManager.createInstance(activity);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	
	/**
	 * 保存绑定结果
	 * @param profile
	 * @param type
	 */
	private void saveProfile(UserProfile profile, int type) {
		// Used only by bind flows. It copies this provider's nickname and uid from the server's
		// profile onto the stored current user, sets that provider's valid flag to "1" and
		// persists. A type outside 1, 2, 3, 5 and 7 changes nothing.
		if (type == 2) {
			UserSessionStore.getCurrentUser().setSina_nickname(profile.getSina_nickname());
			UserSessionStore.getCurrentUser().setSina_uid(profile.getSina_uid());
			UserSessionStore.getCurrentUser().setSina_weibo_valid("1");
			UserSessionStore.persistCurrentUser(activity);
		} else if (type == 1) {
			UserSessionStore.getCurrentUser().setTencent_nickname(profile.getTencent_nickname());
			UserSessionStore.getCurrentUser().setTencent_uid(profile.getTencent_uid());
			UserSessionStore.getCurrentUser().setTencent_weibo_valid("1");
			UserSessionStore.persistCurrentUser(activity);
		} else if(type==3){
			UserSessionStore.getCurrentUser().setQq_nickname(profile.getQq_nickname());
			UserSessionStore.getCurrentUser().setQq_uid(profile.getQq_uid());
			UserSessionStore.getCurrentUser().setQq_valid("1");
			UserSessionStore.persistCurrentUser(activity);
		}else if(type==7){
			UserSessionStore.getCurrentUser().setBaidu_nickname(profile.getBaidu_nickname());
			UserSessionStore.getCurrentUser().setBaidu_uid(profile.getBaidu_uid());
			UserSessionStore.getCurrentUser().setBaidu_valid("1");
			UserSessionStore.persistCurrentUser(activity);
		}else if (type == 5) {
			UserSessionStore.getCurrentUser().setGoogle_nickname(profile.getGoogle_nickname());
			UserSessionStore.getCurrentUser().setGoogle_uid(profile.getGoogle_uid());
			UserSessionStore.getCurrentUser().setGoogle_valid("1");
			UserSessionStore.persistCurrentUser(activity);
		}
	}

	/**
	 * 新浪登陆
	 */
	public class SinaLoginTask extends AsyncTask<String, Void, Void> {

		ProgressDialog progressDialog = null;
		GoogleAccessTokenContent tokenContent = null;
		GoogleAccountInfo accountInfo = null;
		ThirdAccountBindContent bindContent = null;
		UserLoginContent loginContent = null;
		/** 授权码 **/
		String code = null;
		/** 用户Id **/
		String uid = null;
		/** 令牌 **/
		String accessToken = null;

		/**
		 * The WebView path: only the authorization code is known, so doInBackground must exchange
		 * it first.
		 */
		SinaLoginTask(String code) {
			this.code = code;
		}

		/**
		 * The loginSinaWithToken path: token and uid are already known, so the exchange is
		 * skipped.
		 */
		SinaLoginTask(String token, String uid) {
			this.accessToken = token;
			this.uid = uid;
		}

		@Override
		protected Void doInBackground(String... params) {
			// 新浪登陆授权信息
			if (accessToken == null) {
				// The code is exchanged only when no token was given. If the exchange returns null
				// or lacks a uid, no request is sent and loginContent stays null for checkResult.
				tokenContent = SoltaviaApi.getWeiboAccessToken(code);
				if (tokenContent != null) {
					accessToken = tokenContent.getAccess_token();
					uid = tokenContent.getUid();
				}
			}

			if (accessToken != null && uid != null) {
				// 调用新浪授权登陆请求
				if (authType == 22) {
					// 22 logs in by the third-party account, and 2 attaches it to the current user
					// by that user's id and token. Any other authType sends nothing.
					loginContent = SoltaviaApi.getUserInfoByThirdAccount("sina_weibo", uid,
							accessToken);
				} else if (authType == 2) {
					loginContent = SoltaviaApi.updateOpenToken(userProfile.getId(), userProfile.getToken(),
							"sina_weibo", uid, accessToken);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The progress dialog exists only if onPreExecute ran, which it does for execute() on
			// the main thread.
			if (activity != null && progressDialog != null) {
				progressDialog.cancel();
			}

			boolean r = SoltaviaUtils.checkResult(loginContent, activity, true);
			if (r) {
				// A bind merges the provider fields into the current user, while a login replaces
				// the current user with the returned data.
				if (authType == 2) {
					saveProfile(loginContent.getData(), authType);
				} else {
					UserSessionStore.setCurrentUser(loginContent.getData());
				}

				if (listener != null) {
					listener.onAuthSuccess(authType);
				}
			} else {
				SoltaviaUtils.showToast("验证失败，请稍后重试", 10);
			}

			// The dialog closes on both success and failure, so one task ends the whole flow.
			OAuthDialog.this.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Not cancelable, so the user cannot leave while the request runs; the task's result
			// always arrives with this dialog still shown.
			progressDialog = DialogFactory.createProgressDialog(activity, "");
			progressDialog.setMessage("请稍候...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * QQ登陆
	 */
	public class QqLoginTask extends AsyncTask<String, Void, Void> {

		ProgressDialog progressDialog = null;
		UserLoginContent loginContent = null;
		ThirdAccountBindContent bindContent = null;
		/** 令牌**/
		String accessToken = null;
		/** 用户Id **/
		String openId = null;

		/**
		 * The WebView path passes the access token parsed from the callback URL, and the openId is
		 * looked up in doInBackground.
		 */
		QqLoginTask(String token) {
			this.accessToken = token;
		}

		QqLoginTask(String token, String openId) {
			this.accessToken = token;
			this.openId = openId;
		}

		@Override
		protected Void doInBackground(String... params) {

			// openId is fetched from the access token only when the caller did not supply one; a
			// null result skips the request.
			if (openId == null) {
				openId = SoltaviaApi.getOpenId(accessToken);
			}

			if (openId != null) {
				if (authType == 24) {
					loginContent = SoltaviaApi.getUserInfoByThirdAccount("qq", openId, accessToken);
				}else if (authType == 3) {
					loginContent = SoltaviaApi.updateOpenToken(userProfile.getId(), userProfile.getToken(), "qq",
							openId, accessToken);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activity != null && progressDialog != null) {
				progressDialog.cancel();
			}
			boolean r = SoltaviaUtils.checkResult(loginContent, activity, true);

			if (r) {
				if (authType == 3) {
					saveProfile(loginContent.getData(), authType);
				} else {
					UserSessionStore.setCurrentUser(loginContent.getData());
				}

				if (listener != null) {
					listener.onAuthSuccess(authType);
				}
			} else {
				SoltaviaUtils.showToast("网络错误，请稍候再试", 10);
			}

			OAuthDialog.this.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogFactory.createProgressDialog(activity, "");
			progressDialog.setMessage("请稍候...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * 腾讯登陆
	 */
	private class TencentLoginTask extends AsyncTask<String, Void, Void> {

		UserLoginContent loginContent = null;
		ProgressDialog progressDialog = null;
		String oauthTokenSecret = null;
		String oauthToken = null;

		/**
		 * The argument order is secret, then token. loginTencentWithToken passes its accessToken
		 * as oauthTokenSecret and its openId as oauthToken.
		 */
		TencentLoginTask(String oauthTokenSecret, String oauthToken) {
			this.oauthTokenSecret = oauthTokenSecret;
			this.oauthToken = oauthToken;
		}

		@Override
		protected Void doInBackground(String... params) {
			// A null secret marks the WebView path, where both values come from AppSettings.cache.
			if (oauthTokenSecret == null) {
				oauthTokenSecret = AppSettings.cache.get("oauth_token_secret");
				oauthToken = AppSettings.cache.get("oauth_token");
			}

			// Both calls send oauthToken as the account id and oauthTokenSecret as the token. An
			// authType other than 1 or 21 sends nothing.
			if (authType == 1) {
				loginContent = SoltaviaApi.updateOpenToken(userProfile.getId(), userProfile.getToken(), "tencent_weibo",
						oauthToken, oauthTokenSecret);
			} else if (authType == 21) {
				loginContent = SoltaviaApi.getUserInfoByThirdAccount("tencent_weibo", oauthToken,
						oauthTokenSecret);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.cancel();
			}

			boolean r = SoltaviaUtils.checkResult(loginContent, activity, true);
			if (r) {
				if (authType == 1 || authType == 2) {
					saveProfile(loginContent.getData(), authType);
				} else {
					UserSessionStore.setCurrentUser(loginContent.getData());
				}

				if (listener != null) {
					listener.onAuthSuccess(authType);
				}
			} else {
				SoltaviaUtils.showToast("网络错误，请稍候再试", 10);
			}
			OAuthDialog.this.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogFactory.createProgressDialog(activity, "");
			progressDialog.setMessage("请稍候...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * Google 登陆
	 *
	 */
	public class GoogleLoginTask extends AsyncTask<String, Void, Void> {

		ProgressDialog progressDialog = null;
		GoogleAccessTokenContent tokenContent = null;
		GoogleAccountInfo accountInfo = null;
		ThirdAccountBindContent bindContent = null;
		UserLoginContent loginContent = null;
		/** 授权码 **/
		String accessCode = null;

		GoogleLoginTask(String code) {
			this.accessCode = code;
		}

		@Override
		protected Void doInBackground(String... params) {
			// The code is exchanged on every run. The request is sent only if the result is
			// non-null with a non-empty access token, and the id_token serves as the account
			// identifier.
			tokenContent = SoltaviaApi.getGoogleAccessToken(accessCode);
			
			if(tokenContent!=null&&!tokenContent.getAccess_token().equals("")){
				if (authType == 5) {
					loginContent = SoltaviaApi.updateOpenToken(userProfile.getId(), userProfile.getToken(), "google", 
							tokenContent.getId_token(), tokenContent.getAccess_token());
				} else if (authType == 23) {
					loginContent = SoltaviaApi.getUserInfoByThirdAccount("google",tokenContent.getId_token(), tokenContent.getAccess_token());
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (activity != null && progressDialog != null) {
				progressDialog.cancel();
			}
			boolean r = SoltaviaUtils.checkResult(loginContent, activity, true);
			if (r) {
				if (authType == 5) {
					saveProfile(loginContent.getData(), authType);
				} else {
					UserSessionStore.setCurrentUser(loginContent.getData());
				}

				if (listener != null) {
					listener.onAuthSuccess(authType);
				}
			} else {
				SoltaviaUtils.showToast("验证失败，请稍后重试", 10);
			}

			OAuthDialog.this.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogFactory.createProgressDialog(activity, "");
			progressDialog.setMessage("请稍候...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
	}
	
	/**
	 * Baidu 登陆
	 */
	
	public class BaiduLoginTask extends AsyncTask<String,Void,Void>{
		ProgressDialog progressDialog = null;
		ThirdAccountBindContent bindContent = null;
		UserLoginContent loginContent = null;
		/** 令牌 **/
		String token = null;
		
		BaiduLoginTask(String token){
			this.token=token;
			
		}

		@Override
		protected Void doInBackground(String... params) {
			// The token here is already the access token parsed from the callback URL, so no
			// exchange happens and the account id is sent as an empty string.
			if(authType==7){
				loginContent =SoltaviaApi.updateOpenToken(userProfile.getId(), userProfile.getToken(), "baidu", "", token);
			}else if(authType==26){
				loginContent =SoltaviaApi.getUserInfoByThirdAccount("baidu", "", token);
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if (activity != null && progressDialog != null) {
				progressDialog.cancel();
			}
			boolean r = SoltaviaUtils.checkResult(loginContent, activity, true);
			if (r) {
				if (authType == 7) {
					saveProfile(loginContent.getData(), authType);
				} else {
					UserSessionStore.setCurrentUser(loginContent.getData());
				}

				if (listener != null) {
					listener.onAuthSuccess(authType);
				}
			} else {
				SoltaviaUtils.showToast("验证失败，请稍后重试", 10);
			}

			OAuthDialog.this.dismiss();
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			progressDialog = DialogFactory.createProgressDialog(activity, "");
			progressDialog.setMessage("请稍候...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Skips the WebView and code exchange. The dialog's authType still decides the call: 2 binds,
	 * 22 logs in, and any other type sends nothing.
	 */
	public void loginSinaWithToken(String token, String uid) {
		new SinaLoginTask(token, uid).execute();
	}

	/**
	 * With openId given, no lookup is made; 3 binds and 24 logs in.
	 */
	public void loginQqWithToken(String token, String openId) {
		new QqLoginTask(token, openId).execute();
	}

	/**
	 * Both values go straight to TencentLoginTask, so the AppSettings.cache lookup is skipped.
	 */
	public void loginTencentWithToken(String accessToken, String openId) {
		new TencentLoginTask(accessToken, openId).execute();
	}
}
