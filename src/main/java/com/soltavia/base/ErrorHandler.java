/*
 * Maps the error code carried in a BaseContent to a fixed reaction: a dialog or a toast with a
 * preset message, after which the activity is closed with a delay. The static errorEntries table
 * is filled once when the class loads and is searched in order, stopping at the first matching
 * code. A null content skips the table and finishes the activity directly.
 */
package com.soltavia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.soltavia.activity.IKanApplication;
import com.soltavia.content.BaseContent;

import java.util.ArrayList;

public class ErrorHandler {

	private static final String DIALOG_TYPE = "DIALOG";
	private static final String TOAST_TYPE = "TOAST";
	
	private static final String ERROR_LIVEROOM_DELETED_CODE = "ERROR_LIVEROOM_DELETED";
	private static final String errorMessage = "抱歉,您查看的信息已删除";
	
	/**
	 * A single entry is registered: the deleted-item code, shown as a dialog.
	 */
	private static ArrayList<ErrorEntry> errorEntries =
			new ArrayList<ErrorEntry>();
	static {
		errorEntries.add(new ErrorEntry(ERROR_LIVEROOM_DELETED_CODE, DIALOG_TYPE, errorMessage));
	}
	
	public static class ErrorEntry {
		private String code = "";
		private String type = "";
		private String message = "";
		
		ErrorEntry(String code, String type, String message) {
			this.code = code;
			this.type = type;
			this.message = message;
		}
		
		public String getType() {
			return type;
		}
		public void setType(String type) {
			this.type = type;
		}
		public String getMessage() {
			return this.message;
		}
		public void setMessage(String message) {
			this.message = message;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
	
	/**
	 * Codes with no entry, and entries whose type is neither DIALOG nor TOAST, show nothing and
	 * leave the activity open. Because equals is called on the entry's code, a null error code
	 * simply fails to match.
	 */
	public static void handleError(final Activity activity,  BaseContent jc) {
		if (jc != null) {
			for (int i = 0; i < errorEntries.size(); i++) {
				if (errorEntries.get(i).getCode().equals(jc.getErrorcode())) {
					// found, show error with type
					if (errorEntries.get(i).getType().equals(DIALOG_TYPE)) {
						showErrorDialog(activity, errorEntries.get(i).getMessage());
					} else if (errorEntries.get(i).getType().equals(TOAST_TYPE)){
						showErrorToast(activity, errorEntries.get(i).getMessage());
					}
					
					break;
				}
			}
		} else {
			IKanApplication.finishActivityDelayed(activity);
		}
	}
	
	/**
	 * The dialog cannot be cancelled, so the only way out is the positive button, whose click
	 * closes the activity.
	 */
	public static void showErrorDialog(final Activity activity, String message) {
		final AlertDialog.Builder adb = new AlertDialog.Builder(activity);
		adb.setMessage(message);
		adb.setPositiveButton("确定",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				IKanApplication.finishActivityDelayed(activity);
			}
		});
		
		adb.setCancelable(false);
		adb.create();
		adb.show();
	}

	/**
	 * Unlike the dialog path, the close is scheduled at once, while the toast is still on screen.
	 */
	public static void showErrorToast(final Activity activity, String message) {
		SoltaviaUtils.showToast(message, 10);
		IKanApplication.finishActivityDelayed(activity);
	}
}
