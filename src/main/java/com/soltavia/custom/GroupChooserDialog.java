/*
 * Builds a chooser dialog that lists every project from the JobManager, followed by a cancel row,
 * and renders each row from either a project title or a plain string. The create factory wires the
 * row click. Choosing a project other than the current one reports its id to
 * OnGroupSelectedListener, either directly or, when a state is given and canChooseAll is set,
 * after a TaskOperationDialog click in which index 1 sets the auto-copy flag. String rows produce
 * no callback.
 */
package com.soltavia.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.content.ProjectDetailContent;
import com.soltavia.lite.R;

import java.util.ArrayList;

public class GroupChooserDialog extends ChoiceDialog {

	public GroupChooserDialog(Context context, String title,
			ListAdapter adapter, DialogInterface.OnClickListener listener) {
		super(context, title, adapter, listener);
	}

	public interface OnGroupSelectedListener {
		/**
		 * projectId is the chosen project's id converted to a string, and isAutoCopy is true only
		 * when the follow-up dialog reported index 1.
		 */
		public void onSelected(String projectId, boolean isAutoCopy);
	}

	public static class GroupAdapter extends BaseAdapter {

		/**
		 * A mixed list in which ProjectDetailContent rows show their title and String rows show
		 * their own text.
		 */
		private ArrayList<Object> items = null;
		private Activity activity = null;

		public GroupAdapter(Activity activity, ArrayList<Object> items) {
			this.items = items;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int id) {
			// Every row reports id 0, so clicks are resolved by position through getItem instead.
			return 0;
		}

		public class ViewHolder {
			TextView nameView;
			TextView descView;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// A recycled row keeps its holder in the tag, so findViewById runs only when a row is
			// first inflated.
			if(view==null){
				holder = new ViewHolder();
				LayoutInflater inflater = activity.getLayoutInflater();
				view = inflater.inflate(R.layout.dialog_choose_group_listarray, null);
				holder.nameView = (TextView)view.findViewById(R.id.choose_group_name);
				holder.descView = (TextView)view.findViewById(R.id.choose_group_desc);
				view.setTag(holder);
			}
			else{
				holder = (ViewHolder)view.getTag();
			}
			// The description line is hidden for every row type, since no branch below fills it.
			holder.descView.setVisibility(View.GONE);
			Object o = getItem(position);
			if (o instanceof String) {
				// The new-category entry is drawn grey and every other string black, and the
				// colour is set on each bind because rows are recycled.
				if(((String)o).equals("+新建分类")){
					holder.nameView.setTextColor(0xFFAAAAAA); 
				}
				else{
					holder.nameView.setTextColor(0xFF000000); 
				}
				holder.nameView.setText((String) o);
			} else if(o instanceof ProjectDetailContent){
				ProjectDetailContent content =  (ProjectDetailContent)o;
				holder.nameView.setText(content.getProject_title());
			}
			return view;
		}
	}

	public static GroupChooserDialog create(final Activity activity, final String state,
			final boolean canChooseAll, final String currentId, final OnGroupSelectedListener listener) {
		ArrayList<Object> items = new ArrayList<Object>();
		items.addAll(JobManager.getInstance().getAllProjects());
		// The cancel row sits last, so each project keeps the same index in the adapter as in the
		// project list.
		items.add("取消");
		final GroupAdapter adapter = new GroupAdapter(activity, items);
		GroupChooserDialog dialog = new GroupChooserDialog(activity,
				"修改所属分类", adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the adapter position, so the row object itself decides which
						// action runs.
						Object o = adapter.getItem(which);
						if (o instanceof String) {
							if (((String) o).equals("取消")) {
								// do nothing
							} else if (((String) o).equals("+新建分类")) {
							}
						} else if (o instanceof ProjectDetailContent) {
							final ProjectDetailContent project = (ProjectDetailContent) o;
							// Picking the project the item already belongs to does nothing, and
							// currentId must not be null.
							if (!currentId.equals(project.getId())) {
								if (state.equals("")) {// 无state时直接回调
									if (listener != null)
										listener.onSelected(project.getId()+"", false);
								} else {
									// 可以选择时先弹出选择框
									if (canChooseAll) {
										// project is held in a final local so the nested listener
										// can still report it once the second dialog is clicked,
										// where which == 1 becomes isAutoCopy.
										TaskOperationDialog
												.create(
														activity,
														false,
														false,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																if (listener != null)
																	listener.onSelected(project.getId()+"",
																			which == 1);
															}
														}).show();
									} else {// 否则直接回调
										if (listener != null)
											listener.onSelected(project.getId()+"", false);
									}
								}
							}
						}
					}
				});
		return dialog;
	}

}
