/*
 * Builds a two-option choice dialog for a repeating task to claim, delete or modify either this
 * occurrence only or this and later ones. canClaim takes priority over showDelete, and modify is
 * the fallback when both are false. The private constructor makes create the only way in.
 */
package com.soltavia.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class TaskOperationDialog extends ChoiceDialog
{
	private TaskOperationDialog(Context context, String title, ArrayList<String> items, DialogInterface.OnClickListener listener)
	{
		super(context, title, items, listener);
	}

	public static TaskOperationDialog create(Activity activity, boolean canClaim, boolean showDelete, DialogInterface.OnClickListener listener)
	{
		ArrayList<String> items = new ArrayList<String>();
		if(canClaim)
		{
			items.add("仅认领此次任务");
			items.add("认领此次及以后的任务");
		}
		else if(showDelete)
		{
			items.add("仅删除此次任务");
			items.add("删除此次及以后的任务");
		}
		else
		{
			items.add("仅修改此次任务");
			items.add("修改此次及以后的任务");
		}
		return new TaskOperationDialog(activity, "请选择", items, listener);
	}
}
