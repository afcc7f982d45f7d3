/*
 * Gathers static helpers used across the app: network and device queries, dialog control through
 * reflection on a private showing flag, Java serialization and JSON cache files, image decoding,
 * scaling, rotation and JPEG saving, downloads into cache directories, and date and duration
 * formatters that produce Chinese display text. No method keeps instance state. The state they
 * touch lives elsewhere: the application's static context and input handler, AppConstants
 * directory paths, BitmapCache, JobManager and the TomatoTimer singleton. Helpers build on one
 * another; for example, compressAndSaveForUpload decodes with decodeSampledBitmap, rotates by
 * getExifRotation and writes with saveBitmap, while formatDueDate combines minutesUntil, daysUntil
 * and getDayPeriod. Many methods catch exceptions, print the stack trace and return a default such
 * as false, null, 0 or an empty string.
 */
package com.soltavia.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.solmevia.service.JobManager;
import com.solmevia.utility.ImageUtils;
import com.soltavia.activity.GroupsBaseActivity;
import com.soltavia.activity.IKanApplication;
import com.soltavia.activity.InitActivity;
import com.soltavia.content.BaseContent;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.TomatoTaskListContent;
import com.soltavia.custom.calendar.CalendarUtils;
import com.soltavia.lite.R;
import com.soltavia.net.NetErrorHandler;

import hirondelle.date4j.DateTime;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds only static members and two small nested classes; DAY_NAMES is its one field, shared by
 * getWeekdayName and getWeekdayLabel.
 */
public class SoltaviaUtils {
	/**
	 * Returns true only when the connectivity service exists and reports an active network that is
	 * connected; a missing service, no active network or any exception yields false.
	 */
	public static boolean isNetworkAvailable(Context context)
	{
		boolean ret=false;
		
		try 
		{
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(mConnectivityManager != null)
			{
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (mNetworkInfo != null && mNetworkInfo.isConnected()) 
				{
					ret = true;
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * 将dialog标记为已隐藏
	 * @param di, dialog本身
	 */
	public static void markDialogHidden(DialogInterface di)
	{
		// The field is looked up on the dialog's superclass, not its own class, so this works when
		// the passed object is a direct subclass of the class declaring mShowing; if the field is
		// not found the exception is printed and nothing changes.
		if(di != null) {
			try { 
				Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
				// Needed because mShowing is private; without it the set below throws
				// IllegalAccessException.
				field.setAccessible(true);
				// 将mShowing变量设为false，表示对话框已关闭  
				field.set(di, false); 
	        } catch (Exception e) 
	        { 
	        	e.printStackTrace();
	        } 
		}
	}
	
	/**
	 * Pairs with markDialogHidden: it sets the same private flag back to true and then calls
	 * dismiss, so a dialog earlier marked hidden is still closed.
	 */
	public static void forceDismissDialog(DialogInterface di)
	{
		if(di != null){
			try { 
				Field field = di.getClass().getSuperclass().getDeclaredField("mShowing");
				field.setAccessible(true);
				// 将mShowing变量设为true，使dismiss能关闭对话框  
				field.set(di, true); 

				di.dismiss();
				
	        } catch (Exception e) 
	        { 
	        	e.printStackTrace();
	        } 
		}
	}
	
	/**
	 * Builds the titled dialog through DialogFactory with a single confirm button wired to the
	 * given listener.
	 */
	public static void showAlertDialog(Context context, String msg, DialogInterface.OnClickListener listener)
	{
		AlertDialog.Builder dialog = DialogFactory.createAlertDialog(context, "推事本提示");
		
		dialog.setMessage(msg);
		dialog.setPositiveButton("确定", listener);
		
		AlertDialog alert = dialog.create();
		// The system-alert window type lets the dialog show from a context that is not an
		// activity, such as a service; the platform demands the matching overlay permission for
		// this type, or show throws.
		alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		alert.show();
	}
	
	/**
	 * Both buttons end by finishing the activity and opening the home task; the merge button first
	 * runs DataSyncTask with true and navigates only from its onSyncFinished callback, so
	 * navigation waits for the sync.
	 */
	public static void showMergeDialog(final Activity activity)
	{
		AlertDialog.Builder dialog = DialogFactory.createAlertDialog(activity, "推事本提示");
		
		dialog.setMessage("是否将无账号任务合并?");
		
		dialog.setPositiveButton("合并", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				DataSyncTask syncTask = new DataSyncTask(true, activity, new DataSyncTask.SyncCallback() {
					@Override
					public void onSyncFinished() {
						activity.finish();
						ActivityNavigator.openHomeTask(activity);
					}
				});
				syncTask.execute();					
			}
		});	
		
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
				ActivityNavigator.openHomeTask(activity);					
			}
		});	
		
