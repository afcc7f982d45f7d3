/*
 * Collects a new task on one form: its text, end date with reminders, repeat cycle, priority
 * level, project, sub-task lines, and image or voice attachments. All of these build up in a
 * single JobDetailContent held by the activity. onCreate builds the views and seeds the task from
 * intent extras and defaults, and onResume redraws every section from that object. Each picker or
 * dialog writes into the object and then redraws only its own section. Sub-task rows exist only as
 * EditText views until collectSubTasks copies them back, and the confirm button validates, saves
 * through JobManager and finishes the activity after a delay.
 */
package com.soltavia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.soldedor.TimeParser;
import com.solmevia.service.JobManager;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.AppConstants;
import com.soltavia.base.BitmapCache;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.GroupsPresenter;
import com.soltavia.base.JobDetailView;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.ProjectDetailContent;
import com.soltavia.content.UploadFileResultContent;
import com.soltavia.custom.FlagSelectDialog;
import com.soltavia.custom.GroupChooserDialog;
import com.soltavia.custom.GroupChooserDialog.OnGroupSelectedListener;
import com.soltavia.custom.KeyboardLayout;
import com.soltavia.custom.RepeatSelectDialog;
import com.soltavia.custom.ScanImageDialog;
import com.soltavia.custom.VoiceInputDialog;
import com.soltavia.lite.R;
import com.woniu.image.ImageLoader;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.util.ArrayList;

/**
 * Serves as the JobDetailView for GroupsPresenter; the voice callbacks below get back, as their
 * key, the VoiceItemHolder this class passes to presenter.playVoice.
 */
