/*
 * Shows and edits one job's details as a page inside JobDetailActivity. The page covers text
 * content, image and voice attachments, sub-tasks, priority, repeat cycle, end date and project.
 * bind must run before the fragment resumes, because it sets the activity, job and presenter that
 * onResume and every handler use; onCreateView then wires the views, and refreshAll repaints them
 * from the job. Edits write into the shared JobDetailContent, and for a repeating job a
 * TaskOperationDialog first picks a scope, where mode "1" routes to a cycle-wide JobManager update
 * and any other mode to updateJob. Hiding the keyboard saves typed content and sub-tasks, and
 * voice playback state comes back through the JobDetailView callbacks.
 */
package com.soltavia.activity.jobdetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.solmevia.service.JobManager;
import com.soltavia.activity.CreateTaskActvity.VoiceItemHolder;
import com.soltavia.activity.JobDetailActivity;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.AppConstants;
import com.soltavia.base.BitmapCache;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.GroupsPresenter;
import com.soltavia.base.JobDetailView;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.JobDetailContent.SubJobContent;
import com.soltavia.content.ProjectDetailContent;
import com.soltavia.content.UploadFileResultContent;
import com.soltavia.custom.FlagSelectDialog;
import com.soltavia.custom.GroupChooserDialog;
import com.soltavia.custom.KeyboardLayout;
import com.soltavia.custom.RepeatSelectDialog;
import com.soltavia.custom.ScanImageDialog;
import com.soltavia.custom.TaskOperationDialog;
import com.soltavia.custom.VoiceInputDialog;
import com.soltavia.lite.R;
import com.woniu.image.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JobDetailFragment extends Fragment implements JobDetailView {
	private GroupsPresenter presenter;
	private static final int ITEM_TYPE_TEXT = 0;
	private static final int ITEM_TYPE_IMAGE = 1;
	private static final int ITEM_TYPE_VOICE = 2;
	private static final int ITEM_TYPE_FILE = 3;
	private static final int ITEM_TYPE_LINK = 4;
	/**
	 * Stays null until bind runs; onResume, the click handlers and the dialogs all dereference it,
	 * so bind has to come first.
	 */
	private JobDetailActivity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Compared with the activity's pending position in onResume to decide whether this page
	 * repaints itself.
	 */
	private int jobPosition = 0;
	private JobDetailContent jobDetail = null;
	/**
	 * Handed to ImageLoader for every attachment thumbnail, so loaded images are shared across
	 * repaints of this page.
	 */
	private BitmapCache bitmapCache = new BitmapCache();
	public JobDetailContent getJobDetail() {
		return jobDetail;
	}
	/**
	 * Wires the page to its activity and job, then creates the presenter, attaches this fragment
	 * as its view and starts it with null arguments.
	 */
	public void bind(JobDetailActivity act, JobDetailContent job, int position) {
		activity = act;
		jobPosition = position;
		jobDetail = job;
		presenter = new GroupsPresenter(activity);
		presenter.attachView(this);
		presenter.onCreate(null, null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		presenter.onResume();
		// Only the page the activity marked as pending repaints on resume. The mark is cleared
		// first, so a later resume of the same page skips the refresh.
		if (activity.getPendingPosition() == jobPosition) {
			activity.clearPendingPosition();
			refreshIfBound();
		}
		// Runs on every resume so the bottom tool bar stays hidden when the page comes back in
		// landscape.
		hideBottomInLandscape();
	}
	

	@Override
	public void onPause() {
		super.onPause();
		presenter.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept in a field because showAttachments and addSubTaskView inflate item views later,
		// outside this callback.
		this.inflater = inflater;
		View view =	this.inflater.inflate(R.layout.page_job_detail, container, false);
		bindViews(view);
		return view;
	}

	private KeyboardLayout keyboardLayout;
	private ScrollView scrollView;
	private EditText contentEdit;
	private HorizontalScrollView attachmentScroll;
	private LinearLayout attachmentLayout;
	private LinearLayout subTaskLayout;
	private ImageView endDateIcon;
	private TextView endDateText;
	private ImageView repeatIcon;
	private TextView repeatText;
	private ImageView flagIcon;
	private TextView flagText;
	private TextView projectText;
	
	private LinearLayout bottomLayout;
	private ImageButton endDateButton;
	private ImageButton repeatButton;
	private ImageButton levelButton;
	private ImageButton projectButton;
	private ImageButton picButton;
	private ImageButton voiceButton;
	
	/**
	 * Finds and wires every view that the show and save methods read, so it must run before
	 * refreshAll. Each option can be reached twice, from its bottom-bar button and from its detail
	 * row, and both open the same dialog or screen.
	 */
	public void bindViews(View view) {
		keyboardLayout = (KeyboardLayout) view.findViewById(R.id.create_job_root);
		// keyboardListener is a field initializer, so it already exists here; it drives saving and
		// the bottom bar.
		keyboardLayout.setStateListener(keyboardListener);
		
		bottomLayout = (LinearLayout) view.findViewById(R.id.create_job_bottom);
		
		endDateButton = (ImageButton) view.findViewById(R.id.create_job_end_date_btn);
		endDateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the end-date and reminder screen with the current values; its answer comes
				// back in onActivityResult with result code 2.
				ActivityNavigator.openSetJobEndAndRemind(activity, jobDetail.getEnd_date(), jobDetail.getNotice_set(), jobDetail.getCycle_type());
			}
		});
		repeatButton = (ImageButton) view.findViewById(R.id.create_job_repeat_btn);
		repeatButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCycleDialog();
			}
		});
		levelButton = (ImageButton) view.findViewById(R.id.create_job_level_btn);
		levelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLevelDialog();
			}
		});
		projectButton = (ImageButton) view.findViewById(R.id.create_job_project_btn);
		projectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProjectPicker();
			}
		});
		
		picButton = (ImageButton) view.findViewById(R.id.create_job_pic_btn);
		picButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAttachmentDialog();
			}
		});
		
		voiceButton = (ImageButton) view.findViewById(R.id.create_job_voice_btn);
		voiceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showVoiceInput();
			}
		});
		
		LinearLayout endDateRoot = (LinearLayout) view.findViewById(R.id.create_job_end_date_root);
		endDateRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.openSetJobEndAndRemind(activity, jobDetail.getEnd_date(), jobDetail.getNotice_set(), jobDetail.getCycle_type());
			}
		});
		LinearLayout repeatRoot = (LinearLayout) view.findViewById(R.id.create_job_repeat_root);
		repeatRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCycleDialog();
			}
		});
		LinearLayout flagRoot = (LinearLayout) view.findViewById(R.id.create_job_flag_root);
		flagRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLevelDialog();
			}
		});
		LinearLayout projectRoot = (LinearLayout) view.findViewById(R.id.create_job_project_root);
		projectRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showProjectPicker();
			}
		});
		scrollView = (ScrollView) view.findViewById(R.id.create_job_scrollview);
		contentEdit = (EditText) view.findViewById(R.id.create_job_content);
		attachmentScroll = (HorizontalScrollView) view.findViewById(R.id.create_job_h_scrollview);
		attachmentLayout = (LinearLayout) view.findViewById(R.id.create_job_attachment);
		subTaskLayout = (LinearLayout) view.findViewById(R.id.create_job_sub_root);
		
		endDateIcon = (ImageView) view.findViewById(R.id.create_job_end_date_icon);
		endDateText = (TextView) view.findViewById(R.id.create_job_end_date);
		repeatIcon = (ImageView) view.findViewById(R.id.create_job_repeat_img);
		repeatText = (TextView) view.findViewById(R.id.create_job_repeat_text);
		flagIcon = (ImageView) view.findViewById(R.id.create_job_flag_img);
		flagText = (TextView) view.findViewById(R.id.create_job_flag_text);
		projectText = (TextView) view.findViewById(R.id.create_job_project_text);
	}
	public void startTomato() {
		SoltaviaUtils.startTomatoTask(activity, jobDetail);
	}
	public void completeJob() {
		// Acts only on a job in the "2-normal" state. It marks the job complete, cancels a
		// matching tomato timer, hides the bottom buttons and then moves the activity to a
		// neighbouring page.
		if (jobDetail.getStatu().equals("2-normal")) {
			JobManager.getInstance().completeJob(jobDetail);
			SoltaviaUtils.cancelTomatoIfMatch(jobDetail.getId());
			updateFinishButton();
			activity.moveToNeighbor();
		}
	}
	public void setIncomplete() {
		// Only a job in the "3-complete" state is restored; any other status leaves the job as it
		// is.
		if (jobDetail.getStatu().equals("3-complete")) {
			JobManager.getInstance().restoreJob(jobDetail);
			updateFinishButton();
		}
	}
	public boolean isLocked() {
		// Any status other than "2-normal" counts as locked, so a completed job is locked.
		return !(jobDetail.getStatu().equals("2-normal"));
	}
	public boolean isKeyboardOpen() {
		// Reads the state most recently reported by the keyboard layout, the same state values
		// keyboardListener receives.
		return keyboardLayout.getState() == -3;
	}
	/**
	 * Matches the option label exactly; an unknown label does nothing.
	 */
	public void onOptionClicked(String name) {
		if (name.equals("截止时间")) {
			ActivityNavigator.openSetJobEndAndRemind(activity, jobDetail.getEnd_date(), jobDetail.getNotice_set(), jobDetail.getCycle_type());
		} else if (name.equals("重要程度")) {
			showLevelDialog();
		}  else if (name.equals("循环")) {
			showCycleDialog();
		} else if (name.equals("所属分类")) {
			showProjectPicker();
		} else if (name.equals("标记未完成")) {
			setIncomplete();
		}
	}
	/**
	 * Repaints every part of the page from jobDetail. Each show method reads the job afresh, so it
	 * can be called again after any change.
	 */
	public void refreshAll() {
		showAttachments();
		showSubTasks();
		showLevel();
		showCycle();
		showEndDate();
		showProject();
		updateFinishButton();
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		bitmapCache.finalize();
	}
	public void refreshIfBound() {
		// jobDetail is null until bind, so a refresh requested before binding is skipped.
		if (jobDetail != null) {
			refreshAll();
		}
	}
	private void showAttachments() {
		// Link detection is set up on the content box before its text is replaced below.
		Linkify.addLinks(contentEdit, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		// For non-empty content the cursor goes to the end; content "buy milk" gives selection 8.
		if (jobDetail.getContent().equals("")) {
			contentEdit.setText("");
		} else {
			contentEdit.setText(jobDetail.getContent());
			contentEdit.setSelection(jobDetail.getContent().toString().length());
		}
		// Drops focus so a repaint does not leave the content box active.
		contentEdit.clearFocus();
		// Old attachment tiles are removed first, so a repaint never doubles them. A null or empty
		// resource list hides the whole strip and stops here.
		attachmentLayout.removeAllViews();
		
		if (jobDetail.getResource() == null || jobDetail.getResource().size() == 0) {
			attachmentScroll.setVisibility(View.GONE);
			return;
		}
		attachmentScroll.setVisibility(View.VISIBLE);
		
		for (final String path : jobDetail.getResource()) {
			View view = null;
			// A path ending in "amr" is a voice clip and any other path is treated as an image,
			// whether remote or local.
			if (path.endsWith("amr")) {
				VoiceItemHolder holder = new VoiceItemHolder();
				view = inflater.inflate(R.layout.attachment_create_job_voice_item, null);
				RelativeLayout root = (RelativeLayout) view.findViewById(R.id.attachment_voice_root);
				holder.rootLayout = root;
				holder.icon = (ImageView) view.findViewById(R.id.attachment_voice_icon);
				holder.playingIcon = (ImageView) view.findViewById(R.id.attachment_voice_playing_icon);
				holder.loadingView = (ProgressBar) view.findViewById(R.id.attachment_voice_loading);
				holder.path = path;
				// A new tile starts idle, which attaches attachmentClickListener. The holder is
				// stored as the root's tag so that listener can find the path and holder.
				holder.state = 0;
				updateAttachmentState(holder);
				root.setTag(holder);
			} else {
				view = inflater.inflate(R.layout.attachment_create_job_img_item, null);
				final ImageView imageView = (ImageView) view.findViewById(R.id.attachment_image);
				// A remote path loads by URL and a local path loads from a file, both into the
				// shared bitmapCache.
				if (SoltaviaUtils.isHttpUrl(path)) {
					ImageLoader.getInstance().displayUrl(path, imageView, null, bitmapCache);
				} else {
					ImageLoader.getInstance().displayFile(path, imageView, null, bitmapCache);
				}
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A remote image reuses the bitmap already drawn in the tile, which
						// assumes its drawable is a BitmapDrawable; a local image is decoded again
						// from its file for the full view.
						Bitmap bmp = null;
						if (SoltaviaUtils.isHttpUrl(path)) {
							bmp = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
						} else {
							bmp = BitmapCache.decodeFile(path);
						}
						ScanImageDialog dialog = new ScanImageDialog(activity);
						dialog.showImage(bmp, null);
					}
				});
			}
			
			ImageView btnDelete = (ImageView) view.findViewById(R.id.attachment_delete_btn);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removal goes by path; confirmRemoveAttachment removes the first matching
					// entry.
					confirmRemoveAttachment(path);
				}
			});
			
			// Each tile is an 82dp square with a 5dp gap on its right, laid out in the horizontal
			// strip.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(SoltaviaUtils.dpToPx(82.0F), SoltaviaUtils.dpToPx(82.0F));
			lp.rightMargin = SoltaviaUtils.dpToPx(5.0F);
			attachmentLayout.addView(view, lp);
		}
	}

	// state: 1 loading, 2 playing, otherwise idle
	private void updateAttachmentState(VoiceItemHolder holder) {
		// The loading and playing states take away the tap listener, so taps do nothing until the
		// clip returns to idle. Only the idle state puts attachmentClickListener back.
		if (holder.state == 1) {
			holder.icon.setVisibility(View.INVISIBLE);
			holder.playingIcon.setVisibility(View.INVISIBLE);
			holder.loadingView.setVisibility(View.VISIBLE);
			holder.rootLayout.setOnClickListener(null);
		} else if (holder.state == 2) {
			holder.icon.setVisibility(View.INVISIBLE);
			holder.playingIcon.setVisibility(View.VISIBLE);
			holder.loadingView.setVisibility(View.INVISIBLE);
			holder.rootLayout.setOnClickListener(null);
			// The playing icon's drawable has to be an AnimationDrawable for this cast. It is
			// started only if not already running, so repeated playing callbacks do not restart
			// it.
			AnimationDrawable animation = (AnimationDrawable) holder.playingIcon.getDrawable();
			if (!animation.isRunning()) {
				animation.start();
			}
		} else {
			holder.icon.setVisibility(View.VISIBLE);
			holder.playingIcon.setVisibility(View.INVISIBLE);
			holder.loadingView.setVisibility(View.INVISIBLE);
			holder.rootLayout.setOnClickListener(attachmentClickListener);
			// Leaving playback stops the animation if it is still running, so the idle icon does
			// not keep animating.
			AnimationDrawable animation = (AnimationDrawable) holder.playingIcon.getDrawable();
			if (animation.isRunning()) {
				animation.stop();
			}
		}
	}
	
	/**
	 * The label comes from AppConstants. "3-very_important" shows a red flag and "2-important" a
	 * green one, and any other level hides the row.
	 */
	private void showLevel() {
		flagText.setVisibility(View.VISIBLE);
		flagIcon.setVisibility(View.VISIBLE);
		flagText.setText(AppConstants.getPriorityLabel(jobDetail.getLevel()));
		if (jobDetail.getLevel().equals("3-very_important")) {
			flagIcon.setImageResource(R.drawable.groups_task_detail_flag_red);
			flagText.setTextColor(0xfff24f53);
		} else if (jobDetail.getLevel().equals("2-important")) {
			flagIcon.setImageResource(R.drawable.groups_task_detail_flag_green);
			flagText.setTextColor(0xff98bf0e);
		} else {
			flagText.setVisibility(View.GONE);
			flagIcon.setVisibility(View.GONE);
			// The hidden row is still set to the blue icon and gray text, so those values are in
			// place if it is made visible elsewhere.
			flagIcon.setImageResource(R.drawable.groups_task_detail_flag_blue);
			flagText.setTextColor(0xff818181);
		}
	}
	private void showCycle() {
		// An empty cycle type means no repeat and hides the row. Each known cycle type sets its
		// label; an unlisted non-empty type shows the repeat icon and keeps whatever text the view
		// had.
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
	private void showProject() {
		projectText.setVisibility(View.VISIBLE);
		// project_id holds a project id (showProjectPicker stores the chosen project's id).
		// getProjectByIdIncludingDeleted looks it up by id, deleted projects included. An unknown id shows empty text.
		if (jobDetail.getProject_id().equals("")) {
			projectText.setVisibility(View.GONE);
		} else {
			ProjectDetailContent project = JobManager.getInstance().getProjectByIdIncludingDeleted(jobDetail.getProject_id());
			if (project != null) {
				projectText.setText(project.getProject_title());
			} else {
				projectText.setText("");
			}
		}
	}
	/**
	 * The activity's bottom buttons are visible only while the job is "2-normal"; completing or
	 * restoring the job flips them.
	 */
	private void updateFinishButton() {
		if (jobDetail.getStatu().equals("2-normal")) {
			activity.setBottomButtonsVisible(true);
		} else {
			activity.setBottomButtonsVisible(false);
		}
	}
	private void showEndDate() {
		endDateText.setVisibility(View.VISIBLE);
		endDateIcon.setVisibility(View.VISIBLE);
		// An empty end date hides the row; any other value is shown through formatSmartDate.
		if (jobDetail.getEnd_date().equals("")) {
			endDateText.setText("无期限");
			endDateText.setVisibility(View.GONE);
			endDateIcon.setVisibility(View.GONE);
		} else {
			endDateText.setText(SoltaviaUtils.formatSmartDate(jobDetail.getEnd_date()));
		}
	}
	/**
	 * Saves what was typed into the content box and the sub-task rows, and writes only when
	 * something differs from jobDetail. keyboardListener calls it after the keyboard hides.
	 */
	private void saveContent() {
		boolean isContentChange = false;
		boolean isSubJobChange = false;
		
		String currentContent = contentEdit.getText().toString();
		if (!currentContent.equals(jobDetail.getContent())) {
			jobDetail.setContent(currentContent);
			isContentChange = true;
		}
		ArrayList<SubJobContent> subTasks = new ArrayList<JobDetailContent.SubJobContent>();
		for (int i = 0; i < subTaskLayout.getChildCount(); i++) {
			View view = subTaskLayout.getChildAt(i);
			EditText txtContent = (EditText) view.findViewById(R.id.sub_task_content);
			ImageView finishIcon = (ImageView) view.findViewById(R.id.sub_task_finish_icon);
			// Blank rows are skipped, including the trailing add row, and text is trimmed, so "
			// call  " is saved as "call".
			if (!txtContent.getText().toString().trim().equals("")) {
				SubJobContent subTask = new SubJobContent();
				subTask.setContent(txtContent.getText().toString().trim());
				// Completion comes from the finish icon's tag set in addSubTaskView. A null tag,
				// as on an add row, counts as not complete.
				if (finishIcon.getTag() != null && (Boolean) finishIcon.getTag()) {
					subTask.setStatu("2-complete");
				} else {
					subTask.setStatu("1-normal");
				}
				subTasks.add(subTask);
			}
		}
		// isSubTasksSame compares only contents and order, so when it reports a difference the
		// whole list on the job is replaced by the rows just read.
		if (!isSubTasksSame(subTasks)) {
			isSubJobChange = true;
			jobDetail.setSub_tasks(subTasks);
		}
		
		if (isContentChange || isSubJobChange) {
			final boolean finalIsContentChange = isContentChange;
			final boolean finalIsSubJobChange = isSubJobChange;
			// A repeating job asks for a scope first, and the chosen item index becomes the mode
			// string; a one-off job saves at once with mode "0".
			if (!jobDetail.getCycle_type().equals("")) {
				TaskOperationDialog dialog = TaskOperationDialog.create(activity, false, false, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						saveWithMode("" + which, finalIsContentChange, finalIsSubJobChange);
					}
				});
				dialog.show();
			} else {
				saveWithMode("0", isContentChange, isSubJobChange);
			}
		}
	}
	/**
	 * Mode "1" pushes the content and sub-task changes across the cycle using the two flags, and
	 * any other mode saves only this job. The rows are rebuilt afterwards so the trailing add row
	 * is back.
	 */
	private void saveWithMode(String mode, boolean isContentChange, boolean isSubJobChange) {
		if (mode.equals("1")) {
			JobManager.getInstance().updateCycleContent(jobDetail, isContentChange, isSubJobChange);
		} else {
			JobManager.getInstance().updateJob(jobDetail);
		}
		showSubTasks();
	}
	/**
	 * Both lists null or empty gives true; different sizes give false. Otherwise contents are
	 * compared in order: old [a, b] with new [a, b] reaches the last index and returns true, while
	 * new [a, c] breaks at index 1 and returns false. Statuses are not compared.
	 */
	private boolean isSubTasksSame(ArrayList<SubJobContent> newTasks) {
		boolean isSame = true;
		if ((newTasks == null || newTasks.isEmpty())
				&& (jobDetail.getSub_tasks() == null || jobDetail.getSub_tasks().isEmpty())) {
			return true;
		}
		isSame = false;
		if (newTasks != null && jobDetail.getSub_tasks() != null) {
			if (newTasks.size() == jobDetail.getSub_tasks().size()) {
				isSame = false;
				for (int i = 0; i < newTasks.size(); i++) {
					if (newTasks.get(i).getContent().equals(jobDetail.getSub_tasks().get(i).getContent())) {
						if (i == newTasks.size() - 1) {
							isSame = true;
						}
					} else {
						break;
					}
				}
			}
		}
		return isSame;
	}
	/**
	 * Does nothing while the main content box has focus. Otherwise it scrolls so that the focused
	 * sub-task row clears the bottom bar, or clears a small margin when the bar is hidden.
	 */
	private void scrollToFocusedSubTask() {
		if (contentEdit.isFocused()) return;
		for (int i = 0; i < subTaskLayout.getChildCount(); i++) {
			View view = subTaskLayout.getChildAt(i);
			EditText txtSubTask = (EditText) view.findViewById(R.id.sub_task_content);
			if (txtSubTask.isFocused()) {
				// The row's bottom is the row's y, plus the layout's y, plus 20dp, plus the row's
				// height. At a density where dpToPx(20) is 40, with row y 100, layout y 300 and
				// row height 80, the bottom is 520.
				float bottom = ViewHelper.getY(view) + ViewHelper.getY(subTaskLayout) + SoltaviaUtils.dpToPx(20.0F);
				bottom += view.getMeasuredHeight();
				int height = scrollView.getMeasuredHeight();
				int buttonHeight = SoltaviaUtils.dpToPx(60.0F);
				int offset = bottomLayout.getVisibility() != View.VISIBLE ? SoltaviaUtils.dpToPx(10.0F) : buttonHeight;
				// Continuing the example, with a scroll height of 400 and a visible bar where 60dp
				// is 120px, the target is 120 + (520 - 400) = 240. A negative target is clamped to
				// 0.
				int target = (int) (offset + (bottom - height));
				scrollView.scrollTo(0, Math.max(0, target));
				return;
			}
		}
	}
	/**
	 * Only hides the bar; showing it again is left to keyboardListener, which does so only in
	 * portrait.
	 */
	public void hideBottomInLandscape() {
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			bottomLayout.setVisibility(View.GONE);
		}
	}
	private void showSubTasks() {
		// Rebuilds every row from jobDetail, then appends one empty add row without focus, so the
		// list always ends in an add row.
		subTaskLayout.removeAllViews();
		if (jobDetail.getSub_tasks() != null
				&& jobDetail.getSub_tasks().size() != 0) {
			for (int i = 0; i < jobDetail.getSub_tasks().size(); i++) {
				addSubTaskView(jobDetail.getSub_tasks().get(i), false, false);
			}
		}
		addSubTaskView(null, true, false);
	}
	// state -2: keyboard hidden, -3: keyboard shown
	private KeyboardLayout.KeyboardStateListener keyboardListener = new KeyboardLayout.KeyboardStateListener() {
		@Override
		public void onStateChanged(int state) {
			// Every page has its own listener on its own layout, so only the page the activity
			// currently shows reacts.
			if (activity.getCurrentFragment() != JobDetailFragment.this) {
				return;
			}
			if (state == -2) {
				// Content is saved 100ms after the keyboard hides. The bar is hidden and the
				// action icon switched back to the menu on the next message loop pass.
				keyboardLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						saveContent();
					}
				}, 100L);
				keyboardLayout.post(new Runnable() {
					@Override
					public void run() {
						bottomLayout.setVisibility(View.GONE);
						activity.setRightImageResource(R.drawable.icon_menu);
					}
				});
			} else if (state == -3) {
				// When the keyboard shows, the page waits 100ms before measuring and scrolling to
				// the focused row. The bar appears only in portrait, and the action icon becomes
				// confirm.
				keyboardLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						scrollToFocusedSubTask();
					}
				}, 100L);
				keyboardLayout.post(new Runnable() {
					@Override
					public void run() {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							bottomLayout.setVisibility(View.VISIBLE);
						}
						activity.setRightImageResource(R.drawable.icon_confirm);
					}
				});
			}
		}
	};
	/**
	 * isAdd builds the hint row with no finish button; otherwise the row shows the sub-task's
	 * content and status. setFocus requests focus once the row is added.
	 */
	private void addSubTaskView(final SubJobContent subTask, boolean isAdd,
			final boolean setFocus) {
		final View itemView = inflater.inflate(
				R.layout.attachment_create_job_subjob_item, null);
		final EditText text = (EditText) itemView
				.findViewById(R.id.sub_task_content);
		final RelativeLayout finishLayout = (RelativeLayout) itemView
				.findViewById(R.id.sub_task_finish_btn);
		final ImageView finishIcon = (ImageView) itemView
				.findViewById(R.id.sub_task_finish_icon);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) text.getLayoutParams();
		text.setLayoutParams(lp);
		if (isAdd) {
			text.setHint("+添加子任务");
			finishLayout.setVisibility(View.GONE);
		} else {
			text.setText(subTask.getContent());
			finishLayout.setVisibility(View.VISIBLE);
			// A completed row gets tag true and strike-through text; saveContent reads that tag
			// back.
			if (subTask.getStatu().equals("2-complete")) {
				finishIcon.setTag(true);
				finishIcon.setImageResource(R.drawable.icon_complete_subtask);
				int flag = text.getPaintFlags();
				flag |= Paint.STRIKE_THRU_TEXT_FLAG;
				text.getPaint().setFlags(flag);
			} else {
				finishIcon.setTag(false);
				finishIcon.setImageResource(R.drawable.icon_subtask);
			}
			finishIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the finish icon toggles the status: "1-normal" goes to action 1
					// (complete) and any other status to action 2 (normal). updateSubTask saves
					// and rebuilds the rows at once.
					if (subTask.getStatu().equals("1-normal")) {
						updateSubTask(subTask, 1, null);
					} else {
						updateSubTask(subTask, 2, null);
					}
				}
			});
		}
		
		Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		subTaskLayout.addView(itemView, lParams);
		text.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Delete on non-empty text is left to the edit box. On an empty row only the
				// key-down acts, and the key-up falls through to return false.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
					if (!text.getText().toString().equals("")) {
						return false;
					}
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						for (int i = 0; i < subTaskLayout.getChildCount(); i++) {
							if (itemView == subTaskLayout.getChildAt(i)) {
								// An empty first row is removed only if another row exists, and
								// focus moves to the second row with the cursor at its end.
								if (i == 0) {
									if (subTaskLayout.getChildCount() > 1) {
										EditText nextEdit = (EditText) subTaskLayout
												.getChildAt(1).findViewById(
														R.id.sub_task_content);
										nextEdit.requestFocus();
										nextEdit.setSelection(nextEdit
												.getText().toString().length());
										subTaskLayout.removeView(itemView);
									}
								} else if (i == subTaskLayout.getChildCount() - 1) {
									EditText prevEdit = (EditText) subTaskLayout.getChildAt(i - 1).findViewById(
											R.id.sub_task_content);
									prevEdit.requestFocus();
									prevEdit.setSelection(prevEdit.getText()
											.toString().length());
								} else {
									// An empty middle row moves focus to the previous row and is
									// then removed, with the cursor placed at the end of that
									// row's text.
									EditText prevEdit = (EditText) subTaskLayout
											.getChildAt(i - 1).findViewById(
													R.id.sub_task_content);
									prevEdit.requestFocus();
									subTaskLayout.removeView(itemView);
									prevEdit.setSelection(prevEdit.getText()
											.toString().length());
								}
								break;
							}
						}
						return true;
					}

				}
				return false;
			}
		});
		text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A plain Enter on these rows arrives as IME_NULL. An empty row consumes the action
				// and does nothing.
				if (actionId == EditorInfo.IME_NULL) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						// Enter on a non-empty last row turns it into a real row with a finish
						// button and tag false, then appends a new focused add row. On any other
						// row, Enter only moves focus to the next row. Nothing is saved until
						// saveContent runs.
						if (!text.getText().toString().equals("")) {
							for (int i = 0; i < subTaskLayout.getChildCount(); i++) {
								if (itemView == subTaskLayout.getChildAt(i)) {
									if (i == subTaskLayout.getChildCount() - 1) {
										text.setHint("");
										finishLayout.setVisibility(View.VISIBLE);
										finishIcon.setTag(false);
										finishIcon.setImageResource(R.drawable.icon_subtask);
										addSubTaskView(null, true, true);
									} else {
										EditText nextEdit = (EditText) subTaskLayout
												.getChildAt(i + 1).findViewById(
														R.id.sub_task_content);
										nextEdit.setSelection(nextEdit.getText()
												.toString().length());
										nextEdit.requestFocus();
									}
									break;
								}
							}
							return true;
						}
						return true;
					}
				}
				return false;
			}
		});
		if (setFocus) {
			text.requestFocus();
		}
	}
	/**
	 * Action 1 completes, 2 reopens, 3 replaces content and 4 removes the sub-task. The rows are
	 * rebuilt from the job and the job is saved with updateJob, with no scope dialog.
	 */
	public void updateSubTask(SubJobContent subTask, int action, String newContent) {
		if (action == 1) {
			subTask.setStatu("2-complete");
		} else if (action == 2) {
			subTask.setStatu("1-normal");
		} else if (action == 3) {
			subTask.setContent(newContent);
		} else if (action == 4) {
			jobDetail.getSub_tasks().remove(subTask);
		}
		showSubTasks();
		JobManager.getInstance().updateJob(jobDetail);
	}
	public void showLevelDialog() {
		// Dialog index 0 is very important, 1 important and 2 the default for any other level.
		int selected = 2;
		if (jobDetail.getLevel().equals("3-very_important")) {
			selected = 0;
		} else if (jobDetail.getLevel().equals("2-important")) {
			selected = 1;
		}
		FlagSelectDialog dialog = new FlagSelectDialog(activity, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 3 closes the dialog without change. For example, which 1 becomes
				// "2-important", and choice 2 becomes "1-normal".
				if (which != 3) {
					String priority = "1-normal";
					if (which == 0) {
						priority = "3-very_important";
					} else if (which == 1) {
						priority = "2-important";
					}
					// Picking the current level does nothing; otherwise the level is stored on the
					// job before the scope question.
					if (!priority.equals(jobDetail.getLevel())) {
						jobDetail.setLevel(priority);
						if (!jobDetail.getCycle_type().equals("")) {
							TaskOperationDialog scopeDialog = TaskOperationDialog.create(activity, false, false, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									saveLevel("" + which);
								}
							});
							scopeDialog.show();
						} else {
							saveLevel("0");
						}
					}
				}
			}
		});
		dialog.showLevel(selected);
	}
	/**
	 * Mode "1" pushes the level across the cycle and any other mode saves only this job; the flag
	 * row is repainted either way.
	 */
	private void saveLevel(String mode) {
		if (mode.equals("1")) {
			JobManager.getInstance().updateCycleLevel(jobDetail);
		} else {
			JobManager.getInstance().updateJob(jobDetail);
		}
		showLevel();
	}
	/**
	 * Holds the camera target between takePhoto and onActivityResult. The name is the current
	 * milliseconds under IMAGE_DIR_PATH, with no extension.
	 */
	private String photoPath = "";
	public void takePhoto() {
		photoPath = AppConstants.IMAGE_DIR_PATH + System.currentTimeMillis();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
				photoPath)));
		// Request code 8 is the one onActivityResult matches for the camera result.
		startActivityForResult(intent, 8);

	}
	public void pickImage() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		// Request code 11 is matched in onActivityResult for the picked image.
		startActivityForResult(intent, 11);
	}
	public void confirmRemoveAttachment(final String path) {
		AlertDialog.Builder builder = DialogFactory.createAlertDialog(activity, "确认移除?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes the first matching path. If the path is no longer in the list, nothing
				// is removed or saved.
				int pos = jobDetail.getResource().indexOf(path);
				if (pos == -1) return;
				jobDetail.getResource().remove(pos);
				
				if (!jobDetail.getCycle_type().equals("")) {
					TaskOperationDialog scopeDialog = TaskOperationDialog.create(activity, false, false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveResource("" + which, false);
						}
					});
					scopeDialog.show();
				} else {
					// The flag is false because only attachments changed, not the text content.
					saveResource("0", false);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	public void showAttachmentDialog() {
		final List<CharSequence> itemTexts = new ArrayList<CharSequence>();
		itemTexts.add("相机");
		itemTexts.add("从相册选择");
		itemTexts.add("取消");
	
		final CharSequence[] items = itemTexts
				.toArray(new CharSequence[itemTexts.size()]);

		AlertDialog.Builder builder = DialogFactory
				.createAlertDialog(activity, "");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The choice is matched by its label text, so the cancel item only dismisses the
				// dialog.
				dialog.dismiss();
				CharSequence select = items[item];
				if (select.equals("相机")) {
					takePhoto();
				} else if (select.equals("从相册选择")) {
					pickImage();
				} 
			}
		}).setTitle("请选择").create().show();
	}
	public void showVoiceInput() {
		VoiceInputDialog dialog = new VoiceInputDialog(activity, new VoiceInputDialog.ResultListener() {
			@Override
			public void onResult(String content, ArrayList<String> paths,
					ArrayList<String> times) {
				// Recognized text goes into the edit box and into jobDetail's content, which is saved
				// with the recording.
				String newContent = contentEdit.getText().toString() + content;
				contentEdit.setText(newContent);
				jobDetail.setContent(newContent);
				
				// A null resource list is created and set on the job first. Every recorded path is
				// appended, and the save passes true because the text content also changed.
				ArrayList<String> resources = jobDetail.getResource();
				if (resources == null) {
					resources = new ArrayList<String>();
					jobDetail.setResource(resources);
				}
				resources.addAll(paths);
				if (!jobDetail.getCycle_type().equals("")) {
					TaskOperationDialog scopeDialog = TaskOperationDialog.create(activity, false, false, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveResource("" + which, true);
						}
					});
					scopeDialog.show();
				} else {
					saveResource("0", true);
				}
			}
		});
		dialog.show();
	}
	/**
	 * Mode "1" updates attachments across the cycle, using the flag for content; other modes save
	 * only this job. The attachment strip and content box are repainted either way.
	 */
	private void saveResource(String mode, boolean isContentChange) {
		if (mode.equals("1")) {
			JobManager.getInstance().updateCycleResource(jobDetail, isContentChange);
		} else {
			JobManager.getInstance().updateJob(jobDetail);
		}
		showAttachments();
	}
	/**
	 * Adds the path to the job's resources, creating the list if null, then saves through the same
	 * scope choice that removal uses.
	 */
	public void addAttachment(String filePath) {
		ArrayList<String> resources = jobDetail.getResource();
		if (resources == null) {
			resources = new ArrayList<String>();
			jobDetail.setResource(resources);
		}
		resources.add(filePath);
		
		if (!jobDetail.getCycle_type().equals("")) {
			TaskOperationDialog dialog = TaskOperationDialog.create(activity, false, false, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveResource("" + which, false);
				}
			});
			dialog.show();
		} else {
			saveResource("0", false);
		}
	}
	
	public void showCycleDialog() {
		// A job with no end date cannot repeat, so only a toast appears.
		if (jobDetail.getEnd_date().equals("")) {
			SoltaviaUtils.showToast("无期限任务不能设置循环", 10);
		} else {
			// Index 5 is the no-repeat entry and is also used for any cycle type not listed.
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
			RepeatSelectDialog dialog = new RepeatSelectDialog(activity, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String repeat = "";
					// The chosen index maps back to a cycle type, and 5 gives the empty no-repeat
					// type. For example, which 2 gives "every_week".
					if (which == 0) {
						repeat = "every_day";
					} else if (which == 1) {
						repeat = "every_workday";
					} else if (which == 2) {
						repeat = "every_week";
					} else if (which == 3) {
						repeat = "every_month";
					} else if (which == 4) {
						repeat = "every_year";
					} else if (which == 5) {
						repeat = "";
					}
					// Choosing the current cycle changes nothing; any other choice is saved with
					// mode "1".
					if (jobDetail.getCycle_type().equals(repeat)) {
						return;
					}
					jobDetail.setCycle_type(repeat);
					saveCycle("1");
				}
			});
			dialog.showRepeat(index);
		}
	}
	/**
	 * Any non-empty mode saves through saveJobWithCycle and only an empty mode uses updateJob. The
	 * repeat row is repainted after either.
	 */
	private void saveCycle(String mode) {
		if (!mode.equals("")) {
			JobManager.getInstance().saveJobWithCycle(jobDetail);
		} else {
			JobManager.getInstance().updateJob(jobDetail);
		}
		showCycle();
	}
	public void showProjectPicker() {
		boolean isCycle = !jobDetail.getCycle_type().equals("");
		// The dialog gets the job id, whether the job repeats and the current project id. The
		// isCycle value it passes back decides between a plain update and a cycle-wide one.
		GroupChooserDialog groupDialog = GroupChooserDialog.create(activity, jobDetail.getId(), isCycle, jobDetail.getProject_id(), new GroupChooserDialog.OnGroupSelectedListener() {
			@Override
			public void onSelected(String projectId, boolean isCycle) {
				jobDetail.setProject_id(projectId);
				if (!isCycle) {
					JobManager.getInstance().updateJob(jobDetail);
				} else {
					JobManager.getInstance().updateCycleProject(jobDetail);
				}
				showProject();
			}
		});
		groupDialog.show();
	}
	@Override
	public void onVoiceSelected(Object holder) {
		
	}
	@Override
	public void onVoiceCancelled(Object holder) {
		
	}
	@Override
	public Object onVoiceCreated(String path, int duration, int type) {
		return null;
	}
	@Override
	public void onVoiceResumed(Object holder) {
		
	}
	@Override
	public void onUploadResult(Object holder, UploadFileResultContent data, String path) {
		
	}
	@Override
	public void onVoicePaused(Object holder) {
		
	}
	@Override
	public void onVoiceLoading(Object holder) {
		// The holder is the VoiceItemHolder that attachmentClickListener passed to playVoice;
		// setting the state and repainting switches the tile to its loading look.
		VoiceItemHolder h = (VoiceItemHolder) holder;
		h.state = 1;
		updateAttachmentState(h);
	}
	@Override
	public void onVoiceStopped(Object holder) {
		VoiceItemHolder h = (VoiceItemHolder) holder;
		// Stopping returns the tile to idle, which stops the animation and makes the tile tappable
		// again.
		h.state = 0;
		updateAttachmentState(h);
	}
	@Override
	public void onVoicePlaying(Object holder) {
		VoiceItemHolder h = (VoiceItemHolder) holder;
		// Playing shows the animated icon and removes the tap listener until a stop or reset
		// callback arrives.
		h.state = 2;
		updateAttachmentState(h);
	}
	@Override
	public void onVoiceProgress(Object holder, int percent) {
		
	}
	@Override
	public void onVoiceReset(Object holder) {
		// A reset is handled like a stop, returning the tile to idle.
		VoiceItemHolder h = (VoiceItemHolder) holder;
		h.state = 0;
		updateAttachmentState(h);
	}
	private View.OnClickListener attachmentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the holder that showAttachments set on the voice tile's root, so only
			// those roots carry this listener.
			VoiceItemHolder holder = (VoiceItemHolder) v.getTag();
			presenter.playVoice(holder.path, holder);
		}
	};
	/**
	 * Order-sensitive comparison of reminder lists. A null stored list counts as empty. newReminds
	 * must not be null.
	 */
	private boolean isNoticeChanged(ArrayList<String> newReminds) {
		boolean isNoticeChange = false;
		ArrayList<String> oldReminds = jobDetail.getNotice_set();
		if (oldReminds == null) {
			oldReminds = new ArrayList<String>();
		}
		// Different sizes count as a change at once. Same-size lists are compared in order, so old
		// [a, b] and new [b, a] differ at index 0 and count as a change.
		if (newReminds.size() != oldReminds.size()) {
			isNoticeChange = true;
		} else {
			for (int i = 0; i < newReminds.size(); i++) {
				if (!newReminds.get(i).equals(oldReminds.get(i))) {
					isNoticeChange = true;
					break;
				}
			}
		}
		return isNoticeChange;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 carries the cycle flag, end date and reminders from the end-date screen. A
		// cycle value of "1" sends changes across the cycle and any other value saves only this
		// job.
		if (resultCode == 2) {
			String cycle = data.getStringExtra("INTENT_JOB_CYCLE_KEY");
			String endDate = data.getStringExtra("INTENT_JOB_TIME_KEY");
			// A null end date counts as changed and is stored as given; a changed date in a cycle
			// reschedules it.
			if (endDate == null || !endDate.equals(jobDetail.getEnd_date())) {
				jobDetail.setEnd_date(endDate);
				if (cycle.equals("1")) {
					JobManager.getInstance().rescheduleCycle(jobDetail);
				} else {
					JobManager.getInstance().updateJob(jobDetail);
				}
			}
			// Reminders are written only when isNoticeChanged reports a difference, and they take
			// the same cycle or single route as the date.
			ArrayList<String> newReminds = data.getStringArrayListExtra("INTENT_JOB_REMIND_KEY");
			if (isNoticeChanged(newReminds)) {
				jobDetail.setNotice_set(newReminds);
				if (cycle.equals("1")) {
					JobManager.getInstance().updateCycleNotice(jobDetail);
				} else {
					JobManager.getInstance().updateJob(jobDetail);
				}
			}
			showEndDate();
			updateFinishButton();
		} else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
			// The captured photo is compressed into a copy for upload. An empty or null result
			// adds nothing, but the strip is still repainted and the job saved.
			String savedPath = SoltaviaUtils.compressAndSaveForUpload(photoPath);
			if (savedPath != null && !savedPath.equals("")) {
				// addAttachment saves and repaints on its own, or waits for the scope choice,
				// before the repaint and plain update that follow.
				addAttachment(savedPath);
			}
			showAttachments();
			JobManager.getInstance().updateJob(jobDetail);
		} else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
			// The picked image's URI is turned into a file path and copied for upload; if that
			// gives no path, a toast appears instead.
			Uri uri = data.getData();
			String path = SoltaviaUtils.getPathFromUri(activity, uri);
			String uploadPath = SoltaviaUtils.saveForUpload(path);
			if (uploadPath != null && !uploadPath.equals("")) {
				addAttachment(uploadPath);
			} else {
				SoltaviaUtils.showToast("选择的图片不存在", 10);
			}
			showAttachments();
			JobManager.getInstance().updateJob(jobDetail);
		}
	}
	public void hideSoftKeyboard() {
		SoltaviaUtils.hideKeyboard(activity, contentEdit);
	}
	
	/**
	 * A rotation hides the keyboard, resets the action icon to the menu and hides the bottom bar
	 * outside portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		hideSoftKeyboard();
		activity.setRightImageResource(R.drawable.icon_menu);
		hideBottomInLandscape();
	}
}
