/*
 * Shows the jobs passed in the launching intent as swipeable pages, starting at the index the
 * intent gives. The inner adapter builds one JobDetailFragment per page and also listens for page
 * changes, keeping currentTab equal to the visible page. The title-bar buttons and the drop-down
 * menu forward their actions to the fragment at currentTab. Deleting a job removes it from
 * contentCache and from jobs, rebuilds the adapter, and only then asks JobManager to delete it.
 * Fragments share contentCache through getContent and putContent. The sound pool is built in
 * onCreate and released in onDestroy.
 */
package com.soltavia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solmevia.service.JobManager;
import com.soltavia.activity.jobdetail.JobDetailFragment;
import com.soltavia.base.AppSettings;
import com.soltavia.base.CachedFragmentPagerAdapter;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.DropDownMenu;
import com.soltavia.custom.TaskOperationDialog;
import com.soltavia.lite.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 任务详情界面
 */
public class JobDetailActivity extends GroupsBaseActivity {

	public final static String jobDetailAction = "action.tuishibenlite.jobdetail";

	/**
	 * Keys into soundIds and the only values playSound accepts, since no other key has a loaded
	 * sound id.
	 */
	public static final int soundDone = 0, soundDelete = 1;
	private ViewPager pager;
	private LinearLayout leftButton, rightButton, startButton, doneButton;
	private ImageView rightImage;
	private SoundPool soundPool;
	private JobPagerAdapter adapter = null;

	private ArrayList<JobDetailContent> jobs = null;
	/**
	 * The mutable map itself is handed out by getOptionValues, so every caller shares and edits
	 * one instance.
	 */
	private HashMap<String, String> optionValues = new HashMap<String, String>();
	
	/**
	 * Keyed by job id and filled by fragments through putContent; deleteJob removes entries by id,
	 * or by matching cycle source for a whole series.
	 */
	private HashMap<String, JobDetailContent> contentCache = new HashMap<String, JobDetailContent>();
	
	private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();

	/**
	 * 初始化声音
	 */
	public void initSounds(){
		// Allows up to 10 sounds at once on the system stream; both sounds are loaded once here
		// and reused for the activity's lifetime.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundIds.put(soundDone, soundPool.load(this, R.raw.done, 1));
		soundIds.put(soundDelete, soundPool.load(this, R.raw.delete, 1));
	}
	
	/**
	 * 播放声音
	 * @param sound
	 */
	public void playSound(int sound){
		// Reads the setting on every call, so toggling it takes effect at once; the lookup unboxes
		// the stored id, so sound must be one of the loaded keys.
		if(AppSettings.isOperateSoundEnabled())
			soundPool.play(soundIds.get(sound), 1, 1, 0, 0, 1);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives an empty list, so the getCount and size calls never meet null.
		jobs = getIntent().getParcelableArrayListExtra("INTENT_JOB_LIST_KEY");
		if(jobs == null) {
			jobs = new ArrayList<JobDetailContent>();
		}
		// Starting page; 0 when the intent has none. initViews reads it once the pager is laid
		// out.
		currentTab = getIntent().getIntExtra("INTENT_JOB_INDEX_KEY", 0);

		setContentView(R.layout.activity_job_detail);
		clearPendingPosition();
		initViews();
		initSounds();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Safe to release here because onCreate always creates the pool before the activity can be
		// destroyed.
		soundPool.release();
	}

	public HashMap<String, String> getOptionValues(){
		return optionValues;
	}
	
	public ViewPager getPager(){
		return pager;
	}
	
	public int getJobCount(){
		return jobs.size();
	}

	public JobDetailContent getContent(String id){
		return contentCache.get(id);
	}
	
	@Override
	public void onEvent(int eventCode, Object data) {
		
	}

