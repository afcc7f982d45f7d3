/*
 * Checks a server for a newer build of the running app, offers a forced or optional update dialog,
 * downloads the package on a background thread and opens it for installation. The constructor
 * reads the installed versionCode, and isUpdateAvailable compares it with the version fetched into
 * latestVersion, which the update dialogs read. Downloads report to the caller's handler: what 2
 * carries downloaded and total KB in arg1 and arg2, and what 3 means failure. The signature check
 * and install run only if progressDialog is still set when writing ends.
 */
package com.solmevia.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soltavia.activity.ActivityFinisher;
import com.soltavia.base.AppConstants;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.DialogFactory;
import com.soltavia.content.LastestVersionContent;
import com.soltavia.lite.R;
import com.soltavia.net.ApiClient;
import com.soltavia.net.SoltaviaApi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/** 
 * 自动升级程序 
 */
public class AutoUpdater {
	
	/** Logger TAG */
	private static final String TAG = "AutoUpdate";
	
	/** 下载URL */
	private static String DOWNLOAD_URL = "http://download.example/app.apk";
	
	/**
	 * Context for dialogs, PackageManager lookups and starting the installer or browser, and also
	 * what ActivityFinisher receives when the user quits a forced update.
	 */
	public Activity activity = null;		// 需要升级的Activity
	/**
	 * Filled by loadPackageInfo. It stays 0 if the package lookup fails, so any positive server
	 * code then counts as newer.
	 */
	public int versionCode = 0;		// 当前版本代码
	public String versionName = "";	// 当前版本名称
	
	/**
	 * URL of the previous startDownload call. Repeating it deletes the earlier temp file first.
	 */
	private String lastUrl = "";

	/**
	 * Set by both progress dialog methods and cleared by its cancel button or
	 * dismissProgressDialog. downloadApk tests it after writing to decide whether to install, so
	 * clearing it before the download ends leaves the file uninstalled.
	 */
	private AlertDialog progressDialog;	// 下载进度表示对话框
	
	/**
	 * Absolute path of the last package written, recorded by downloadApk and used by
	 * deleteTempFile.
	 */
	private String tempFilePath = "";	// 下载安装包的临时保存路径
	
	private ProgressBar progressBar = null;		// 下载进度条
	private TextView progressText = null;		// 下载字节显示TEXT
	
	private Handler handler = null;
	
	private LastestVersionContent latestVersion = null;	// 最新发表的版本内容
	
	/**
	 * Only toggles the KB label in updateProgress. The bar is updated either way.
	 */
	private Boolean showProgress = true;	// 是否显示下载进度
	
	/**
	 * Each read of up to this many bytes sends one progress message, so a 10240-byte package
	 * yields at least 10 messages.
	 */
	int bufferSize = 1024; // 下载缓冲区的大小(byte)
		
	/** 
	 * 构造函数 
	 * @param activity - 调用升级功能的Activtiy
	 * @param handler - 消息传递Handler
	 * @param showProgress - 是否显示升级进度
	 */ 
	public AutoUpdater(Activity activity, Handler handler, boolean showProgress){ 	
		// The activity must be set before loadPackageInfo runs below, since it supplies the
		// PackageManager.
		this.activity = activity;
		this.handler = handler;
		this.showProgress = showProgress;
		
		// 读取当前APP的版本信息(versionCode && versionName)
		loadPackageInfo();
	} 
	