public class CreateTaskActvity extends GroupsBaseActivity implements
		JobDetailView {
	
	public static final String ACTION_CREATE_JOB = "action.tuishibenlite.createjob";
	
	private EditText contentEdit;
	private HorizontalScrollView attachmentScroll;
	private LinearLayout attachmentLayout;
	private LinearLayout subTaskLayout;
	private ScrollView scrollView;
	private ImageButton endDateButton;
	private ImageButton repeatButton;
	private ImageButton levelButton;
	private ImageButton projectButton;
	private ImageButton picButton;
	private ImageButton voiceButton;
	private LinearLayout titleLeftButton;
	private LinearLayout titleRightButton;
	private LinearLayout bottomLayout;
	
	private ImageView endDateIcon;
	private TextView endDateText;
	private ImageView repeatIcon;
	private TextView repeatText;
	private ImageView flagIcon;
	private TextView flagText;
	private TextView projectText;
	
	/**
	 * Created and attached in onCreate and driven by onResume and onPause; within this class it is
	 * used only to play voice attachments.
	 */
	private GroupsPresenter presenter;
	
	/**
	 * The one task being edited: every refresh method reads it and every picker writes to it, so
	 * the on-screen summary is always redrawn from this object rather than kept separately.
	 */
	private JobDetailContent jobDetail = new JobDetailContent();
	
	private KeyboardLayout keyboardLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_job);
		initViews();
		
		// An end date passed in by the caller is stored as text in the year-month-day
		// hour:minute:second pattern, the same string form that the end-date screen and TimeParser
		// write into end_date.
		DateTime endDate = (DateTime) getIntent().getSerializableExtra("INTENT_JOB_END_DATE_KEY");
		if (endDate != null){
			jobDetail.setEnd_date(endDate.format("YYYY-MM-DD hh:mm:ss"));
		}
		String projectId = getIntent().getStringExtra("INTENT_JOB_PROJECT_KEY");
		if (projectId != null){
			jobDetail.setProject_id(projectId);
		}	
		
		// Default level "1-normal" is the case refreshLevel hides, and status "2-normal" is
		// written again at save time.
		jobDetail.setLevel("1-normal");
		jobDetail.setStatu("2-normal");

		// The presenter is created, given this view, and started with null arguments; the
		// orientation check comes last because it needs bottomLayout, which initViews has already
		// looked up.
		presenter = new GroupsPresenter(this);
		presenter.attachView(this);
		presenter.onCreate(null, null);
		updateLayoutForOrientation();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the end-date screen, camera or gallery,
		// so each section is rebuilt from jobDetail; sub-task rows are rebuilt from the list last
		// stored by collectSubTasks.
		refreshAll();
		presenter.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		presenter.onPause();
	}
	
	private void initViews() {
		scrollView = (ScrollView) findViewById(R.id.create_job_scrollview);
		bottomLayout = (LinearLayout) findViewById(R.id.create_job_bottom);
		
		this.keyboardLayout = (KeyboardLayout) findViewById(R.id.create_job_root);
		// Two keyboard state codes are handled: -2 copies the sub-task rows into jobDetail, and -3
		// scrolls the focused sub-task row into view. Both are posted on the root layout with a
		// 100 ms delay instead of running inside the callback; any other code is ignored.
		this.keyboardLayout.setStateListener(new KeyboardLayout.KeyboardStateListener() {
			@Override
			public void onStateChanged(int state) {
				if (state == -2) {
					keyboardLayout.postDelayed(new Runnable() {
						public void run() {
							collectSubTasks();
						}
					}, 100);
				} else if (state == -3) {
					keyboardLayout.postDelayed(new Runnable() {
						public void run() {
							scrollToFocusedSubTask();
						}
					}, 100);
				}
			}
		});
		
		titleLeftButton = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);
		titleLeftButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CreateTaskActvity.this.finish();
			}
		});
		
		titleRightButton = (LinearLayout) findViewById(R.id.groups_titlebar_right_btn);
		titleRightButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Empty trimmed content is rejected only when there are also no attachments, so a
				// task made of a photo or voice note alone can be saved. A repeating task
				// (non-empty cycle_type) also needs an end date, which is the same rule
				// showRepeatDialog enforces.
				if (contentEdit.getText().toString().trim().equals("") && (jobDetail.getResource() == null || jobDetail.getResource().isEmpty())){
					SoltaviaUtils.showToast("任务内容不能为空", 10);
				}else if (!jobDetail.getCycle_type().equals("") && jobDetail.getEnd_date().equals("")){
					SoltaviaUtils.showToast("循环任务不能无期限", 10);
				}else{
					// Rows are collected first so the saved object carries the current sub-task
					// text. The id is the current time in milliseconds turned into a decimal
					// string, and the content is the trimmed text of the main field.
					collectSubTasks();
					jobDetail.setStatu("2-normal");
					jobDetail.setId(System.currentTimeMillis() + "");
					jobDetail.setContent(contentEdit.getText().toString().trim());
					// The keyboard is hidden before the delayed finish so it does not stay up over
					// the previous screen.
					JobManager.getInstance().saveJob(jobDetail, true);
					SoltaviaUtils.hideKeyboard(CreateTaskActvity.this, contentEdit);
					IKanApplication.finishActivityDelayed(CreateTaskActvity.this);
				}
			}
		});
		((ImageView)findViewById(R.id.groups_titlebar_right_image)).setImageResource(R.drawable.icon_confirm);
		
		contentEdit = (EditText) findViewById(R.id.create_job_content);
		contentEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit re-parses the whole content with TimeParser. A non-empty result
				// becomes the end date and replaces the reminder list with the single entry "5",
				// overwriting a date or reminders chosen earlier. Text with no recognisable time
				// leaves the current date alone.
				String text = TimeParser.getTimeText(CreateTaskActvity.this, s.toString());
				if (!text.equals("")) {
					jobDetail.setEnd_date(text);
					ArrayList<String> reminds = new ArrayList<String>();
					reminds.add("5");
					jobDetail.setNotice_set(reminds);
					refreshEndDate();
				}
			}
		});
		
		attachmentScroll = (HorizontalScrollView) findViewById(R.id.create_job_h_scrollview);
		attachmentLayout = (LinearLayout) findViewById(R.id.create_job_attachment);
		subTaskLayout = (LinearLayout) findViewById(R.id.create_job_sub_root);
		
		endDateButton = (ImageButton) findViewById(R.id.create_job_end_date_btn);
		endDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the end-date and reminder screen with the current values; its answer
				// returns through onActivityResult with result code 2.
				ActivityNavigator.openSetJobEndAndRemind(CreateTaskActvity.this, jobDetail.getEnd_date(), jobDetail.getNotice_set(), "");
			}
		});
		
		repeatButton = (ImageButton) findViewById(R.id.create_job_repeat_btn);
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRepeatDialog();
			}
		});
		
		levelButton = (ImageButton) findViewById(R.id.create_job_level_btn);
		levelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLevelDialog();
			}
		});
		
		projectButton = (ImageButton) findViewById(R.id.create_job_project_btn);
		projectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showProjectPicker();
			}
		});
		
		picButton = (ImageButton) findViewById(R.id.create_job_pic_btn);
		picButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showAttachmentChooser();
			}
		});
		
		voiceButton = (ImageButton) findViewById(R.id.create_job_voice_btn);
		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showVoiceRecorder();
			}
		});
		
		endDateIcon = (ImageView) findViewById(R.id.create_job_end_date_icon);

		endDateText = (TextView) findViewById(R.id.create_job_end_date);

		repeatIcon = (ImageView) findViewById(R.id.create_job_repeat_img);

		repeatText = (TextView) findViewById(R.id.create_job_repeat_text);

		flagIcon = (ImageView) findViewById(R.id.create_job_flag_img);
		flagText = (TextView) findViewById(R.id.create_job_flag_text);

		projectText = (TextView) findViewById(R.id.create_job_project_text);
		
		// Each summary row is clickable as a whole and opens the same picker as its toolbar
		// button, so the two entry points behave the same.
		LinearLayout endDateRoot = (LinearLayout) findViewById(R.id.create_job_end_date_root);
		endDateRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActivityNavigator.openSetJobEndAndRemind(CreateTaskActvity.this, jobDetail.getEnd_date(), jobDetail.getNotice_set(), "");
			}
		});
		LinearLayout repeatRoot = (LinearLayout) findViewById(R.id.create_job_repeat_root);
		repeatRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showRepeatDialog();
			}
		});

		LinearLayout levelRoot = (LinearLayout) findViewById(R.id.create_job_flag_root);
		levelRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showLevelDialog();
			}
		});

		LinearLayout projectRoot = (LinearLayout) findViewById(R.id.create_job_project_root);
		projectRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showProjectPicker();
			}
		});
	}
	
	/**
	 * Rebuilds the sub-task list from the row views. The existing list is cleared and refilled, or
	 * created and stored if absent, and rows with blank trimmed text are skipped, including the
	 * trailing add row. Each kept row becomes a fresh SubJobContent with status "1-normal", and
	 * the rows are then redrawn. For example, rows "a", "", "b" and an empty add row become a list
	 * of two, redrawn as "a", "b" plus one empty add row.
	 */
	private void collectSubTasks() {
		ArrayList<JobDetailContent.SubJobContent> subTasks = jobDetail.getSub_tasks();
		if (subTasks == null){
			subTasks = new ArrayList<JobDetailContent.SubJobContent>();
            jobDetail.setSub_tasks(subTasks);
		}
		subTasks.clear();
		for (int i = 0; i < subTaskLayout.getChildCount(); i++) {
			View item = subTaskLayout.getChildAt(i);
			EditText text = (EditText) item.findViewById(R.id.sub_task_content);
			if (!text.getText().toString().trim().equals("")){
				JobDetailContent.SubJobContent sub = new JobDetailContent.SubJobContent();
				sub.setContent(text.getText().toString().trim());
				sub.setStatu("1-normal");
				subTasks.add(sub);
			}
		}
		refreshSubTasks();
	}
	
	/**
	 * Clears the container, adds one filled row per stored sub-task, then adds one empty add row.
	 * After any refresh the last child is therefore the only add row, which the key and editor
	 * listeners rely on when they treat the last position specially.
	 */
	private void refreshSubTasks() {
		subTaskLayout.removeAllViews();
		
		if (jobDetail.getSub_tasks() == null || jobDetail.getSub_tasks().size() == 0){
			
		}else{
			for (int i = 0; i < jobDetail.getSub_tasks().size(); i++){
				addSubTaskItem(jobDetail.getSub_tasks().get(i), false, false);
			}
		}
		// new empty node
		addSubTaskItem(null, true, false);
	}
	
	/**
	 * plusBtn selects the add-row look (hint shown, finish button hidden); otherwise subTask must
	 * be non-null because its content is read. Each listener finds its own row by scanning the
	 * container for itemView when the event arrives, so positions stay correct as rows are added
	 * or removed.
	 */
	private void addSubTaskItem(final JobDetailContent.SubJobContent subTask, boolean plusBtn, final boolean focus) {
		
		final View itemView = getLayoutInflater().inflate(R.layout.attachment_create_job_subjob_item, null);
		final EditText contentText = (EditText) itemView.findViewById(R.id.sub_task_content);
		final RelativeLayout finishButton = (RelativeLayout) itemView.findViewById(R.id.sub_task_finish_btn);
		
		// The content field's layout params are read and set back unchanged.
		LinearLayout.LayoutParams contentParam = (LinearLayout.LayoutParams) contentText.getLayoutParams();
		contentText.setLayoutParams(contentParam);
		
		if (plusBtn) {
			contentText.setHint("+添加子任务");
			finishButton.setVisibility(View.GONE);
		} else {
			contentText.setText(subTask.getContent());
			finishButton.setVisibility(View.VISIBLE);
		}
		
		// Web URLs and email addresses in the row text become links.
		Linkify.addLinks(contentText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		
		LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subTaskLayout.addView(itemView,itemParam);
		contentText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Handled only for a backspace key-down on a row whose text is already empty, and
				// the event is consumed in that case; backspace on a row with text falls through
				// to normal editing.
				if (contentText.getText().toString().equals("") && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					for (int i = 0; i < subTaskLayout.getChildCount(); i++) {
						View view = subTaskLayout.getChildAt(i);
						if (view == itemView) {
							// An empty first row is removed only when another row follows it, and
							// focus moves to the end of that next row; a first row that is also
							// the only row stays.
							if (i == 0) {
								// delete the whole view
								if (subTaskLayout.getChildCount() > 1){
									EditText nextContentText = (EditText) subTaskLayout.getChildAt(i + 1).findViewById(R.id.sub_task_content);
									nextContentText.requestFocus();
									nextContentText.setSelection(nextContentText.getText().toString().length());
									
									subTaskLayout.removeView(itemView);
									jobDetail.getSub_tasks().remove(subTask);
								}
							} else if (i == subTaskLayout.getChildCount() - 1){
								EditText preContentText = (EditText) subTaskLayout.getChildAt(i - 1).findViewById(R.id.sub_task_content);
								preContentText.requestFocus();
								preContentText.setSelection(preContentText.getText().toString().length());
							}else{
								// A middle row takes focus away first, is removed from the
								// container and from jobDetail's list, and then the cursor is
								// placed at the end of the previous row's text.
								EditText preContentText = (EditText) subTaskLayout.getChildAt(i - 1).findViewById(R.id.sub_task_content);
								preContentText.requestFocus();
								
								subTaskLayout.removeView(itemView);
								jobDetail.getSub_tasks().remove(subTask);
								
								preContentText.setSelection(preContentText.getText().toString().length());
							}
							break;
						}
					}
					return true;
				}
				return false;
			}
		});
		
		contentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event){ 
				// Enter arrives as IME_NULL with a key-down event. On a non-empty last row, the
				// row turns into a regular row (hint cleared, finish button shown) and a new
				// focused add row is appended. On any other non-empty row, focus moves to the end
				// of the next row. An empty row consumes Enter with no change.
				if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_DOWN) {
					if (!contentText.getText().toString().equals("")) {
						for (int i = 0; i < subTaskLayout.getChildCount(); i++) {
							View view = subTaskLayout.getChildAt(i);
							if (view == itemView) {
								if (i == subTaskLayout.getChildCount() - 1) {
									contentText.setHint("");
									finishButton.setVisibility(View.VISIBLE);
									addSubTaskItem(null, true, true);
								} else {
									final EditText nextContentText = (EditText) subTaskLayout.getChildAt(i + 1).findViewById(R.id.sub_task_content);
									nextContentText.setSelection(nextContentText.getText().toString().length());
									nextContentText.requestFocus();
								}
								break;
							}
						}
					}
					return true;
				}
				return false; 
			}
		});
		if (focus) {
			contentText.requestFocus();
		}
	}
	
	/**
	 * Acts only when the main content field is not focused. It finds the focused sub-task row and
	 * scrolls so that the row's bottom clears the visible bottom by a margin: 60 dp with the
	 * bottom toolbar shown, 10 dp when hidden. Example: if dpToPx(20) is 40 and dpToPx(60) is 120,
	 * a row at y 300 in a container at y 400 gives top 740. A height of 100 gives bottom 840, and
	 * a 600-tall scroll view gives scroll 840 - 600 + 120 = 360.
	 */
	private void scrollToFocusedSubTask(){
		if (!contentEdit.isFocused()){
			for (int i = 0; i < subTaskLayout.getChildCount(); i++) {
				View view = subTaskLayout.getChildAt(i);
				EditText subText = (EditText) view.findViewById(R.id.sub_task_content);
				if (subText.isFocused()){
					float top = ViewHelper.getY(view) + ViewHelper.getY(subTaskLayout) + SoltaviaUtils.dpToPx(20.0F);
					float bottom = top + view.getMeasuredHeight();
					int maxHeight = scrollView.getMeasuredHeight();
					int space = SoltaviaUtils.dpToPx(60.0F);
					if (bottomLayout.getVisibility() != View.VISIBLE){
						space = SoltaviaUtils.dpToPx(10.0F);
					}
					int scroll = (int) (bottom - maxHeight + space);

					// Negative results, where the row already fits, clamp to 0 and scroll back to
					// the top.
					scroll = Math.max(0, scroll);
					scrollView.scrollTo(0, scroll);
					break;
				}
			}
		}
	}

	@Override
	public void onDataReceived(Object data) {
		
	}

	private void refreshAll(){
		refreshAttachments();
		refreshSubTasks();
		
		refreshLevel();
		refreshRepeat();
		refreshEndDate();
		refreshProject();
	}
	
	/**
	 * "3-very_important" shows a red flag and "2-important" a green one, with text from
	 * AppConstants.getPriorityLabel. Any other level, including the default "1-normal", hides both
	 * views; the blue icon and grey colour are still applied while they are hidden.
	 */
	private void refreshLevel() {
		flagText.setVisibility(View.VISIBLE);
		flagIcon.setVisibility(View.VISIBLE);
		
		flagText.setText(AppConstants.getPriorityLabel(jobDetail.getLevel()));
		if (jobDetail.getLevel().equals("3-very_important")) {
			flagIcon.setImageResource(R.drawable.groups_task_detail_flag_red);
			flagText.setTextColor(0xFFF24F53);
		} else if (jobDetail.getLevel().equals("2-important")) {
			flagIcon.setImageResource(R.drawable.groups_task_detail_flag_green);
			flagText.setTextColor(0xFF98BF0E);
		} else {
			flagText.setVisibility(View.GONE);
			flagIcon.setVisibility(View.GONE);
			
			flagIcon.setImageResource(R.drawable.groups_task_detail_flag_blue);
			flagText.setTextColor(0xFF818181);
		}
	}
	
	/**
	 * An empty cycle type hides the repeat icon and text. Each of the five known types gets its
	 * own label next to the repeat icon, and an unrecognised non-empty type shows the icon with
	 * whatever text was already there.
	 */
	private void refreshRepeat() {
		if (jobDetail.getCycle_type().equals("")) {
			repeatText.setText("不重复");
			repeatIcon.setImageResource(R.drawable.group_task_no_repeat);
			
			repeatText.setVisibility(View.GONE);
			repeatIcon.setVisibility(View.GONE);
		} else {
			repeatIcon.setImageResource(R.drawable.group_task_repeat);
			if (jobDetail.getCycle_type().equals("every_day")) {
				repeatText.setText("每天");
			} else if (jobDetail.getCycle_type().equals("every_workday")) {
				repeatText.setText("工作日");
			} else if (jobDetail.getCycle_type().equals("every_week")) {
				repeatText.setText("每周");
			} else if (jobDetail.getCycle_type().equals("every_month")) {
				repeatText.setText("每月");
			} else if (jobDetail.getCycle_type().equals("every_year")) {
				repeatText.setText("每年");
			}
			repeatText.setVisibility(View.VISIBLE);
			repeatIcon.setVisibility(View.VISIBLE);

		}
	}
	
	/**
	 * An empty project id hides the label. Otherwise the project is looked up including deleted
	 * ones, and an id with no matching project shows an empty label.
	 */
	private void refreshProject(){
		projectText.setVisibility(View.VISIBLE);
		
		if (jobDetail.getProject_id().equals("")) {
			
			projectText.setVisibility(View.GONE);
			
		} else {
			
			ProjectDetailContent project = JobManager.getInstance().getProjectByIdIncludingDeleted(jobDetail.getProject_id());
			if (project != null) {
				projectText.setText(project.getProject_title());
			}else{
				projectText.setText("");
			}

		}
	}

	/**
	 * An empty end date hides both the icon and the text; any other value is shown through
	 * formatMonthDayTime.
	 */
	private void refreshEndDate() {
		endDateText.setVisibility(View.VISIBLE);
		endDateIcon.setVisibility(View.VISIBLE);
		
		if (jobDetail.getEnd_date().equals("")) {
			endDateText.setText("无期限");
			
			endDateText.setVisibility(View.GONE);
			endDateIcon.setVisibility(View.GONE);
		} else {
			endDateText.setText(SoltaviaUtils.formatMonthDayTime(jobDetail.getEnd_date()));
		}
	}
	
	/**
	 * Dialog indices map 0 to "3-very_important", 1 to "2-important" and 2 to "1-normal", so the
	 * current level preselects 0, 1 or 2. Index 3 leaves the level untouched. Any other index
	 * first resets to normal and then upgrades for 0 or 1.
	 */
	public void showLevelDialog() {
		int choice = 2;
		if (jobDetail.getLevel().equals("3-very_important")) {
			choice = 0;
		} else if (jobDetail.getLevel().equals("2-important")) {
			choice = 1;
		}
		
		FlagSelectDialog dialog = new FlagSelectDialog(this, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which != 3){
					jobDetail.setLevel("1-normal");
					if (which == 0) {
						jobDetail.setLevel("3-very_important");
					} else if (which == 1) {
						jobDetail.setLevel("2-important");
					}
					refreshLevel();
				
				}
			}
		});
		dialog.showLevel(choice);
	}
	
	/**
	 * A cycle can be set only once an end date exists, mirroring the save check. Indices 0 to 4
	 * are every day, workday, week, month and year, and 5 means no repeat; the current type
	 * preselects its index and defaults to 5. Any other index keeps the type but still redraws.
	 */
	public void showRepeatDialog() {
		if (jobDetail.getEnd_date().equals("")) {
			SoltaviaUtils.showToast("无期限任务不能设置循环", 10);
		} else {
			int index = 5;
			if (jobDetail.getCycle_type().equals("every_day")) {
				index = 0;
			} else if (jobDetail.getCycle_type().equals("every_workday")) {
				index = 1;
			} else if (jobDetail.getCycle_type().equals("every_week")) {
				index = 2;
			} else if (jobDetail.getCycle_type().equals("every_month")) {
				index = 3;
			} else if (jobDetail.getCycle_type().equals("every_year")) {
				index = 4;
			}
			
			RepeatSelectDialog dialog = new RepeatSelectDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						jobDetail.setCycle_type("every_day");
					} else if (which == 1) {
						jobDetail.setCycle_type("every_workday");
					} else if (which == 2) {
						jobDetail.setCycle_type("every_week");
					} else if (which == 3) {
						jobDetail.setCycle_type("every_month");
					} else if (which == 4) {
						jobDetail.setCycle_type("every_year");
					} else if (which == 5) {
						jobDetail.setCycle_type("");
					}
					refreshRepeat();
				}
			});
			dialog.showRepeat(index);
		}
	}
	
	/**
	 * Rebuilds the attachment strip from jobDetail's resource list and hides it when the list is
	 * null or empty. Paths ending in "amr" become voice items whose holder is stored as the tag of
	 * the clickable root. Any other path becomes a thumbnail, loaded by URL when isHttpUrl holds
	 * and from the file otherwise, both through bitmapCache. Each item is an 82 dp square with a 5
	 * dp right margin and its own delete button.
	 */
	private void refreshAttachments() {
		Linkify.addLinks(contentEdit, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		attachmentLayout.removeAllViews();
		
		if (jobDetail.getResource() == null || jobDetail.getResource().size() == 0) {
			attachmentScroll.setVisibility(View.GONE);
		} else {
			attachmentScroll.setVisibility(View.VISIBLE);
			for (final String path : jobDetail.getResource()){
				View item;
				if (path.endsWith("amr")){
					final VoiceItemHolder holder = new VoiceItemHolder();
					item = getLayoutInflater().inflate(R.layout.attachment_create_job_voice_item, null);
					RelativeLayout voiceRoot = (RelativeLayout)item.findViewById(R.id.attachment_voice_root);
					holder.rootLayout = voiceRoot;
					holder.icon = (ImageView) item.findViewById(R.id.attachment_voice_icon);
					holder.playingIcon = (ImageView) item.findViewById(R.id.attachment_voice_playing_icon);
					holder.loadingView = (ProgressBar) item.findViewById(R.id.attachment_voice_loading);
					holder.path = path;
					holder.state = 0;
					updateVoiceItem(holder);
					voiceRoot.setTag(holder);
				}else{
					item = getLayoutInflater().inflate(R.layout.attachment_create_job_img_item, null);
					final ImageView image = (ImageView) item.findViewById(R.id.attachment_image);

					// Add Pic
					if (SoltaviaUtils.isHttpUrl(path)){
						ImageLoader.getInstance().displayUrl(path, image, null, bitmapCache);
					}else{
						ImageLoader.getInstance().displayFile(path, image, null, bitmapCache);
					}
					
					image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Only a thumbnail that already has a drawable opens full size. A
							// remote image reuses the loaded bitmap by casting the drawable to
							// BitmapDrawable, while a local image is decoded again from its file
							// path.
							if (image.getDrawable() != null) {
								Bitmap bitmap;
								if (SoltaviaUtils.isHttpUrl(path)){
									bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
								}else{
									bitmap = BitmapCache.decodeFile(path);
								}
								new ScanImageDialog(CreateTaskActvity.this).showImage(bitmap, null);
							}
						}
					});
				}
				
				ImageView deleteButton = (ImageView) item.findViewById(R.id.attachment_delete_btn);
				deleteButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						confirmRemoveAttachment(path);
					}
				});
				
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(SoltaviaUtils.dpToPx(82.0F), SoltaviaUtils.dpToPx(82.0F));
				param.rightMargin = SoltaviaUtils.dpToPx(5.0F);
				attachmentLayout.addView(item,param);
			}
		}
	}

	@Override
	public void onVoiceSelected(Object key) {
		
	}

	@Override
	public void onVoiceCancelled(Object key) {
		
	}

	@Override
	public Object onVoiceCreated(String path, int progress, int max) {
		return null;
	}

	@Override
	public void onVoiceResumed(Object key) {
		
	}

	@Override
	public void onVoicePaused(Object key) {
		
	}

	/**
	 * Loading, stopped, playing and reset each cast the key back to the VoiceItemHolder given to
	 * playVoice and set its state, where 1 is loading, 2 is playing and 0 is idle. The icons are
	 * then redrawn to match.
	 */
	@Override
	public void onVoiceLoading(Object key) {
		VoiceItemHolder holder = (VoiceItemHolder) key;
		holder.state = 1;
		updateVoiceItem(holder);
	}

	@Override
	public void onVoiceStopped(Object key) {
		VoiceItemHolder holder = (VoiceItemHolder) key;
		holder.state = 0;
		updateVoiceItem(holder);
	}

	@Override
	public void onVoicePlaying(Object key) {
		VoiceItemHolder holder = (VoiceItemHolder) key;
		holder.state = 2;
		updateVoiceItem(holder);
	}
	@Override
	public void onVoiceProgress(Object key, int percent) {
		
	}
	
	@Override
	public void onVoiceReset(Object key) {
		VoiceItemHolder holder = (VoiceItemHolder) key;
		holder.state = 0;
		updateVoiceItem(holder);
	}

	/**
	 * State 1 shows only the spinner and state 2 only the animated icon, starting its animation if
	 * it is idle. Any other value shows the plain icon, stops the animation and restores the click
	 * listener. Clicks are cleared while loading or playing, so tapping that item again does
	 * nothing until it returns to idle.
	 */
	private void updateVoiceItem(VoiceItemHolder holder){
		if (holder.state == 1){
			holder.icon.setVisibility(View.INVISIBLE);
			holder.playingIcon.setVisibility(View.INVISIBLE);
			holder.loadingView.setVisibility(View.VISIBLE);
			holder.rootLayout.setOnClickListener(null);
		}else if (holder.state == 2){
			holder.icon.setVisibility(View.INVISIBLE);
			holder.playingIcon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.INVISIBLE);
			holder.rootLayout.setOnClickListener(null);
			// The playing icon's drawable is cast to AnimationDrawable, so the layout must give it
			// an animation-list drawable.
			AnimationDrawable animation = (AnimationDrawable) holder.playingIcon.getDrawable();
			if (!animation.isRunning()){
				animation.start();
			}
		}else{
			holder.icon.setVisibility(View.VISIBLE);
			holder.playingIcon.setVisibility(View.INVISIBLE);
			holder.loadingView.setVisibility(View.INVISIBLE);
			holder.rootLayout.setOnClickListener(voiceItemClickListener);
			AnimationDrawable animation = (AnimationDrawable) holder.playingIcon.getDrawable();
			if (animation.isRunning()){
				animation.stop();
			}
		}
	}
	
	/**
	 * Reads the holder from the clicked view's tag, set in refreshAttachments, and asks the
	 * presenter to play its path, passing the holder as the key that later state callbacks return.
	 */
	private View.OnClickListener voiceItemClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {
			VoiceItemHolder holder = (VoiceItemHolder)view.getTag();
			presenter.playVoice(holder.path, holder);
		}
	};

	@Override
	public void onProfileCheck(boolean checked) {
		
	}
	
	/**
	 * Per-item references to the voice views plus the file path and the playback state that
	 * updateVoiceItem renders.
	 */
	public static class VoiceItemHolder{
		public View rootLayout;
		public ImageView icon;
		public ImageView playingIcon;
		public ProgressBar loadingView;
		public String path;
		// 0 = idle, 1 = loading, 2 = playing
		public int state;
	}
	
	/**
	 * Kept between takePhoto and the camera result because the camera writes to this file and
	 * returns no path. It is the image directory plus the current time in milliseconds, with no
	 * extension.
	 */
	private String photoPath = "";
	public void takePhoto() {
		photoPath = AppConstants.IMAGE_DIR_PATH + System.currentTimeMillis();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
		// Request code 8 marks the camera branch in onActivityResult and 11 the gallery branch.
		startActivityForResult(intent, 8);
	}

	public void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, 11);
	}

	/**
	 * On confirm, removes the first occurrence of the path and redraws the strip; if the path is
	 * no longer in the list, nothing changes.
	 */
	public void confirmRemoveAttachment(final String path) {
		AlertDialog.Builder builder = DialogFactory.createAlertDialog(this, "确认移除?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int index = jobDetail.getResource().indexOf(path);
				if (index != -1) {
					jobDetail.getResource().remove(index);
					refreshAttachments();
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	private void showProjectPicker() {
		// The chooser opens with the current project preselected, and the chosen group id becomes
		// the project id.
		GroupChooserDialog.create(this, "", false, jobDetail.getProject_id(), new OnGroupSelectedListener() {
			@Override
			public void onSelected(String groupId, boolean isNew) {
				jobDetail.setProject_id(groupId);
				refreshProject();
			}
		}).show();
	}
	
	public void showAttachmentChooser() {

		SoltaviaUtils.hideKeyboard(this, contentEdit);
		
		ArrayList<CharSequence> items = new ArrayList<CharSequence>();
		items.add("相机");
		items.add("从相册选择");
		items.add("取消");

		final CharSequence[] choices = items.toArray(new CharSequence[items.size()]);
		// The choice is matched by label text; the cancel entry, and any dismissal, does nothing
		// beyond closing the dialog.
		AlertDialog chooserDialog = DialogFactory.createAlertDialog(this, "").setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				CharSequence item = choices[which];
				if (item.equals("相机")) {
					takePhoto();
				} else if (item.equals("从相册选择")) {
					pickImage();
				}
			}
		}).setTitle("请选择").create();
		chooserDialog.show();
	}

	public void showVoiceRecorder() {

		SoltaviaUtils.hideKeyboard(this, contentEdit);
		
		final VoiceInputDialog dialog = new VoiceInputDialog(this, new VoiceInputDialog.ResultListener() {
			@Override
			public void onResult(String text, ArrayList<String> paths, ArrayList<String> durations) {
				// Only non-empty recognised text has any effect. It is appended to the content
				// with the cursor moved to the end, and setText also fires the content
				// TextWatcher. The recorded file paths are added to the attachments, and the new
				// text alone is parsed for a due date, which replaces the reminders with "5" as
				// typed content does.
				if (!text.equals("")) {

					String content = contentEdit.getText().toString() + text;
					contentEdit.setText(content);
					contentEdit.setSelection(content.length());
					
					ArrayList<String> attachments = jobDetail.getResource();
					if (attachments == null) {
						attachments = new ArrayList<String>();
						jobDetail.setResource(attachments);
					}
					attachments.addAll(paths);
					refreshAttachments();
					
					// support voice end-date
					String dueDate = TimeParser.getTimeText(CreateTaskActvity.this, text);
					if (!dueDate.equals("")) {
						jobDetail.setEnd_date(dueDate);
						ArrayList<String> reminds = new ArrayList<String>();
						reminds.add("5");
						jobDetail.setNotice_set(reminds);
						refreshEndDate();
					}
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Creates the resource list on first use, appends the path and redraws the strip.
	 */
	public void addAttachment(String path){
		ArrayList<String> attachments = jobDetail.getResource();
		if (attachments == null) {
			attachments = new ArrayList<String>();
			jobDetail.setResource(attachments);
		}
		attachments.add(path);
		refreshAttachments();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 2 is checked before any request code and carries the end date and reminder
		// list from the end-date screen. A camera result compresses the photo file for upload; a
		// gallery result resolves the content Uri to a file path and copies it. A null or empty
		// path adds nothing, and for the gallery a toast reports the missing image.
		if (resultCode == 2) {
			String endDate = data.getStringExtra("INTENT_JOB_TIME_KEY");
			jobDetail.setEnd_date(endDate);
			ArrayList<String> remindArray = data.getStringArrayListExtra("INTENT_JOB_REMIND_KEY");
			jobDetail.setNotice_set(remindArray);
			refreshEndDate();

		// Take photo
		} else if (requestCode == 8 && resultCode == RESULT_OK) {
			String path = SoltaviaUtils.compressAndSaveForUpload(photoPath);
			if (path != null && !path.equals("")) {
				addAttachment(path);
			}
			refreshAttachments();

		// Select photo
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			Uri dataUri = data.getData();
			String filePath = SoltaviaUtils.getPathFromUri(this, dataUri);
			String path = SoltaviaUtils.saveForUpload(filePath);
			if (path != null && !path.equals("")) {
				addAttachment(path);
			} else {
				SoltaviaUtils.showToast("选择的图片不存在", 10);
			}
		}
	}
	
	@Override
	public void onUploadResult(Object key, UploadFileResultContent result, String serverUrl){
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Called only when the activity handles configuration changes itself; otherwise the
		// activity is recreated and onCreate applies the orientation.
		super.onConfigurationChanged(newConfig);
		updateLayoutForOrientation();
	}
	
	// the bottom tool bar is only shown in portrait
	public void updateLayoutForOrientation() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bottomLayout.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	
}
