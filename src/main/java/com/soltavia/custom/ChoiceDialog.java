/*
 * Wraps an AlertDialog that shows a titled list of choices, built either from strings with a
 * cancel entry appended or from a ListAdapter. Picking a row first dismisses the dialog and then
 * forwards the click to the caller's listener. The dialog field is created in the constructor, so
 * show and dismiss can be called straight away.
 */
package com.soltavia.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;

import com.soltavia.base.DialogFactory;

import java.util.ArrayList;

public class ChoiceDialog {

	public AlertDialog dialog = null;
	
	public ChoiceDialog(Context context,String title,ArrayList<String> items,final DialogInterface.OnClickListener listener){
		// The caller's list is changed in place, so the cancel entry becomes its last element and
		// the indices passed to the listener still match the caller's items.
		items.add("取消");//添加取消项
		CharSequence[] itemStrs = items.toArray(new CharSequence[items.size()]);
		AlertDialog.Builder builder = DialogFactory.createAlertDialog(
						context, "");
		builder.setItems(itemStrs, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				// The check compares by text, so any caller item equal to the cancel label is also
				// swallowed rather than forwarded.
				if(!items.get(which).equals("取消") && listener!=null)
					listener.onClick(dialog, which);
			}
		});
		builder.setTitle(title);
		dialog = builder.create();
	}
	
	public ChoiceDialog(Context context,String title,ListAdapter adapter,final DialogInterface.OnClickListener listener){
		AlertDialog.Builder builder = DialogFactory.createAlertDialog(
				context, "");
		// The adapter variant forwards every row, including any cancel row the adapter holds, so
		// filtering is left to the listener.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismiss();
				if(listener!=null)
					listener.onClick(dialog, which);
			}
		});
		builder.setTitle(title);
		dialog = builder.create();
	}
	
	public void show(){
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();		
	}
}