	/**
	 * 自动更新检查
	 */
	public boolean isUpdateAvailable(){
		boolean flag = false;	

		// The network check short-circuits, so no request is made offline. fetchLatestVersion also
		// refreshes latestVersion for the dialogs.
		if (SoltaviaUtils.isNetworkAvailable(activity) && fetchLatestVersion()) {
			try {
				// A server code of 12 against an installed 11 gives true. A non-numeric code
				// throws NumberFormatException, which is logged and leaves the result false.
				int version_code = Integer.parseInt(latestVersion.getVersion_code());
				if(version_code > versionCode){
					flag = true;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		return flag;
	}
	
	/**
	 * 根据是否强制更新显示对应的升级对话框
	 */
	public void showUpdateDialog() {
		if (latestVersion == null) {
			return;
		}
		
		// Only the exact string 1 selects the forced dialog. Any other value shows the optional
		// one.
		if(latestVersion.getForce_update().equals("1")){
			showForceUpdateDialog();
		}
		else{
			showOptionalUpdateDialog();
		}
	}
	
	/**
	 * 显示不需要升级的对话框
	 */
	public void showLatestVersionDialog() {
		if (latestVersion == null) {
			return;
		}
		
		AlertDialog.Builder builder = DialogFactory
				.createAlertDialog(activity, "便签通个人版" + latestVersion.getVersion());
		builder.setMessage("您正在使用最新版的便签通个人版");
		// The empty listener just lets the button close the dialog.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	/**
	 * 强制更新对话框
	 */
	public void showForceUpdateDialog() {
		if (latestVersion == null) {
			return;
		}
		
		TextView text = new TextView(activity);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		text.setText(Html.fromHtml(latestVersion.getNotice()));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// Black text is set only when DialogFactory reports Honeycomb or later. Older versions
		// keep the default color.
		if (DialogFactory.isHoneycombOrLater()) {
			text.setTextColor(Color.BLACK);
		}
		
		// Made non-cancelable after show, so back or an outside tap cannot skip the forced update.
		DialogFactory.createAlertDialog(activity, "便签通个人版" + latestVersion.getVersion())
				.setView(text)
				.setNegativeButton("退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SoltaviaUtils.forceDismissDialog(dialog);	// 强行关闭当前对话框
								ActivityFinisher.finishActivity(activity);	// 退出程序
							}
						})
				.setNeutralButton("立刻升级",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								// Unlike the optional path, this follows with the dialog whose
								// cancel button exits the app, so the user either waits for the
								// install or quits.
								startDownload(DOWNLOAD_URL);
								showBrowserFallbackDialog();
								SoltaviaUtils.forceDismissDialog(dialog);	// 强行关闭当前对话框
							}
						})
				.show().setCancelable(false);
	}
	