		dialog.show();
	}
	
	/**
	 * Passes a listener whose click does nothing, so the confirm button just closes the dialog.
	 */
	public static void showMessageDialog(Context context, String msg)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {					
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		};
		showAlertDialog(context, msg, listener);
	}
	
	/**
	 * Writes obj with Java serialization, replacing earlier content; obj and everything it
	 * references must be Serializable or the write throws and false is returned.
	 */
	public static boolean saveObjectToFile(String filePath, Object obj) 
	{
		boolean bRet = true;
		
		System.out.println("doSaveToFile " + filePath);
		try
		{	
			File file = new File(filePath);	
			// createNewFile does nothing when the file already exists, and the stream below
			// truncates it; a missing parent directory makes it throw, which becomes a false
			// return.
			file.createNewFile();
			try (FileOutputStream fos = new FileOutputStream(file))
			{
				FileDescriptor fd = fos.getFD();
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(obj);
				oos.flush();
				// Flushing the object stream first moves its buffered bytes into the file, then
				// sync forces them to the storage device before the method reports success.
				fd.sync();
				// Closing the object stream also closes fos, so the try-with-resources close that
				// follows finds it already closed.
				oos.close();
			}
			
		}
		catch (Exception e)
		{
			System.out.println("doSaveToFile Exception" + e.toString());
			e.printStackTrace();
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * Takes the top of the window's visible display frame as the status bar height.
	 */
	public static int getStatusBarHeight(Activity activity){ 
        Rect frame = new Rect(); 
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); 
        int statusBarHeight = frame.top; 
         
        // The frame top reads 0 before the window is laid out or when the bar is hidden, so that
        // case falls back to the platform's internal status_bar_height dimension read by
        // reflection; if that fails too, 0 is returned.
        if(statusBarHeight == 0)
        {
        	try
        	{
        		Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");  
        		Object dimens = dimenClass.newInstance();
        		Field field = dimenClass.getField("status_bar_height");
        		// The field holds a resource id; converting through toString and parseInt turns
        		// the boxed value into an int for getDimensionPixelSize.
        		int resourceId = Integer.parseInt(field.get(dimens).toString());  
        		statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);  
           	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
        }
         
        return  statusBarHeight; 
    }
	
	
	/**
	 * Counterpart of saveObjectToFile: returns null when the file is absent or when reading or
	 * class resolution fails, and the caller must cast the result.
	 */
	public static Object loadObjectFromFile(String filePath) 
	{
		File file = new File(filePath);
		Object object = null;
		try 
		{
			if (file.exists()==true) 
			{
				try (FileInputStream fileInput = new FileInputStream(file))
				{
					ObjectInputStream objectInput = new ObjectInputStream(fileInput);
					
					object = objectInput.readObject();
					objectInput.close();
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return object;
	}
	
	/**
	 * mkdir creates only the last path segment, so the parent must already exist; its boolean
	 * result is dropped.
	 */
	public static void createDirectory(String dirPath)
	{
		File dir = new File(dirPath);
		if (!dir.exists())
		{
			dir.mkdir();
		}
	}
	
	/**
	 * Returns 1 for January through 12 for December, in the default time zone.
	 */
	public static int getCurrentMonth() 
	{
		Calendar c = Calendar.getInstance();
		//m取得月份
		int m = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
		
		return m;
	}

	public static int getCurrentDay() 
	{
		Calendar c = Calendar.getInstance();
		//d取得天数
		int d = c.get(Calendar.DATE);

		return d;
	}

	public static int getCurrentYear() 
	{
		Calendar c = Calendar.getInstance();
		//y取得年份
		int y = c.get(Calendar.YEAR);
		return y;
	}

	/**
	 * Each getter reads its own Calendar, and the parts are joined with 年, 月 and 日 with no zero
	 * padding, so a single-digit month or day stays one digit.
	 */
	public static String getCurrentDateString()
	{
		int y=getCurrentYear();
		int m=getCurrentMonth();
		int d=getCurrentDay();
		String s=y+"年"+m+"月"+d+"日";
		return s;
	}
	
	/**
	 * Shifts today by nDays, where negative values go back, and formats month and day plus a space
	 * and the weekday name.
	 */
	static public String formatDayWithWeekday(int nDays)
	{
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		c.add(Calendar.DATE, nDays);
		int weekday = c.get(Calendar.DAY_OF_WEEK);		
		String dateText;
		// The year is prepended only when the shifted date falls in another year than today, e.g.
		// nDays = 3 on the last day of a year gives the full yyyy form.
		if(year == c.get(Calendar.YEAR)){
			dateText = new SimpleDateFormat("MM月dd日").format(c.getTime());
		}else{
			dateText = new SimpleDateFormat("yyyy年MM月dd日").format(c.getTime());
		}
		
		dateText += " " + getWeekdayName(weekday);
		
		return dateText;
	}
	
	/**
	 * Counts whole calendar days from today to the date in dateString, positive for the future and
	 * negative for the past; a trailing time part does not change the count. Text that cannot be
	 * parsed returns 0, the same value as for today.
	 */
	static public int daysUntil(String dateString)
	{
		try {
			DateTime nowTime = DateTime.today(TimeZone.getDefault());
			DateTime endTime = new DateTime(dateString);
			
			int days = nowTime.numDaysFrom(endTime);
			
			return days;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Parses with a time part when the text contains a space, otherwise as midnight, then adds
	 * timeOffset minutes before counting days from today; e.g. 23:30 with an offset of 60 moves to
	 * the next day and raises the count by one.
	 */
	static public int daysUntilWithOffset(String dateString, int timeOffset)
	{
		try {
			DateTime nowTime = DateTime.today(TimeZone.getDefault());
			
			long millis = 0;
			
			// Only ParseException is caught, so a null dateString throws out of this method.
			if(dateString.contains(" ")){
				DateFormat	df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date d = df.parse(dateString);
				millis = d.getTime() + timeOffset * 60 * 1000;
			}else{
				DateFormat	df = new SimpleDateFormat("yyyy-MM-dd");
				Date d = df.parse(dateString);
				millis = d.getTime() + timeOffset * 60 * 1000;
			}
			
			
			int days = nowTime.numDaysFrom(CalendarUtils.toDateTime(new Date(millis)));
			
			return days;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return 0;
	}
	
	/**
	 * Returns whole minutes from now to a yyyy-MM-dd HH:mm time, truncated toward zero, so a
	 * target 90 seconds ahead gives 1 and 90 seconds past gives -1; text that cannot be parsed
	 * gives 0.
	 */
	static public int minutesUntil(String dateString)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		try {
			Date endTime = simpleDateFormat.parse(dateString);
			java.util.Date nowTime = new java.util.Date(System.currentTimeMillis());
			
			double secondDiff = 0.001 * (endTime.getTime() - nowTime.getTime());
			
			int minutes = (int)((long)secondDiff/60);
			return minutes;
		} catch (ParseException e) {
			
			e.printStackTrace();
		}	
		
		return 0;		
	}
	
	/**
	 * Unlike minutesUntil, the current seconds and milliseconds are zeroed first, so a target in
	 * the current minute gives 0 and the next minute gives 1, and diffMinutes is added after; e.g.
	 * now 10:05:40, target 10:07 and diffMinutes -5 give 2 - 5 = -3.
	 */
	static public int minutesUntilAdjusted(String dateString, int diffMinutes)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");  
		try {
			Date endTime = simpleDateFormat.parse(dateString);
			
			GregorianCalendar nowtime = new GregorianCalendar();
			nowtime.set(GregorianCalendar.MILLISECOND, 0);
			nowtime.set(GregorianCalendar.SECOND, 0);
			
			double secondDiff = 0.001 * (endTime.getTime() - nowtime.getTimeInMillis());
			
			int minutes = (int)((long)secondDiff/60) + diffMinutes;
			return minutes;
		} catch (ParseException e) {
			
			e.printStackTrace();
		}	
		
		return 0;
	}
	
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, since that constant runs from 1 for Sunday to 7
	 * for Saturday; entry 0 is Sunday.
	 */
	public static String[] DAY_NAMES = {"日", "一", "二", "三", "四", "五", "六"};
	
	/**
	 * weekday must be 1 to 7; any other value throws ArrayIndexOutOfBoundsException.
	 */
	static public String getWeekdayName(int weekday)
	{		
		return "星期" + DAY_NAMES[weekday - 1];
	}
	
	/**
	 * Broadcasts a media scanner request for the file so it is added to the media store and shows
	 * up in gallery apps.
	 */
	public static void scanMediaFile(Activity activity, String filePath)
	{
		File file = new File(filePath);  
		Uri uri = Uri.fromFile(file);  
		Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);  
		activity.sendBroadcast(scanFileIntent);  
	}
	
	/**
	 * Formats the current time as 24-hour HH:mm in the default time zone.
	 */
	public static String getCurrentTimeHHmm()
	{
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		java.util.Date curDate = new java.util.Date(System.currentTimeMillis());//获取当前时间 
		String str = formatter.format(curDate);
		
		return str;
	}
		
	/**
	 * Keeps everything up to and including the last slash and appends newFileName, e.g. /a/b/c.jpg
	 * with d.jpg gives /a/b/d.jpg; an empty newFileName returns the path unchanged and an empty
	 * path returns null.
	 */
	public static String replaceFileName(String filePath, String newFileName)
	{
		if(newFileName == null || newFileName.equals("")){
			return filePath;
		}
		
		if(filePath == null || filePath.equals("")){
			return null;
		}
		
		int index = filePath.length() - 1;
		while(index >= 0)
		{
			char c = filePath.charAt(index);
			
			if(c == '/'){
				
				break;
			}
			index--;		
		}
		
		// Steps past the slash so it stays in the directory part; when no slash was found, -1
		// becomes 0 and the result is newFileName alone.
		index++;
		
		String dirPath = filePath.substring(0, index);
		return dirPath + newFileName;
	}
	
	/**
	 * Does nothing when the source file is missing or the target is empty; the boolean from
	 * renameTo is dropped, so the caller is not told whether the rename happened.
	 */
	public static void renameFile(String oldFilePath, String newFilePath)
	{
		if(newFilePath == null || newFilePath.equals("")){
			return;
		}
		
		File file = new File(oldFilePath);
		if(file.exists()){
			File newFile = new File(newFilePath);
			file.renameTo(newFile);
		}
	}
	
	/**
	 * replace acts on every .jpg in the text, not only the extension, so a.jpg.jpg becomes
	 * a.large.jpg.large.jpg; null gives an empty string, and getRawImageName below follows the
	 * same rule.
	 */
	public static String getLargeImageName(String fileName)
	{
		if(fileName != null){
			return fileName.replace(".jpg", ".large.jpg");
		}
		
		return "";	
	}
	
	public static String getRawImageName(String fileName)
	{
		if(fileName != null){
			return fileName.replace(".jpg", ".raw.jpg");
		}
		
		return "";	
	}
	
	/**
	 * Case-insensitive scheme check; a null url throws NullPointerException.
	 */
	public static boolean isHttpUrl(String url)
	{
		if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Multiplies by the display density and adds 0.5 before truncating, which rounds positive
	 * sizes to the nearest pixel, e.g. 15 dp at density 1.5 gives 22.5 + 0.5 = 23;
	 * IKanApplication.appContext must be set beforehand.
	 */
	public static int dpToPx(float dpSize) {
		int pixel = 0;
		if (dpSize != 0){
			final float scale = IKanApplication.appContext.getResources().getDisplayMetrics().density;
			pixel = (int) (dpSize * scale + 0.5f);
		}
		return pixel;
	}
	
	
	/**
	 * Screen width in pixels minus the given dp converted to pixels, e.g. width 1080 at density 3
	 * with minus 20 gives 1080 - 60 = 1020.
	 */
	public static int getScreenWidthMinus(Context context, int minus)
	{
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
	
		int width = dm.widthPixels;
		return width - dpToPx(minus);
	}
	
	/**
	 * Same computation as getScreenWidthMinus but for height.
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeightMinus(Context context, int minus)
	{
		DisplayMetrics dm = new DisplayMetrics();
		try{
			dm = context.getApplicationContext().getResources().getDisplayMetrics();
		}catch (Exception e) {
			e.printStackTrace();
			// When the metrics cannot be read, 960 pixels is used so callers still get a positive
			// base height.
			dm.heightPixels = 960;
		}
		
		int height = dm.heightPixels;
		return height - dpToPx(minus);
	}
	
	/**
	 * Turns a URL into a flat file-name key: two fixed host prefixes are removed, then every
	 * colon, slash and question mark is deleted, e.g. x/y?z=1 becomes xyz=1, while = and & remain;
	 * null gives an empty string.
	 */
	public static String stripUrlPrefix(String rawUrl)
	{
		if(rawUrl != null)
		{
			rawUrl = rawUrl.replace("http://api.example/", "").replace("http://media.example/", "");
			return rawUrl.replaceAll("[://?]", ""); 
		}
		
		return "";
	}
	
	/**
	 * Maps a URL to its image cache file by way of stripUrlPrefix and getCachePath.
	 */
	public static String hashFileName(String rawUrl)
	{
		String strippedUrl = stripUrlPrefix(rawUrl);
		return getCachePath(strippedUrl);
	}
	
	/**
	 * Names that have a timestamp recorded in BitmapCache go in the versioned image directory and
	 * all others in the plain image directory; both get the .dat suffix.
	 */
	public static String getCachePath(String fileName)
	{
		String cachePath = AppConstants.IMAGE_DIR_PATH + fileName + ".dat";
		if (BitmapCache.hasTimestamp(fileName))
		{
			cachePath = AppConstants.IMAGE_VERSION_DIR_PATH + fileName + ".dat";
		}
		
		return cachePath;
	}
	


	/** Closes each stream that is not null; a failure to close is only printed. */
	public static void closeStreams(Closeable... streams)
	{
		for (Closeable stream : streams)
		{
			// The try sits inside the loop, so one failed close does not stop the remaining
			// streams from being closed; any Closeable fits, including the Cursor passed by
			// getPathFromUriContext.
			try
			{
				if(stream != null)
				{
					stream.close();
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Streams the URL body into localFile and returns true only when the read loop reaches the
	 * end; on failure the partly written file stays on disk.
	 */
	public static boolean downloadFile(String urlStr, File localFile)
	{
		boolean success = false;
		InputStream input = null;
		FileOutputStream output = null;
		try
		{
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			// Adds a fixed Referer header to the request.
			conn.addRequestProperty("Referer", "http://www.baidu.com");
			conn.connect();
			input = conn.getInputStream();
		
			localFile.createNewFile();
			output = new FileOutputStream(localFile);

			byte data[] = new byte[AppConstants.BUFFER_SIZE];

			int count;
			// read returns -1 at end of stream, and with a non-empty buffer it blocks until at
			// least one byte arrives, so AppConstants.BUFFER_SIZE must be positive or nothing is
			// copied.
			while ((count = input.read(data)) > 0) 
			{
				output.write(data, 0, count);
			}
			
			success = true;
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			success = false;
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			success = false;
		}
		finally
		{
			// Runs on success and failure alike and closes whichever streams were opened; null
			// ones are skipped.
			closeStreams(input, output);
		}
		
		return success;
	}
	
	
	/**
	 * Decodes the whole file at full size; an out-of-memory error or a missing or unreadable file
	 * is caught and null returned, and BitmapFactory itself returns null for data it cannot
	 * decode.
	 */
	public static Bitmap decodeFileSafely(File f)
	{
		Bitmap bmp = null;
		
		try (FileInputStream input = new FileInputStream(f))
		{
			bmp = BitmapFactory.decodeStream(input);
		}
		catch(OutOfMemoryError ome)
		{
			//If the resolution of an image is too high, it may result in OUT OF MEMORY exception
			ome.printStackTrace();
			System.gc();
			
			Log.d("imagedebug", "OutOfMemoryError");		
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return bmp;
	}
	
	/**
	 * Only a BitmapDrawable is unwrapped; any other Drawable type, or one without a bitmap, gives
	 * null instead of being drawn into a new bitmap, and the returned bitmap is the drawable's
	 * own.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable)
	{
		Bitmap bitmap = null;
		if(drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
			if(bitmapDrawable.getBitmap() != null){
				return bitmapDrawable.getBitmap();
			}
		}
		return bitmap;
	}
	
	/**
	 * Resolves a picked image Uri to a file path: media document URIs are looked up by id in the
	 * external images table, other content URIs are queried directly for the DATA column, and file
	 * URIs return their path. A null Uri, any other scheme or any failure gives an empty string.
	 */
	public static String getPathFromUri(Activity activity, Uri uri)
	{
		String imagePath = "";
		if (uri == null) 
		{
			imagePath = "";
		}
		else
		{
			try
			{
				if(uri.getScheme().equals("content"))
				{
					
					if(uri.toString().startsWith("content://com.android.providers.media.documents/document/"))
					{
						// The document id is URL-encoded as type:id, so after decoding and
						// splitting on the colon, part 1 is the row id used in the _id query.
						String urlStr = uri.toString().replace("content://com.android.providers.media.documents/document/", "");
						urlStr = URLDecoder.decode(urlStr);
						String[] parts = urlStr.split(":");
						String docid = parts[1];//0 is photo type
						
						String[] filePathColumn = {MediaStore.Images.Media.DATA}; 
						// If the provider returns no cursor, the next line throws and the catch
						// leaves the path empty.
						Cursor cursor =activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, "_id=?",new String[]{docid},null);
						
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if(cursor.moveToFirst()){
							imagePath = cursor.getString(columnIndex);
						}
						cursor.close();	
					}
					else{						
						// managedQuery ties the cursor to the activity's lifecycle, so it is not
						// closed here; on an empty result getString throws and the catch leaves
						// the path empty.
						Cursor cursor = activity.managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null); 
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA); 
						//将光标移至开头 ， 
						cursor.moveToFirst(); 
						//根据列索引取值 
						imagePath = cursor.getString(column_index);						
					}					
				}
				else if (uri.getScheme().equals("file"))
				{
					imagePath = uri.getPath();
				}		
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return imagePath;	
	}
	
	/**
	 * Packs the activity and view into an ActivityView and posts it as message 0 to the
	 * application's input handler after 200 ms; a null view posts nothing.
	 */
	public static void showViewDelayed(Activity activity, View v)
	{
		if(v != null)
		{
			IKanApplication.ActivityView av = new IKanApplication.ActivityView();
			av.setActivity(activity);
			av.setView(v);
			
			Message msg = new Message();
			msg.what = 0;
			msg.obj = av;
			
			IKanApplication.inputHandler.sendMessageDelayed(msg, 200);
		}
	}
	
	/**
	 * Does nothing for a null or empty message or while the application context is unset.
	 */
	public static void showToast(String message, int duration)
	{	
		if(IKanApplication.appContext != null && message != null && !message.equals(""))
		{
			Toast.makeText(IKanApplication.appContext, message, duration).show();
		}
	}
	
	/**
	 * Produces the same yyyy-MM-dd HH:mm layout that the minute and day helpers parse.
	 */
	public static String formatDateTime(Date date)
	{
		String dateString = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);  
		return dateString;
	}
	
	@SuppressWarnings("rawtypes")
	public static void createShortcut(Activity activity){  
		Intent shortcut = new Intent();
		
        shortcut.setClass(activity, InitActivity.class);  
    
        shortcut.setAction(Intent.ACTION_MAIN);  
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);  
	          
	    //define action for shortcut  
	    Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");  
	      
	    // 获取当前应用程序的图标
	    Parcelable icon = Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon);
	    
	    // 快捷方式的标题    
	    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));  
	    // 快捷方式的动作  
	    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut); 
	    
	    // 是否允许重复创建  
	    addShortcutIntent.putExtra("duplicate", false);
	    
	    addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
	      
	    // 发送广播
	    activity.sendBroadcast(addShortcutIntent); 
	}  
	
	/**
	 * A response counts as successful when its result is TRUE or OK, or its save field is OK;
	 * otherwise, including a null content, false is returned and, when handleError is set, the
	 * content goes to ErrorHandler. getResult must not be null, and getSave must not be null
	 * whenever the result check fails, or equals throws.
	 */
	public static boolean checkResult(BaseContent content, Activity activity, boolean handleError)
	{
		if(content != null
				&& (content.getResult().equals("TRUE")
						|| content.getResult().equals("OK")
						|| content.getSave().equals("OK"))){
			
			return true;
			
		}else{
			
			if(handleError){
				ErrorHandler.handleError(activity, content);
			}			
		}
		
		return false;
	}
	
	/**
	 * Appends liveId as the last path segment of a fixed share address.
	 */
	public static String buildLiveUrl(String liveId)
	{	
		return "http://share.example/l/u/" + liveId;
	}
	
	/**
	 * Returns the job text, or when it is empty a placeholder chosen in order: the voice marker if
	 * the first resource ends in .amr, the image marker for any other first resource, the first
	 * sub-task's text, or the no-content marker; a null content throws at equals.
	 */
	public static String getJobContentSummary(JobDetailContent job)
	{				
		String content = job.getContent();
		if(job.getContent().equals("")){
			
			if(job.getResource() != null && !job.getResource().isEmpty()){
				
				if(isAmrFile(job.getResource().get(0))){
					content = "[语音]";
				}else{
					content = "[图片]";
				}
				
			}else if(job.getSub_tasks() != null && !job.getSub_tasks().isEmpty()){
				
				JobDetailContent.SubJobContent subjob = job.getSub_tasks().get(0);
				content = subjob.getContent();
				
			}else{
				content = "[无内容]";
			}
		}
		
		return content;
	}
	
	/**
	 * Important and very important jobs get an "@ " prefix, and the "@" is then covered by an
	 * image span showing the matching badge at 30×14 dp or 50×14 dp, so the badge is drawn in
	 * place of the symbol with the space after it.
	 */
	static public SpannableString buildSpannableTitle(JobDetailContent job)
	{
		String content = getJobContentSummary(job);
		
		boolean important = false;
        boolean veryImportant = false;
        
        if(job.getLevel().equals("2-important")){
        	
        	content = "@ " + content;
        	important = true;
        }else if(job.getLevel().equals("3-very_important")){
        	
        	content = "@ " + content;
        	veryImportant = true;
        }
		
        SpannableString spannableTitle = new SpannableString(content);
        
        if(important){
        	Bitmap icon = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.important);
        	Drawable d = new BitmapDrawable(icon);
        	if(d != null){
        		d.setBounds(0, 0, SoltaviaUtils.dpToPx(30), SoltaviaUtils.dpToPx(14));
        		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            
        		// The span runs from 0 to 1, covering only the "@"; SPAN_INCLUSIVE_EXCLUSIVE
        		// extends it to text inserted at its start but not at its end.
        		spannableTitle.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);            	
        	}	
        }else if(veryImportant){
        	Bitmap icon = BitmapFactory.decodeResource(IKanApplication.appContext.getResources(), R.drawable.veryimportant);
        	Drawable d = new BitmapDrawable(icon);
        	if(d != null){
        		d.setBounds(0, 0, SoltaviaUtils.dpToPx(50), SoltaviaUtils.dpToPx(14));
        		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            
        		spannableTitle.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);              	
            }
        	
        }
        
        return spannableTitle;
	}
	
	/**
	 * Prefers the telephony device id and falls back to getMacAddress when it is null or empty;
	 * reading the telephony id needs the phone-state permission.
	 */
	public static String getDeviceId()
	{
		String deviceId = "";
		TelephonyManager telephonyManager = (TelephonyManager) IKanApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        deviceId = telephonyManager.getDeviceId();
        if(deviceId != null && !deviceId.equals(""))
        {
        	return deviceId;
        }
        else
        {
        	return getMacAddress();
        }
	}
	
	public static String getDeviceModel()
	{
		return android.os.Build.BRAND + " " + android.os.Build.MODEL;
	}
	
	/**
	 * Reads the MAC address from the Wi-Fi service's connection info; getDeviceId uses it as its
	 * fallback identifier.
	 */
	public static String getMacAddress()
	{
		//get Mac address
		WifiManager wifi = (WifiManager) IKanApplication.appContext.getSystemService(Context.WIFI_SERVICE);   
		WifiInfo info = wifi.getConnectionInfo();   
		return info.getMacAddress();
	}
	
	/**
	 * Reads versionName from this package's own info; an empty string results when the lookup
	 * throws.
	 */
	public static String getAppVersion()
	{
		String strVersionName = "";
		try 
		{
			PackageInfo info = IKanApplication.appContext.getPackageManager().getPackageInfo(IKanApplication.appContext.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			strVersionName = info.versionName; 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return strVersionName;
	}
	
	/**
	 * Reads line by line with the platform default charset and appends a newline after every line,
	 * so the result ends in one even if the source did not, and \r\n endings become \n; the input
	 * is closed here and cannot be reused.
	 */
	public static String readStreamToString(InputStream input)
	{
		StringBuilder builder = new StringBuilder();
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(input));
		try
		{
			String line = null;
			while((line = reader.readLine()) != null)
			{
				builder.append(line + "\n");
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				input.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * reset runs first, so the stream must support it from a usable position, as with a marked
	 * stream or a ByteArrayInputStream whose reset returns to the start; otherwise reset throws
	 * IOException and false is returned before the file is opened. On success both streams are
	 * closed.
	 */
	public static boolean copyStreamToFile(InputStream inputStream, File file)
	{
		boolean success = false;
		try 
		{   
			inputStream.reset();
			OutputStream outputStream = new FileOutputStream(file);
			 byte[] buffer = new byte[8192];
		      int bytesRead = 0;
		      while (true) 
		      {
		        bytesRead = inputStream.read(buffer, 0, 8192);
		        if (bytesRead == -1)
		          break;
		        outputStream.write(buffer, 0, bytesRead);
		      }
		      
		      outputStream.close();
		      inputStream.close();
		      
		      success = true;
		   } 
		catch (FileNotFoundException e)
		{
		     e.printStackTrace();
		     success = false;
		} 
		catch (IOException e)
		{
		     e.printStackTrace();
		     success = false;
		}    
		
		return success;
	}
	
	/**
	 * Reads the cache file for urlStr, which goes to getDatFilePath without stripping, passes the
	 * text through NetErrorHandler.decodeResponse and parses it with fastjson into classType; a
	 * missing file or any failure yields null.
	 */
	public static Object loadJsonFromCache(String urlStr, Class<?> classType)
	{
		Object model = null;
		
		String cachePath = getDatFilePath(urlStr);
		File cacheFile = new File(cachePath);
		if(cacheFile.exists())
		{
			try 
			{
				InputStream input = new FileInputStream(cacheFile);
				String json = readStreamToString(input);
				if(json != null)
				{
					json = NetErrorHandler.decodeResponse(json);
					model = JSON.parseObject(json, classType);
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return model;
	}
	
	/**
	 * Adds no separator between the parts, so AppConstants.XML_DIR_PATH must end with one for the
	 * key to land inside that directory.
	 */
	public static String getDatFilePath(String urlPath) 
	{			
		String datPath = AppConstants.XML_DIR_PATH + urlPath + ".dat";	
		
		return datPath;
	}
	
	/**
	 * Applies the same stripping as image cache names, turning a full URL into the flat key stored
	 * under the XML directory.
	 */
	public static String getDatPathForUrl(String urlPath)
	{
		return getDatFilePath(stripUrlPrefix(urlPath));
	}
	
	/**
	 * cachePath is treated as a URL and converted with getDatPathForUrl, so loadJsonFromCache
	 * finds this file only when given the already stripped key; bytes use the platform default
	 * charset, which readStreamToString also uses.
	 */
	public static void writeStringToCache(String cachePath, String data)
	{
		try 
		{
			String updatePath = getDatPathForUrl(cachePath);

			OutputStream output = new FileOutputStream(updatePath);
			
			output.write(data.getBytes());
			output.close();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects options filled by a bounds-only decode and takes the smaller rounded ratio, e.g. a
	 * 3000 wide, 4000 high image against 640×640 gives height ratio round(6.25) = 6 and width
	 * ratio round(4.69) = 5, so 5; the decoder may round the value down to a power of two.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) 
	{
	    // 原始图片的宽高
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;//1表示不缩放图片
	    if ((height > reqHeight) || (width > reqWidth))
	    {
	        // 计算水平和竖直方向的缩放比例
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        // 选择水平和竖直中较小的缩放比例作为真正的缩放比例，这样保证两个方向的长度都能够大于目标大小
	        inSampleSize =heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    return inSampleSize;
	}
	
	
	/**
	 * Starts from the same ratio as calculateInSampleSize, then raises it one step at a time until
	 * the sampled pixel count is at most twice the requested area.
	 */
	public static int calculateSampleSizeByPixels(BitmapFactory.Options options,int reqWidth, int reqHeight) 
	{
	    // 原始图片的宽高
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;//1表示不缩放图片
	    if ((height > reqHeight) || (width > reqWidth))
	    {
	        // 计算水平和竖直方向的缩放比例
	        final int heightRatio = Math.round((float) height / (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        // 选择水平和竖直中较小的缩放比例作为真正的缩放比例，这样保证两个方向的长度都能够大于目标大小
	        inSampleSize =heightRatio < widthRatio ? heightRatio : widthRatio;
	        
	        final float totalPixels = width * height;
	        final float totalReqPixelsCap = reqWidth * reqHeight * 2;	       
	        
	        // e.g. an 8000 wide, 1000 high image against 640×640 starts at min(2, 13) = 2; with
	        // 8,000,000 pixels and a cap of 819,200, 2 leaves 2,000,000 and 3 leaves 888,889, so
	        // the loop stops at 4 with 500,000.
	        while(totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap)
	        {
	        	inSampleSize++;
	        }
	        
	    }
	    return inSampleSize;
	}
	
	/**
	 * Decodes in two passes toward a 640×640 target; a missing or undecodable file gives null.
	 */
	public static Bitmap decodeSampledBitmap(String filename)
	{
		Bitmap bmp = null;
		try
		{
			final BitmapFactory.Options opts = new BitmapFactory.Options();
			// The bounds-only pass fills outWidth and outHeight without allocating pixels, which
			// calculateInSampleSize needs.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filename, opts);
			// 对BitmapFactory.Options进行设置
			opts.inSampleSize = calculateInSampleSize(opts, 640, 640);			
		
			// Must be reset, or the second decode would also return only bounds and a null bitmap.
			opts.inJustDecodeBounds = false;
			bmp = BitmapFactory.decodeFile(filename, opts);		
		}
		catch(java.lang.OutOfMemoryError e)
		{
			// Retries with a fixed sample size of 8 and no bounds pass, dividing each side by
			// eight.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 8;
			bmp = BitmapFactory.decodeFile(filename, opts);
		}
		
		return bmp;		
	}
	
	/**
	 * When either side exceeds maxSize, both are scaled by the smaller ratio so the longer side
	 * becomes maxSize, e.g. 2000×1000 with maxSize 800 gives 0.4 and 800×400; the input is then
	 * recycled and must not be used again, while a bitmap within bounds comes back as is.
	 */
	public static Bitmap scaleBitmapToMax(Bitmap bmp, int maxSize)
	{
		Bitmap retBmp = null;
		
		int height, width;
		height = bmp.getHeight();
		width = bmp.getWidth();
		
		if(height > maxSize || width > maxSize)
		{
			float hRatio = (float)maxSize / height;
			float wRatio = (float)maxSize / width;
			
			float minRatio = Math.min(hRatio, wRatio);
			width = (int)(width * minRatio);
			height = (int)(height * minRatio);
			
			retBmp = ImageUtils.scaleBitmap(bmp, width, height);
		}

		if(retBmp != null){
			bmp.recycle();
			bmp = retBmp;
		}
		
		return bmp;
	}

	
	/**
	 * Creates or truncates destFilePath, decodes the source via decodeSampledBitmap and writes it
	 * as JPEG at the given quality, 0 to 100, returning the decoded bitmap; null is returned when
	 * the output stream cannot be opened, and a source that fails to decode throws at compress.
	 */
	public static Bitmap compressImageToFile(String sourceImagePath, String destFilePath, int quality)
	{
		File file = new File(destFilePath);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//创建文件输出流
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		}
		
		Bitmap bitmap = SoltaviaUtils.decodeSampledBitmap(sourceImagePath);		
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
		try {
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			outputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}
	
	/**
	 * Queries the Uri directly for the DATA column through the activity-managed cursor; any
	 * failure, such as an empty result, reaches the caller as an exception.
	 */
	public static String getPathFromCursor(Uri uri, Activity activity)
	{
		Cursor actualimagecursor = activity.managedQuery(
				uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		
		int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String actual_image_path = actualimagecursor.getString(actual_image_column_index);
		
		return actual_image_path;
	}
	
	/**
	 * Returns defaultVal for null, non-numeric or out-of-range text, e.g. "12" gives 12 while
	 * "12.5" and " 12" give defaultVal.
	 */
	public static int parseIntOrDefault(String value, int defaultVal)
	{
		int ret = defaultVal;
		
		try 
		{
			if(value != null){
				ret = Integer.parseInt(value);
			}		
			
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Here null reaches parseLong and is caught as NumberFormatException, still yielding
	 * defaultVal.
	 */
	public static long parseLongOrDefault(String value, long defaultVal)
	{
		long ret = defaultVal;
		
		try 
		{
			ret = Long.parseLong(value);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * parseDouble also accepts forms such as 1e3 and NaN; null throws NullPointerException, which
	 * the catch turns into defaultVal.
	 */
	public static double parseDoubleOrDefault(String value, double defaultVal)
	{
		double ret = defaultVal;
		
		try 
		{
			ret = Double.parseDouble(value);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	/**
	 * Enables JavaScript, a wide viewport and built-in zoom, with scroll bars drawn inside the
	 * content.
	 */
	public static void configureWebView(WebView wv)
	{
		// 访问支持javascript
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setBuiltInZoomControls(true);
		
		try
		{
			// Wrapped so that a missing class or an exception from the plugin setting is only
			// printed and leaves the earlier settings in place.
			wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		catch (NoClassDefFoundError e) 
		{
			e.printStackTrace();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Empties a directory recursively but keeps the directory itself; returns false when the path
	 * is missing or not a directory, and true otherwise even if single deletes fail.
	 */
	public static boolean deleteDirectoryContents(String filePath) 
	{
		boolean success = false;
		
		File dir = new File(filePath);
		if (!dir.exists() || !dir.isDirectory())
		{
			
		}
		else
		{
			String[] tempList = dir.list();
			if(tempList.length == 0)
			{
				success = true;
			}
			else
			{
				File temp = null;
				for (int i = 0; i < tempList.length; i++) 
				{
					if (filePath.endsWith(File.separator)) 
					{
						temp = new File(filePath + tempList[i]);
					} 
					else 
					{
						temp = new File(filePath + File.separator + tempList[i]);
					}
					if (temp.isFile()) 
					{
						temp.delete();
					}
					// Sub-directories are emptied before their own delete because File.delete
					// removes only empty directories.
					if (temp.isDirectory()) 
					{
						//先删除文件夹里面的文件
						deleteDirectoryContents(filePath + "/" + tempList[i]);

						//再删除空文件夹
						temp.delete();
					}
				}
				
				success = true;
			}
		}
		
		return success;
	}
	
	/**
	 * Maps the EXIF orientation tag to clockwise degrees 0, 90, 180 or 270; mirrored orientations,
	 * a missing tag or an unreadable file give 0.
	 */
	public static int getExifRotation(String fileName)
	{
		int angle = 0;
		try 
		{
			ExifInterface exif = new ExifInterface(fileName);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) 
			{
			case ExifInterface.ORIENTATION_ROTATE_90:
				angle = 90;
				break;

			case ExifInterface.ORIENTATION_ROTATE_180:
				angle = 180;
				break;

			case ExifInterface.ORIENTATION_ROTATE_270:
				angle = 270;
				break;

			default:
				break;
			}
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		return angle;
	}
	
	/**
	 * Returns a bitmap rotated clockwise by angle about its center, with width and height swapped
	 * for 90 and 270 and filtering on; the source is not recycled here.
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) 
	{
		//Initialize the matrix
		Matrix matrix = new Matrix();

		//Set the rotation
		matrix.postRotate(angle);

		System.out.println("angle2=" + angle);

		//Rotate the Bitmap
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);


		//Return the result
		return rotatedBitmap;
	}
	
	
	public static void startCounterClockwiseSpin(View iconView)
	{
		// This turns from 360 to 0 degrees, the opposite direction to startClockwiseSpin, and makes
		// one full turn per second, repeating forever.
		RotateAnimation rotate  = new RotateAnimation(360, 0f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// One full turn per second; the pivot at half the view's own width and height keeps the
		// spin about its center.
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatMode(Animation.RESTART);	
		iconView.startAnimation(rotate);
	}
	
	/**
	 * Same setup as startCounterClockwiseSpin, turning 0 to 360 degrees at two seconds a turn and
	 * repeating until the view's animation is cleared.
	 */
	public static void startClockwiseSpin(View iconView)
	{				
		RotateAnimation rotate  = new RotateAnimation(0f, 360f, 
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(2000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatMode(Animation.RESTART);	
		iconView.startAnimation(rotate);
	}
	
	/**
	 * textSize is in dp and converted to pixels first; null or empty text gives 0.
	 */
	public static int measureTextWidth(String text, int textSize)
	{
		int textWidth = 0;
		
		if(text != null && text.length() > 0)
		{
			Paint paint = new Paint();
			paint.setTextSize(SoltaviaUtils.dpToPx(textSize));
			
			int len = text.length();
			float[] widths = new float[len];  
			paint.getTextWidths(text, widths);  
			for (int j = 0; j < len; j++)  
			{  
			    // Each glyph width is rounded up before summing, so the total can exceed the
			    // unrounded width by up to one pixel per character.
			    textWidth += (int)Math.ceil(widths[j]);  
			}    
		}
		
		return textWidth;
	}
	

	
	/**
	 * Checks only the local cache: the last URL segment names a file in the audio directory, and
	 * null means it has not been downloaded.
	 */
	public static File getCachedFile(String fileUrl)
	{
		String fileName = SoltaviaUtils.getFileNameFromUrl(fileUrl);
		String cachePath = SoltaviaUtils.getCacheFilePath(fileName);
		
		File audioFile = null;
		File cacheFile = new File(cachePath);
		if(cacheFile.exists())
		{
			audioFile = cacheFile;
		}
		
		return audioFile;
	}
	
	/**
	 * Returns the cached copy when present, otherwise downloads it, with null meaning the download
	 * failed; two URLs ending in the same file name share one cache file.
	 */
	public static File getOrDownloadFile(String fileUrl)
	{
		String fileName = SoltaviaUtils.getFileNameFromUrl(fileUrl);
		String cachePath = SoltaviaUtils.getCacheFilePath(fileName);
		
		File cacheFile = new File(cachePath);
		if(cacheFile.exists())
		{
			return cacheFile;
		}
		else
		{
			cacheFile = downloadToCache(fileUrl);
		}
		
		return cacheFile;
	}
	
	/**
	 * Downloads into the audio cache path derived from the last URL segment, overwriting any
	 * earlier file, and returns that file, or null on failure.
	 */
	public static File downloadToCache(String url)
	{
		InputStream input = null;
		OutputStream output = null;
		File file = null;
				
		String fileName = getFileNameFromUrl(url);
		String cachePath = getCacheFilePath(fileName);
		
		try
		{
			int count;
			byte data[] = new byte[AppConstants.LARGE_BUFFER_SIZE];
			
			URL audioUrl = new URL(url);
			URLConnection conn = audioUrl.openConnection();
			conn.connect();
		
			input = conn.getInputStream();
			File audioFile = new File(cachePath);
			file = audioFile;
			audioFile.createNewFile();
			output = new FileOutputStream(audioFile);
			
			// Copies until read signals end of stream; AppConstants.LARGE_BUFFER_SIZE must be
			// positive for any bytes to be copied.
			while ((count = input.read(data)) > 0) 
			{
				output.write(data, 0, count);
			}
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			file = null;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			// A partly written file would later be taken as cached.
			if(file != null)
			{
				file.delete();
			}
			file = null;
		}
		finally
		{
			closeStreams(input, output);
		}
		
		return file;
	}
	
	/**
	 * Takes the text after the last slash, query string included, e.g. a/b/c.amr gives c.amr; a
	 * URL ending in a slash gives the segment before it, because split drops trailing empty
	 * strings.
	 */
	public static String getFileNameFromUrl(String url)
	{
		String []fileNames = url.split("/");
		
		return fileNames[fileNames.length - 1];
	}
	
	public static String getCacheFilePath(String fileName)
	{
		return AppConstants.AUDIO_DIR_PATH + fileName;
	}
	
	/**
	 * Case-insensitive .amr suffix test; null gives false.
	 */
	public static boolean isAmrFile(String url)
	{
		if(url != null && url.toLowerCase().endsWith(".amr")){
			return true;
		}
		
		return false;
	}
	
	public static boolean isExternalStorageMounted()
	{
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);		
	}
	
	/**
	 * Reads a static flag kept on GroupsBaseActivity without changing it.
	 */
	public static boolean isLockCheckPending()
	{
		return GroupsBaseActivity.pendingLockCheck;
	}
	
	/**
	 * Current time in the yyyy-MM-dd HH:mm layout that the parsing helpers accept.
	 */
	public static String getCurrentDateTimeString()
	{
		GregorianCalendar nowtime = new GregorianCalendar();
		nowtime.set(GregorianCalendar.MILLISECOND, 0);
		nowtime.set(GregorianCalendar.SECOND, 0);
		
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(nowtime.getTime());
	}
	
	/**
	 * Picks the largest whole unit by truncation: zero, negative or under a minute gives 刚刚, then
	 * minutes below 60, hours below 24, then days, with 前 for the past and 后 for the future; e.g.
	 * 150 minutes gives 2小时 and 50 hours gives 2天.
	 */
	public static String formatTimeAgo(long millis, boolean isPast)
	{
		String minutesAgo = "";
		
		String suffix = "前";
		if(!isPast){
			suffix = "后";
		}
		
		if(millis <= 0){
			minutesAgo = "刚刚";
		}
		else
		{
			int totalMinutes = (int)(millis / 1000 / 60);
			if(totalMinutes == 0){
				minutesAgo = "刚刚";
			}
			else if(totalMinutes < 60){
				minutesAgo = totalMinutes + "分钟" + suffix;
			}	
			else if(totalMinutes >= 60){
				int totalHours = totalMinutes / 60;
				if(totalHours < 24){
					minutesAgo = totalHours + "小时" + suffix;
				}else if(totalHours >= 24){
					int totalDays = totalHours / 24;
					minutesAgo = totalDays + "天"  + suffix;
				}
			}
		}
		
		return minutesAgo;
	}
	
	/**
	 * Chooses a style from the day count: more than two days shows month and day, with the year
	 * when it differs from now, 2 and 1 show 后天 or 明天 plus the day period, and all three add
	 * HH:mm. Today and past dates use minutes: overdue by minutes, hours or days, 已到期 at zero, or
	 * HH:mm for later today.
	 */
	static public String formatDueDate(JobDetailContent job)
	{
		String dueDate = "";
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String time = job.getEnd_date();
		Date endDate;
		try {
			DecimalFormat fmt = new DecimalFormat("00");  
			endDate = simpleDateFormat.parse(time);
			
			java.util.Date nowTime = new java.util.Date(System.currentTimeMillis());
			
			// Both helpers parse time again; minutesUntil truncates toward zero, so an end 30
			// seconds ago gives 0 and shows 已到期.
			int minutes = minutesUntil(time);
			int days = daysUntil(time);
			
			// e.g. an end time of tomorrow at 14:30 gives 明天, then 下午 from getDayPeriod, then "
			// 14:30".
			if(days > 0)
			{
				if(days > 2)
				{
					if(nowTime.getYear() == endDate.getYear()){
						dueDate = (endDate.getMonth() + 1) + "月" + endDate.getDate() + "日" ;
					}else{
						// Date.getYear()返回的是减去1900后的年份
						dueDate = ((endDate.getYear() + 1900) + "年" + (endDate.getMonth() + 1) + "月" + endDate.getDate() + "日");
					}
				}
				else if(days == 2)
				{
					dueDate = "后天";
					dueDate += getDayPeriod(time);
					
				}
				else if(days == 1)
				{
					dueDate = "明天";
					dueDate += getDayPeriod(time);					
				}
				
				dueDate += " " + fmt.format(endDate.getHours());
				dueDate += ":" + fmt.format(endDate.getMinutes());
			}
			else
			{
				// e.g. -150 minutes is not above -60 but is above -1440, so 150 / 60 = 2 gives
				// 已过期2小时.
				if(minutes < 0)
				{
					if(minutes > -60){
						dueDate = "已过期" + Math.abs(minutes) + "分钟";						
					}else if(minutes > -60 * 24){
						dueDate = "已过期" + Math.abs(minutes)/60 + "小时";
					}else{
						dueDate = "已过期" + (Math.abs(minutes)/60/24) + "天";
					}
				}
				else if(minutes == 0)
				{
					dueDate = "已到期";
				}
				else
				{
					dueDate = fmt.format(endDate.getHours());
					dueDate += ":" + fmt.format(endDate.getMinutes());
				}
			}
			
		} catch (ParseException e) {
			
			e.printStackTrace();
		}
		
		return dueDate;
	}
	
	/**
	 * Returns the HH:mm part of a yyyy-MM-dd HH:mm string, or an empty string when it does not
	 * parse.
	 */
	static public String formatTimeOnly(String time)
	{
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dt;
		String timeTxt="";
		try {
			dt = f.parse(time);
			java.text.SimpleDateFormat f1 = new java.text.SimpleDateFormat("HH:mm");
			timeTxt = f1.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeTxt;
	}
	
	/**
	 * Splits the day into 0–7 凌晨, 8–11 上午, 12 中午, 13–17 下午 and 18–23 晚上; the last two tests are
	 * separate ifs, but the ranges do not overlap, so each hour gets exactly one label, and
	 * unparsable text gives an empty string.
	 */
	static public String getDayPeriod(String time)
	{
		String dayPeriod = "";
		
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dt;
		try {
			dt = f.parse(time);
						
			int hour = dt.getHours();
			
			if (hour >= 0 && hour < 8)
				dayPeriod += "凌晨";
			else if (hour >= 8 && hour < 12)
				dayPeriod += "上午";
			else if (hour == 12)
				dayPeriod += "中午";
			if (hour > 12 && hour < 18)
				dayPeriod += "下午";
			if (hour >= 18)
				dayPeriod += "晚上";
			
		} catch (ParseException e) {			
			e.printStackTrace();
		}
		
		return dayPeriod;
	}
	
	/**
	 * Reads the text as minutes before the due time: 0 or unparsable text gives 已到期, then minutes,
	 * hours and days by truncation, e.g. 1500 gives 1天后到期, and exactly one week gives 1周; values
	 * above a week keep 已到期, and negatives land in the minutes branch.
	 */
	static public String formatDueInText(String datastring)
	{
		int minutes = SoltaviaUtils.parseIntOrDefault(datastring, 0);
		
		String dueTxt = "已到期";
		
		if(minutes == 0)
		{
			dueTxt = "已到期";
		}
		else if(minutes < 60)
		{
			dueTxt = minutes + "分钟后到期";
		}
		else if(minutes < 60 * 24)
		{
			int hours = minutes/60;
			dueTxt = hours + "小时后到期";
		}
		else if(minutes < 60 * 24 * 7)
		{
			int days = minutes/60/24;
			dueTxt = days + "天后到期";
		}
		else if(minutes == 60 * 24 *7)
		{
			dueTxt = "1周后到期";
		}
		
		return dueTxt;
	}
	
	/**
	 * Joins reminder offsets with commas, writing 到期提醒 for 0 and 提前 once before the first non-zero
	 * entry, e.g. 0, 30 and 120 give 到期提醒,提前30分钟,2小时; offsets over a week add no text but still
	 * get a comma, and a null or empty list gives 不提醒.
	 */
	public static String formatReminderList(ArrayList<String> datastring)
	{
		if(datastring!=null && !datastring.isEmpty())
		{
			StringBuilder strB = new StringBuilder();
			for (int position = 0; position < datastring.size(); ++position)
			{
				int minutes = SoltaviaUtils.parseIntOrDefault(datastring.get(position), 0);
				
				if(minutes == 0)
				{
					strB.append("到期提醒");
				}
				else
				{
					// Checks the whole text built so far, so 提前 is written only once however many
					// non-zero offsets follow.
					if(!strB.toString().contains("提前"))
					{
						strB.append("提前");
					}
				
					if(minutes < 60)
					{
						strB.append(minutes + "分钟");
					}
					else if(minutes < 60 * 24)
					{
						int hours = minutes/60;
						strB.append(hours + "小时");
					}
					else if(minutes < 60 * 24 * 7)
					{
						int days = minutes/60/24;
						strB.append(days + "天");
					}
					else if(minutes == 60 * 24 *7)
					{
						strB.append("1周");
					}
				}
				if (position < datastring.size() - 1) 
				{
					strB.append(",");
				}
			} 
			return strB.toString();
		}
		else
		{
			return "不提醒";
		}
	}
	
	/**
	 * Returns MM-dd HH:mm for a yyyy-MM-dd HH:mm string, or an empty string when it does not
	 * parse.
	 */
	static public String formatMonthDayTime(String time)
	{
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dt;
		String timeTxt="";
		try {
			dt = f.parse(time);
			java.text.SimpleDateFormat f1 = new java.text.SimpleDateFormat("MM-dd HH:mm");
			timeTxt = f1.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeTxt;
	}
	
	/**
	 * Drops the year when the date falls in the current year; in date4j patterns YYYY and DD are
	 * year and day and hh is the 24-hour hour, so the text needs a time part for these patterns to
	 * format.
	 */
	static public String formatSmartDate(String datestring)
	{
		DateTime nowTime = DateTime.now(TimeZone.getDefault());
		DateTime endTime = new DateTime(datestring);
		
		if(nowTime.getYear().intValue() == endTime.getYear().intValue())
		{
			return endTime.format("MM-DD hh:mm");
		}
		else
		{
			return endTime.format("YYYY-MM-DD hh:mm");
		}
	}
	
	/**
	 * Returns MM-dd for a yyyy-MM-dd HH:mm string, or an empty string when it does not parse.
	 */
	static public String formatMonthDay(String time)
	{
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date dt;
		String timeTxt="";
		try {
			dt = f.parse(time);
			java.text.SimpleDateFormat f1 = new java.text.SimpleDateFormat("MM-dd");
			timeTxt = f1.format(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return timeTxt;
	}
	
	/**
	 * Same lookup as getWeekdayName; weekday must be 1 to 7.
	 */
	public static String getWeekdayLabel(int weekday)
	{
		return "星期" + DAY_NAMES[weekday - 1];
	}
	
	/**
	 * Weekday label for today shifted by nDays, e.g. 1 on a Saturday gives DAY_OF_WEEK 1 and so
	 * 星期日.
	 */
	public static String getDayOffsetLabel(int nDays)
	{
		GregorianCalendar c = new GregorianCalendar();
		c.add(GregorianCalendar.DATE, nDays);
		
		int weekday = c.get(GregorianCalendar.DAY_OF_WEEK);
		return getWeekdayLabel(weekday);
	}
	
	/**
	 * If the timer already belongs to this job, only the timer page is reopened; otherwise a new
	 * current task with the job summary and start time is stored in JobManager and the timer
	 * screen is opened, so TomatoTimer's job id must not be null.
	 */
	public static void startTomatoTask(Activity fromActivity, JobDetailContent job)
	{
		if(TomatoTimer.getInstance().getJobId().equals(job.getId()))
		{
			TomatoTimer.getInstance().openTomatoPage(fromActivity);
		}
		else
		{
			// One DateTime feeds both the stored clock_start and the start time given to the timer
			// screen, so the two agree.
			DateTime nowTime = DateTime.now(TimeZone.getDefault());
			
			TomatoTaskListContent.TomatoTaskContent task = new TomatoTaskListContent.TomatoTaskContent();
			task.setId(job.getId());
			task.setContent(getJobContentSummary(job));
			task.setClock_start(nowTime.getMilliseconds(TimeZone.getDefault()) + "");
			
			JobManager.getInstance().setCurrentTomatoTask(task);
			ActivityNavigator.openTomatoTimer(fromActivity, job.getId(), task.getContent(), nowTime.getMilliseconds(TimeZone.getDefault()));
		}
	}
	
	/**
	 * Counts ASCII letters as half a unit and every other char, digits and punctuation included,
	 * as one, then truncates, e.g. ab中 gives 0.5 + 0.5 + 1 = 2 and abc gives 1.
	 */
	public static int countDisplayLength(String text)
	{
		float valueLength = 0;

		if(text != null)
		{
			for (int i = 0; i < text.length(); i++) {
			    // 获取一个字符
			    String temp = text.substring(i, i + 1);
			    // 英文字母按半个字符计算
			    if((temp.charAt(0)>='a'&&temp.charAt(0)<='z')||(temp.charAt(0)>='A'&&temp.charAt(0)<='Z'))
			    {
			    	valueLength+=0.5;
			    }
			    else
			    {
			         valueLength+=1;
			    }
			}
		}
		 
		return (int)valueLength;
	}
	
	/**
	 * Stops the timer and clears JobManager's current task only when that task's id equals jobId;
	 * any other job leaves the running timer alone.
	 */
	public static void cancelTomatoIfMatch(String jobId)
	{
		TomatoTaskListContent.TomatoTaskContent task = JobManager.getInstance().getCurrentTomatoTask();
		if(task != null && task.getId().equals(jobId))
		{
			TomatoTimer.getInstance().stop();
			JobManager.getInstance().setCurrentTomatoTask((TomatoTaskListContent.TomatoTaskContent)null);
		}
	}
	
	/**
	 * Queries the Uri directly for the DATA column and closes the cursor in finally; a null
	 * cursor, an empty result or any error gives an empty string.
	 */
	public static String getPathFromUriContext(Uri uri, Context context)
	{
		String imagePath = "";
		Cursor cursor = null;
		try
		{
			String[] filePathColumn = {MediaStore.Images.Media.DATA}; 
			cursor =context.getContentResolver().query(uri, filePathColumn, null,null,null);
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			
			//将光标移至开头 ， 
			cursor.moveToFirst(); 
			//根据列索引取值 
			imagePath = cursor.getString(columnIndex);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			imagePath = "";
		}
		finally
		{
			closeStreams(cursor);
		}
		
		return imagePath;
	}
	
	/**
	 * Consumes clicks without acting; setting it marks a view clickable, so taps on it are not
	 * passed to views behind it.
	 */
	public static class EmptyClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			
		}	
	}
	
	/**
	 * The default notification sound counts as present; any other Uri is resolved to a path
	 * through the media store and checked on disk, so a Uri the store cannot resolve gives an
	 * empty path and false, and a null ringtoneUrl throws.
	 */
	public static boolean isRingtoneExisting(String ringtoneUrl)
	{
		boolean existing = true;
		
		final Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);			
		if(!ringtoneUrl.equals(defaultUri.toString())){				
			//file://storage/sdcard0/notifications/free.ogg
			Uri uri =  Uri.parse(ringtoneUrl);
			
			File ringtoneFile = new File(getPathFromUriContext(uri, IKanApplication.appContext));
			if(!ringtoneFile.exists()){
				existing = false;
			}						
		}
		
		return existing;
	}
	
	/**
	 * Used with fastjson serialization to leave out null values, empty strings and empty lists;
	 * every other value, including zero numbers and empty maps or arrays, is written.
	 */
	public static class NonEmptyPropertyFilter implements PropertyFilter
	{
		@Override
		public boolean apply(Object object, String propertyName, Object propertyValue) 
		{
			if(propertyValue == null){
				return false;
			}else{
				if(propertyValue instanceof String){
					
					if(!((String)propertyValue).equals("")){
						return true;
					}else{
						return false;
					}
				}else if(propertyValue instanceof List){
					
					if(!((List<?>)propertyValue).isEmpty()){
						return true;
					}else{
						return false;
					}
				}
			}
			
			return true;
		}		
	}
	
	
	
	/**
	 * Uses the focused view's window token; HIDE_NOT_ALWAYS leaves the keyboard up when it was
	 * shown with SHOW_FORCED, and a null view does nothing.
	 */
	public static void hideKeyboard(Activity activity, View focusView)
	{		
		if(focusView != null){
			InputMethodManager imm =  (InputMethodManager) activity
	                  .getSystemService(Context.INPUT_METHOD_SERVICE);
			
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@SuppressLint("NewApi")
	public static void copyToClipboard(Context context, String text)
	{
		// Below API 11 only the text-package clipboard class exists, so the service is cast to it;
		// from 11 on the content clipboard is used. The toast shows only for non-empty text, and a
		// null text throws at that check.
		if(Build.VERSION.SDK_INT < 11) 
		{	
			ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text);
		}
		else
		{
			android.content.ClipboardManager cm = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text);
		}	
		
		if(!text.equals("")){
			
			SoltaviaUtils.showToast("复制成功", 10);
		}
	}
	
	/**
	 * Writes the bitmap as JPEG at quality 80, replacing the file; returns false for a null bitmap
	 * or any write error.
	 */
	public static boolean saveBitmap(String filepath, Bitmap bmp)
	{
		boolean success = false;
		
		if(bmp != null){
			try 
			{
				File file = new File(filepath);
				file.createNewFile();
				FileOutputStream outputStream = new FileOutputStream(file);
				bmp.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);			
				outputStream.close();
				success = true;
			
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		return success;
	}
	
	/**
	 * Decodes the image toward 640×640 and writes it as a new JPEG in the image directory, named
	 * after the current milliseconds, returning that path; an empty path or an undecodable image
	 * gives null.
	 */
	public static String saveForUpload(String filepath)
	{
		String compressedPath = null;
		
		if(filepath != null && !filepath.equals("")){
			
			Bitmap bmp = decodeSampledBitmap(filepath);			
			if(bmp != null){
				long timestamp = System.currentTimeMillis();
				
				compressedPath = AppConstants.IMAGE_DIR_PATH + "temp_upload"+timestamp+".jpg";
				saveBitmap(compressedPath, bmp);
			}else{
				compressedPath = null;
			}
		}		
		
		return compressedPath;
	}
	
	/**
	 * Same as saveForUpload, but the decoded image is first rotated upright by its EXIF angle;
	 * Bitmap.compress writes pixels without an orientation tag, so the rotation has to be baked
	 * into the pixels.
	 */
	public static String compressAndSaveForUpload(String filepath)
	{
		String compressedPath = null;
		
		if(filepath != null && !filepath.equals("")){
			
			Bitmap bmp = decodeSampledBitmap(filepath);
			int angle = getExifRotation(filepath);
			if(angle != 0){
				bmp = rotateBitmap(angle, bmp);
			}
			
			if(bmp != null){
				
				long timestamp = System.currentTimeMillis();				
				compressedPath = AppConstants.IMAGE_DIR_PATH + "temp_upload"+timestamp+".jpg";
				saveBitmap(compressedPath, bmp);
			}else{
				compressedPath = null;
			}
		}		
		
		return compressedPath;
	}
	
}