	public void putContent(String id, JobDetailContent job){
		contentCache.put(id, job);
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		leftButton = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton = (LinearLayout) findViewById(R.id.groups_titlebar_right_btn);
		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A first tap while the current page's keyboard is open only closes it; the menu
				// opens on the next tap.
				if(adapter.getCurrentFragment().isKeyboardOpen())
					adapter.getCurrentFragment().hideSoftKeyboard();
				else
					showMoreMenu();
			}
		});
		
		startButton = (LinearLayout) findViewById(R.id.groups_titlebar_start_btn);
		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.getCurrentFragment().startTomato();

			}
		});
		
		doneButton = (LinearLayout) findViewById(R.id.groups_titlebar_done_btn);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				adapter.getCurrentFragment().completeJob();
			}
		});	
		
		rightImage = (ImageView) findViewById(R.id.groups_titlebar_right_image);
		rightImage.setImageResource(R.drawable.icon_menu);

		pager = (ViewPager) findViewById(R.id.job_detail_page);
		// Each new adapter gets a fresh time-based seed; deleteJob builds a replacement adapter
		// the same way.
		adapter = new JobPagerAdapter(getSupportFragmentManager(), System.currentTimeMillis());
		pager.setOnPageChangeListener(adapter);
		pager.setAdapter(adapter);
		
		// Posted so it runs after the pager is attached. setCurrentItem(0) would not fire
		// onPageSelected when the pager already shows page 0, so page 0 is selected by hand.
		pager.post(new Runnable() {
			
			@Override
			public void run() {
				if(currentTab != 0) {
					pager.setCurrentItem(currentTab, false);
				} else {
					adapter.onPageSelected(0);
				}
			}
		});
	}
	
	public void setRightImageResource(int resId){
		rightImage.setImageResource(resId);
	}
	
	public void setBottomButtonsVisible(boolean visible){
		if(visible){
			doneButton.setVisibility(View.VISIBLE);
			startButton.setVisibility(View.VISIBLE);
		} else {
			doneButton.setVisibility(View.GONE);
			startButton.setVisibility(View.GONE);			
		}
	}
	
	public void showMoreMenu(){
		ArrayList<String> values = new ArrayList<String>();
		// A locked job gets an extra first entry; the other labels are always offered.
		if(adapter.getCurrentFragment().isLocked()){
			values.add("标记未完成");
		}
		values.add("截止时间");
		values.add("重要程度");
		values.add("循环");
		values.add("所属分类");
		values.add("删除");
		new DropDownMenu(this, values, new DropDownMenu.OnItemPickedListener() {
			
			@Override
			public void onItemPicked(Object value) {
				String result = (String) value;
				// Items are matched by their label text: only delete is handled here, and every
				// other label goes to the fragment, so renaming an entry means changing
				// onOptionClicked as well.
				if(result.equals("删除")){
					confirmDelete(adapter.getCurrentFragment().getJobDetail());
				}else{
					adapter.getCurrentFragment().onOptionClicked(result);
				}
			}
		}).show(rightButton);
	}

	/**
	 * 确认删除
	 * @param content
	 */
	public void confirmDelete(final JobDetailContent content) {
		AlertDialog.Builder builder = DialogFactory
				.createAlertDialog(this, "确定删除任务?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A non-empty cycle type marks a repeating job, so the user must choose between
				// this occurrence and the whole series; a one-off job is always deleted alone with
				// mode 0.
				if(!content.getCycle_type().equals("")){
					TaskOperationDialog.create(JobDetailActivity.this, false, true, new DialogInterface.OnClickListener(){

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen button index becomes the mode string; deleteJob treats
							// only 1 as series delete, and every other index deletes just this
							// job.
							deleteJob(""+which, content);
							playSound(soundDelete);
						}
						
					}).show();
				} else {
					deleteJob("0", content);
					playSound(soundDelete);
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}
	
	/**
	 * 进行删除
	 * @param mode  
	 * 				0以当前任务为主
	 * 				1删除循环任务
	 * @param content
	 */
	private void deleteJob(String mode, JobDetailContent content){
		// Any running tomato for this job is cancelled before the job leaves the lists.
		SoltaviaUtils.cancelTomatoIfMatch(content.getId());
		if(mode.equals("1")){
			// Deleting a series drops every cached and listed job sharing the cycle source.
			// Removal goes through the iterators, since removing from the collections while
			// looping over them would throw ConcurrentModificationException.
			Iterator<Map.Entry<String, JobDetailContent>> cacheIter = contentCache.entrySet().iterator();
			while(cacheIter.hasNext()){
				Map.Entry<String, JobDetailContent> entry = cacheIter.next();
				if(entry.getValue().getCycle_source().equals(content.getCycle_source())){
					cacheIter.remove();
				}
			}
			Iterator<JobDetailContent> jobIter = jobs.iterator();
			while(jobIter.hasNext()){
				JobDetailContent job = jobIter.next();
				if(job.getCycle_source().equals(content.getCycle_source())){
					jobIter.remove();
				}
			}
		} else {
			contentCache.remove(content.getId());
			// Drops the first list element equal to content.
			jobs.remove(content);
		}
		// When no jobs remain the screen closes, but the JobManager delete below still runs.
		if (jobs.size() == 0) {
			finish();
		} else {
			// A new adapter replaces the old one so positions, the fragment map and the
			// page-change listener all match the shortened list.
			adapter = new JobPagerAdapter(getSupportFragmentManager(), System.currentTimeMillis());
			pager.setOnPageChangeListener(adapter);
			pager.setAdapter(adapter);
			// 如果当前已到达最后一页
			currentTab = currentTab < adapter.getCount() ? currentTab : currentTab - 1;
			// Same reason as in initViews: selecting page 0 again fires no page-change callback.
			if (currentTab == 0){
				adapter.onPageSelected(currentTab);
			} else {
				pager.setCurrentItem(currentTab);
			}
		}
		// Series mode asks the manager to delete the whole series; any other mode deletes this job
		// only.
		if(mode.equals("1"))
			JobManager.getInstance().deleteJobSeries(content);
		else
			JobManager.getInstance().deleteJob(content);
	}

	private void countPages() {
		adapter.getCount();
	}

	private void syncPager() {
		adapter.getCount();
		pager.getCurrentItem();
	}

	/**
	 * 指派上一条还是下一条
	 */
	public void moveToNeighbor() {
		playSound(soundDone);
		// With one job left there is no neighbour, so the screen closes after 500 ms, letting the
		// done sound play first.
		if(jobs.size() == 1){
			pager.postDelayed(new Runnable(){
				public void run(){
					IKanApplication.finishActivityDelayed(JobDetailActivity.this);
				}
			}, 500);
		} else if (currentTab == getJobCount() - 1) {
			int page = pager.getCurrentItem() - 1;
			pager.setCurrentItem(page, true);
		} else {
			int page = pager.getCurrentItem() + 1;
			pager.setCurrentItem(page, true);
		}
	}

	/**
	 * 任务详情页面滑动适配类
	 */
	public class JobPagerAdapter extends CachedFragmentPagerAdapter 
		implements ViewPager.OnPageChangeListener{

		/**
		 * Maps position to the fragment createFragment built; stays empty until pages are created,
		 * so lookups can return null.
		 */
		private HashMap<Integer, JobDetailFragment> fragments = new HashMap<Integer, JobDetailFragment>();
		
		public JobPagerAdapter(FragmentManager fm, long seed){
			super(fm, seed);
			fragments.clear();
		}
		
		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Fragment createFragment(int position) {
			JobDetailFragment fragment = new JobDetailFragment();
			JobDetailContent content = jobs.get(position);
			fragment.bind(JobDetailActivity.this, content, position);
			fragments.put(position, fragment);
			return fragment;
		}
		
		/**
		 * Returns a new list, so callers can change it without touching the map.
		 */
		public ArrayList<JobDetailFragment> getFragments(){
			ArrayList<JobDetailFragment> f = new ArrayList<JobDetailFragment>();
			f.addAll(fragments.values());
			return f;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Updated first because getCurrentFragment and loadPage below both read currentTab.
			currentTab = position;
			clearPendingPosition();
			syncPager();
			countPages();
			JobDetailFragment fragment = getCurrentFragment();
			// A page whose fragment hasn't been created yet is loaded instead of refreshed.
			if(fragment != null){
				fragment.refreshIfBound();
				fragment.hideSoftKeyboard();
			} else {
				loadPage(currentTab);
			}
			
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		/**
		 * Null when the page at currentTab has no fragment yet; the onActivityResult and
		 * onConfigurationChanged callers check for this.
		 */
		public JobDetailFragment getCurrentFragment(){
			return fragments.get(currentTab);
		}
		
		/**
		 * Reads the list directly, so it works even before the page's fragment exists.
		 */
		public JobDetailContent getCurrentContent(){
			return jobs.get(currentTab);
		}
	}
	
	public JobDetailFragment getCurrentFragment(){
		return adapter.getCurrentFragment();
	}

	@Override
	public void onProfileCheck(boolean isCached) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results only to the visible page's fragment; other pages never receive them.
		JobDetailFragment fragment = adapter.getCurrentFragment();
		if(fragment != null)
			fragment.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDataReceived(Object data) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the visible fragment gets the configuration change.
		JobDetailFragment fragment = adapter.getCurrentFragment();
		if(fragment != null)
			fragment.onConfigurationChanged(newConfig);
	}
}