	/**
	 * 可选更新对话框
	 */
	public void showOptionalUpdateDialog() {
		// Reads latestVersion without a null check, so fetchLatestVersion must have filled it
		// first.
		TextView text = new TextView(activity);
		text.setMovementMethod(LinkMovementMethod.getInstance());
		
		AlertDialog.Builder builder = DialogFactory
				.createAlertDialog(activity, "便签通个人版" + latestVersion.getVersion());
		text.setText(Html.fromHtml(latestVersion.getNotice()));
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		if (DialogFactory.isHoneycombOrLater()) {
			text.setTextColor(Color.BLACK);
		}
		builder.setView(text);
		
		builder.setNeutralButton("立刻升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startDownload(DOWNLOAD_URL);
				showProgressDialog();
				SoltaviaUtils.forceDismissDialog(dialog);	// 强制关闭当前对话框
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SoltaviaUtils.forceDismissDialog(dialog);	// 强制关闭当前对话框
			}
		});
		
		builder.show();
	}
	
	/** 
	 * 显示软件下载对话框 
	 */ 
	public void showProgressDialog(){ 

		String title = activity.getResources().getString(R.string.updating_hint);
		View view = LayoutInflater.from(activity).inflate(R.layout.auto_update_progress_dialog, null);
		
    	// The bar and label are kept in fields so updateProgress can reach them after the dialog
    	// is built.
    	progressBar = (ProgressBar) view.findViewById(R.id.auto_update_progress_bar);
    	progressText = (TextView) view.findViewById(R.id.auto_update_progress_text);
    	
		progressDialog = DialogFactory.createAlertDialog(activity, title)
								.setView(view)
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Clearing the field lets the download run to the end but
										// skips the signature check and install.
										progressDialog.dismiss();
										progressDialog = null;
									}
								})
							   .create();
		// Non-cancelable, so only the button can close it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	} 
	
	/**
	 * 关闭进度对话框
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog.dismiss();
			// Nulling the field also tells a running download not to install when it finishes.
			progressDialog = null;
		}
	}
	
	/** 
	 * 显示强制升级时的下载进度对话框，取消即退出程序
	 */ 
	public void showBrowserFallbackDialog(){ 

		String title = activity.getResources().getString(R.string.updating_hint);
		View view = LayoutInflater.from(activity).inflate(R.layout.auto_update_progress_dialog, null);
		
    	progressBar = (ProgressBar) view.findViewById(R.id.auto_update_progress_bar);
    	progressText = (TextView) view.findViewById(R.id.auto_update_progress_text);
    	
		progressDialog = DialogFactory.createAlertDialog(activity, title)
								.setView(view)
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancel here calls ActivityFinisher instead of clearing
										// progressDialog, so a download that completes still goes
										// on to install.
										ActivityFinisher.finishActivity(activity);	// 退出程序
									}
								})
							   .create();
		progressDialog.setCancelable(false);
		progressDialog.show();
	} 
	
	/** 
	 * 接收消息，更新进度条
	 * @param current - 已下载的KB数
	 * @param total - 需要下载的KB数
	 */ 
	public void updateProgress(int current, int total) {
		// A zero total, as from an unknown content length, skips the update and avoids dividing by
		// zero. For example, 512 of 2048 KB sets the bar to 25. progressBar is only set by the two
		// progress dialog methods, so one of them must run first.
		if (total != 0) {
			progressBar.setProgress(current * 100 / total);	// 更新进度条
			if (showProgress) {
				StringBuilder sb = new StringBuilder();
				sb.append(current).append("KB/").append(total).append("KB");
				progressText.setText(sb.toString());	// 显示升级信息
			}
		}
	} 
	
	/** 
	 * 获取当前APP的versionCode跟versionName 
	 */ 
	public void loadPackageInfo() {
		PackageManager manager = activity.getPackageManager();
		PackageInfo packageInfo;
		try {
			// Flag 0 asks only for basic info. If the name is not found, both fields keep their
			// earlier values.
			packageInfo = manager.getPackageInfo(activity.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
	} 
	
	/** 
	 * 开始下载或者是重新下载 
	 * @param urlpath - 下载路径
	 */ 
	public void startDownload(String urlpath) { 
		try {	
			// A second start of the same URL downloads again from the start on the thread below.
			if (urlpath.equals(lastUrl)) {
				deleteTempFile();
			}
			// Recorded before the thread starts, so a later call with the same URL is seen as a
			// restart.
			lastUrl = urlpath;

			Runnable runnable = new Runnable() { 

				@Override 
				public void run() { 	
					try { 	
						downloadApk(urlpath);
					} catch (Exception e) { 
						// Exceptions other than the HTTP and IO ones handled in downloadApk end up
						// here and are only logged, with no failure message to the handler.
						Log.e(TAG, e.getMessage(), e); 
					} 
				} 
			}; 
			new Thread(runnable).start(); 
		} catch (Exception e) { 	
			e.printStackTrace(); 
		} 
	} 
	
	/** 
	 * 开始文件下载 
	 * @param urlPath - 下载路径
	 */ 
	private void downloadApk(String urlPath) throws Exception { 
		
		HttpClient httpClient = null; 
		HttpGet httpGet = null; 
		HttpEntity entity = null; 
		Log.i(TAG,"getDataSource()"); 	
		// A URL that is not http or https is only logged, and no failure message is sent.
		if (!URLUtil.isNetworkUrl(urlPath)) { 
			Log.i(TAG,"getDataSource() It's a wrong URL!"); 
		} else { 	
			// HTTP get the InputStream
			httpClient = new DefaultHttpClient(); 
			// The request goes to the address SoltaviaApi builds from the given URL.
			httpGet = new HttpGet(SoltaviaApi.getDownloadUrl(urlPath)); 

			try { 
				HttpResponse response = httpClient.execute(httpGet); 
				entity = response.getEntity(); 
				// Negative when the server gives no length. Divided by 1024 below, -1 becomes 0,
				// which updateProgress skips.
				long length = entity.getContentLength();
				InputStream  inputstream = entity.getContent(); 
				if (inputstream != null) { 	
					// Fixed name under the app's XML directory, so each download replaces the
					// previous one. A leftover file is deleted before writing.
					String apkName = AppConstants.XML_DIR_PATH + "Tmp.apk";
					File tmpFile = new File(apkName);
					
					if (tmpFile.exists()) {
						tmpFile.delete();
					}
					tempFilePath = tmpFile.getAbsolutePath();
					
					FileOutputStream fos = new FileOutputStream(tmpFile);
					byte[] buffer = new byte[bufferSize];
					int len = 0;
					long count = 0;
					while ((len = inputstream.read(buffer, 0, buffer.length)) != -1) {
						fos.write(buffer, 0, len);
						count += len;
						Message msg = handler.obtainMessage();
						msg.what = 2;	// 下载进度更新
						// After 3072 bytes arg1 is 3, and arg2 is the total length in whole KB.
						msg.arg1 = (int) (count / 1024);
						msg.arg2 = (int) (length / 1024);
						handler.sendMessage(msg);
					}
					fos.flush();
					
					if (fos != null) {
						fos.close();
					}
					inputstream.close();
					Log.i(TAG,"getDataSource() Download  ok..."); 
					
					// The install happens only while a progress dialog is still open. This thread
					// closes that dialog before checking the package.
					if (progressDialog != null) {
						progressDialog.cancel();
						progressDialog.dismiss();
						progressDialog = null;
						
						// A package whose name or signatures differ from the installed app is
						// deleted and reported as a failure with what 3.
						if (hasMatchingSignature(tmpFile)) {
							installApk(tmpFile);	// 安装Apk
						} else {
							Log.i(TAG, "getDataSource() Package signature does not match the installed app.");
							tmpFile.delete();
							
							Message msg = handler.obtainMessage();
							msg.what = 3;	// 下载失败
							handler.sendMessage(msg);
						}
					}
				} 
			} catch (ClientProtocolException e) { 
				
				// Protocol and IO failures both send what 3 before logging.
				Message msg = handler.obtainMessage();
				msg.what = 3;	// 下载失败
				handler.sendMessage(msg);
				
				e.printStackTrace();	// 输出网络连接异常
			} catch (IOException e) { 	
				
				Message msg = handler.obtainMessage();
				msg.what = 3;	// 下载失败
				handler.sendMessage(msg);
				
				e.printStackTrace();	// 输出IO异常
			}
		} 
	} 
	
	/** 
	 * 检查下载的安装包是否与当前应用同包名且签名一致
	 */ 
	private boolean hasMatchingSignature(File apkFile) {
		PackageManager manager = activity.getPackageManager();
		PackageInfo archiveInfo = manager.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		// An unreadable archive, one without signatures, or one for another package fails at once.
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !activity.getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = manager.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installedInfo.signatures == null) {
				return false;
			}
			// Comparing as sets ignores order, so packages signed with the same certificates in
			// any order match.
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/** 
	 * 安装apk文件 
	 */ 
	private void installApk(File tempFile) { 
		// 指定这个文件可以被执行
		String PERMISSION = "chmod +x " + tempFile.getPath();
		
		try {
			// Marks the file executable with a chmod shell command. A failure is logged and
			// installation is still attempted.
			Runtime.getRuntime().exec(PERMISSION);
		} catch (IOException e) { 	
			e.printStackTrace(); 
		}

		Intent intent = new Intent(); 	
		// 执行动作 	
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 	
		// ACTION_VIEW with the package MIME type from getMimeType hands the file to whatever app
		// handles package archives.
		intent.setAction(Intent.ACTION_VIEW); 	
		// 执行的数据类型 	
		String type = getMimeType(tempFile); 
		intent.setDataAndType(Uri.fromFile(tempFile), type); 	
		activity.startActivity(intent); 
		
		if (showProgress) {
		}
	} 
	
	/** 
	 * 删除临时文件
	 */ 
	public void deleteTempFile() {
		Log.i(TAG,"The TempFile(" + tempFilePath + ") was deleted."); 
		// Deletes only when the recorded path exists. The log line runs either way.
		File file = new File(tempFilePath);
		if (file.exists()) {
			file.delete();
		}
	} 
	
	/** 
	 * Return the mime type of this file. 
	 * @param f - File 
	 * @return String MIME-TYPE 
	 */ 
	private String getMimeType(File f) { 	
		String type = ""; 	
		String fName = f.getName(); 	
		// get the MIME type
		String end = fName.substring(fName.lastIndexOf(".") + 1,fName.length()) .toLowerCase(); 	
		
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) { 	
			type = "audio"; 	
		} else if (end.equals("3gp") || end.equals("mp4")) { 	
			type = "video"; 	
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png") || end.equals("jpeg") || end.equals("bmp")) { 	
			type = "image"; 	
		} else if (end.equals("apk")) { 	
			type = "application/vnd.android.package-archive"; 	
		} else { 	
			type = "*"; 	
		} 	
		// 非apk类型追加通配子类型
		if (end.equals("apk")) { 

		} else { 	
			type += "/*"; 	
		} 	
		return type; 
	} 
	
	/** 
	 * 获取当前应用的最新版本号 
	 */ 
	public boolean fetchLatestVersion() {
		// Sends the installed versionCode, so loadPackageInfo must have run first, as the
		// constructor ensures. The reply replaces latestVersion even when checkResult then rejects
		// it.
		latestVersion = ApiClient.getLastestVersion(versionCode);
		
		return SoltaviaUtils.checkResult(latestVersion, activity, false);
	}
	
	/**
	 * 在浏览器打开升级的下载页面
	 */
	public static void openInBrowser(Activity act) {
		// Static and uses no instance state except DOWNLOAD_URL. A null activity does nothing.
		if (act != null) {
			Intent intent = new Intent();
			
			intent.setAction("android.intent.action.VIEW"); 
			Uri content_url = Uri.parse(DOWNLOAD_URL); 
			intent.setData(content_url); 
			// This targets the stock browser component by class name. If it is absent, any browser
			// opens the page. Request code 102 comes back in the caller's onActivityResult.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity"); 
			try {
				act.startActivityForResult(intent, 102);
			} catch (ActivityNotFoundException e) {
				// Clearing the component turns the explicit intent into an implicit one, which is
				// resolved by the URL alone.
				intent.setComponent(null);
				act.startActivityForResult(intent, 102);
			}
		}
	}
}
