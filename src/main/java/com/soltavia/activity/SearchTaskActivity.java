/*
 * Runs a keyword search over jobs and lists the matches. A search starts from the title-bar button
 * or the keyboard's search action. Each new search cancels the running one. It then fills the
 * shared `results` list in two steps: cycle-generation jobs synchronously in `onPreExecute`, then
 * complete jobs fetched in the background and handed back through a handler. `TaskAdapter` renders
 * `results`, and tapping a row opens the job detail with a copy of the list and the tapped index.
 */
package com.soltavia.activity;

import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.solmevia.service.JobManager;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.lite.R;

import java.util.ArrayList;

public class SearchTaskActivity extends GroupsBaseActivity {
	public static final String SEARCH_TASK_ACTION = "action.tuishibenlite.searchtask";
	
	private EditText searchEdit;
	private TextView   emptyHint;
	private ListView   resultList;
	
	/**
	 * Shared by the search task, the adapter and `openJobDetail`. It is only changed on the UI
	 * thread, in `onPreExecute` and in the result handler.
	 */
	private ArrayList<JobDetailContent> results = new ArrayList<JobDetailContent>();
	private TaskAdapter adapter;
	
	/**
	 * Holds the running search so a newer one can cancel it. It is reset to null when a search
	 * finishes normally.
	 */
	private SearchTask searchTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_task);
		initViews();
	}
	
	public void initViews() 
	{
		//返回
		LinearLayout backLayout = (LinearLayout)findViewById(R.id.groups_titlebar_left_btn);
		backLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
        
		//搜索
		LinearLayout submitLayout = (LinearLayout)findViewById(R.id.groups_titlebar_right_btn);
		submitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String query = searchEdit.getText().toString().trim();
				if(query.equals("")){
					SoltaviaUtils.showToast("请输入搜索关键词", 10);
				}	
				else
				{
					SoltaviaUtils.hideKeyboard(SearchTaskActivity.this, searchEdit);
					// Cancelling makes the old task's handler drop its late results via
					// `isCancelled()`. A cancelled AsyncTask gets `onCancelled` instead of
					// `onPostExecute`, so it never touches `searchTask`.
					if(searchTask != null)
					{
						searchTask.cancel(true);
					}
					searchTask = new SearchTask(query);
					searchTask.execute();					
				}
			}
		});
		
		//输入框
		searchEdit = (EditText) findViewById(R.id.title_bar_search_edit);
		// The keyboard's search key repeats the button's logic below. Returning true only for that
		// action leaves other editor actions to the default handling.
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
		     @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
		         boolean flag = false;
		         if(actionId == EditorInfo.IME_ACTION_SEARCH)
		         {	
		        	 String query = searchEdit.getText().toString().trim();
		        	 if(query.equals("")){
		 				SoltaviaUtils.showToast("请输入搜索关键词", 10);
		 			 }	
		 			 else
		 			 {
		 				 SoltaviaUtils.hideKeyboard(SearchTaskActivity.this, searchEdit);
		 				 if(searchTask != null)
		 				 {
		 					 searchTask.cancel(true);
		 				 }
		 				 searchTask = new SearchTask(query);
		 				 searchTask.execute();					
		 			 }
		        	 flag = true;
		         }
		         return flag; 
		     } 
		}); 
		
		resultList = (ListView) findViewById(R.id.search_list);
		adapter = new TaskAdapter();
		resultList.setAdapter(adapter);
		
		emptyHint = (TextView) findViewById(R.id.empty_hint);
		// Hidden until a search finishes with no matches.
		emptyHint.setVisibility(View.INVISIBLE);
	}
	
	public class SearchTask extends AsyncTask<Void, Void, Void>{
		private String keyword = "";
		SearchTask(String keyword){
			this.keyword = keyword;
		}
		
		protected Void doInBackground(Void... unused) 
		{	
			// Runs off the UI thread, so the filtered list is posted to `resultHandler` rather
			// than added to `results` directly.
			ArrayList<JobDetailContent> allJobs = JobManager.getInstance().getCompleteJobs(null);		
			ArrayList<JobDetailContent> jobs = filterByKeyword(allJobs, keyword);
			Message msg = new Message();
			msg.what = 0;
			msg.obj  = jobs;
			resultHandler.sendMessage(msg);
			return null;
		}
		
		/**
		 * This handler is created when the task is constructed on the UI thread, so it runs on the
		 * main looper and may touch the adapter; jobs found in the background are appended after
		 * the ones added in onPreExecute, unless a newer search has cancelled this one.
		 */
		private Handler resultHandler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ArrayList<JobDetailContent> jobs = (ArrayList<JobDetailContent>)msg.obj;
				if(jobs != null && !jobs.isEmpty() && !isCancelled()){
					results.addAll(jobs);
					adapter.notifyDataSetChanged();
				}
			}
		};
			 
		@Override
		protected void onPostExecute(Void result) {
			searchTask = null;
			// Checks the combined list from both steps, so the hint shows only when neither the
			// cycle-generation jobs nor the complete jobs matched.
			if(results.isEmpty()){
				emptyHint.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		};
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			emptyHint.setVisibility(View.INVISIBLE);
			// Clearing here, before `execute` starts the background work, means each search shows
			// only its own matches, never the previous query's.
			results.clear();
			ArrayList<JobDetailContent> cycleJobs = JobManager.getInstance().getJobsWithCycleGeneration();
			results.addAll(filterByKeyword(cycleJobs, keyword));
			adapter.notifyDataSetChanged();
		};
	}
	
	/**
	 * Keeps the jobs whose summary contains `keyword` as a plain, case-sensitive substring: "milk"
	 * matches "buy milk" but not "Milk". A null list yields an empty result rather than an error.
	 */
	private ArrayList<JobDetailContent> filterByKeyword(ArrayList<JobDetailContent> list, String keyword){
		ArrayList<JobDetailContent> results = new ArrayList<JobDetailContent>();
		if(list != null){
			for(JobDetailContent job : list){
				String content = SoltaviaUtils.getJobContentSummary(job);
				if(content.contains(keyword)){
					results.add(job);
				}
			}
		}
		return results;
	}
	
	public class TaskAdapter extends BaseAdapter {

		public class ViewHolder {
			LinearLayout rootView;
			ImageView    iconView;
			TextView     contentView;
			TextView     timeView;
		}
		
		@Override
		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int position) {
			return results.get(position);
		}

		@Override
		public long getItemId(int location) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
		    // Standard holder pattern: the row's child views are looked up once when it is
		    // inflated, then reused through the tag when the list recycles the row.
		    if(convertView == null){
		    	convertView =  getLayoutInflater().inflate(R.layout.listarray_complete_task,  null);
		    	viewHolder = new ViewHolder();
		    	viewHolder.timeView    = (TextView)convertView.findViewById(R.id.task_time);
		    	viewHolder.contentView = (TextView)convertView.findViewById(R.id.task_content);
		    	viewHolder.rootView = (LinearLayout)convertView.findViewById(R.id.task_root);
		    	convertView.setTag(viewHolder);
		    }
		    else{
		    	viewHolder = (ViewHolder)convertView.getTag();
		   	}
			
			final JobDetailContent job = (JobDetailContent)getItem(position);
			if(job != null){
				viewHolder.contentView.setText(SoltaviaUtils.buildSpannableTitle(job));
				// Reset on every bind because a recycled row may have been hidden (GONE) for a job
				// with no end date.
				viewHolder.timeView.setVisibility(View.VISIBLE);
				// Paint flags persist on recycled rows, so strike-through is explicitly set for
				// completed jobs and explicitly cleared for the rest. Completed jobs show their
				// completion time, and others show their end time if they have one.
				if(job.getStatu().equals("3-complete")){
					int flags = viewHolder.contentView.getPaintFlags();
					flags |= Paint.STRIKE_THRU_TEXT_FLAG;
					viewHolder.contentView.getPaint().setFlags(flags);
					viewHolder.timeView.setText(SoltaviaUtils.formatTimeOnly(job.getComplete_date()));
				}else{
					int flags = viewHolder.contentView.getPaintFlags();
					flags = flags & ~Paint.STRIKE_THRU_TEXT_FLAG;
					viewHolder.contentView.getPaint().setFlags(flags);
					if(job.getEnd_date().equals("")){
						viewHolder.timeView.setVisibility(View.GONE);
					}
					else{
						viewHolder.timeView.setText(SoltaviaUtils.formatTimeOnly(job.getEnd_date()));
					}
				}
				
				// A new listener per bind captures this row's job, so a recycled row never opens
				// the job it showed before.
				viewHolder.rootView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openJobDetail(job.getId());		
					}
				});
			}
			return convertView;
		}
	}
	
	@Override
	public void onProfileCheck(boolean isSuccess){
		
	}
	
	@Override
	public void onDataReceived(Object data){
		
	}
	
	/**
	 * Copies `results` and finds the index of `jobId`. The loop does not stop early, so with
	 * duplicate ids the last match wins. For ids [a, b, c] and "b", position is 1. If no id
	 * matches, nothing opens.
	 */
	public void openJobDetail(String jobId)
	{	
		ArrayList<JobDetailContent> jobs = new ArrayList<JobDetailContent>();
		int position=-1;
		for(int i=0;i<results.size();i++){
			jobs.add(results.get(i));
			if(results.get(i).getId().equals(jobId))
				position=i;	
		}
		if(position!=-1){
			ActivityNavigator.openJobDetail(this, jobs,position);
		}
	}
}
