/*
 * Runs the main task screen: a swipeable task list filtered by project bookmarks, plus a calendar
 * and a per-day task pane shown side by side in landscape. Views, the bookmark listener, the
 * calendar fragments and the orientation layout are set up in onCreate, but tasks and bookmarks
 * are only loaded when onProfileCheck fires. That call also starts shake detection and runs any
 * camera or voice action the launching intent asked for. New tasks come from a voice dialog
 * (opened by button, shake or intent) and from a camera capture handled in onActivityResult, and
 * are saved through JobManager. jobList is the single task list handed to the adapter and both
 * fragments, refilled by refreshJobs.
 */
package com.soltavia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.soldedor.TimeParser;
import com.fortysevendeg.swipelistview.BottomAlignPullToRefreshUISwipeTableView;
import com.solmevia.service.JobManager;
import com.solmevia.utility.DateHelper;
import com.soltavia.activity.jobdetail.CalendarFragment;
import com.soltavia.activity.jobdetail.CalendarTaskFragment;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.AppConstants;
import com.soltavia.base.AppSettings;
import com.soltavia.base.ShakeDetector;
import com.soltavia.base.StartupController;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.ProjectDetailContent;
import com.soltavia.custom.BookmarkView;
import com.soltavia.custom.BookmarkView.BookmarkItem;
import com.soltavia.custom.ProjectEditDialog;
import com.soltavia.custom.VoiceInputDialog;
import com.soltavia.custom.calendar.CalendarDateListener;
import com.soltavia.hometask.HomeTaskListAdapter;
import com.soltavia.lite.R;
import com.umeng.fb.FeedbackAgent;

import hirondelle.date4j.DateTime;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class HomeTaskActivity extends GroupsBaseActivity {
    public static final String ACTION_HOME_TASK = "action.tuishibenlite.hometask";

    private BottomAlignPullToRefreshUISwipeTableView taskList = null;
    private RelativeLayout bottomBar = null;
    private HomeTaskListAdapter taskAdapter = null;
    private RelativeLayout rootLayout = null;
    private BookmarkView bookmarkView;
    private RelativeLayout searchLayout = null;
    private RelativeLayout createJobLayout = null;
    private RelativeLayout createJobVoiceLayout = null;
    private RelativeLayout menuLayout = null;
    private PopupWindow menuPopup = null;
    private ImageView bookmarkDivider;

    /**
     * Filled only by refreshJobs, so it stays empty until the first onProfileCheck; the fragments
     * and countJobsInProject see no tasks before then.
     */
    private ArrayList<JobDetailContent> jobList = new ArrayList<JobDetailContent>();
    private LinearLayout calendarLayout;
    private LinearLayout calendarTaskLayout;
    private CalendarFragment calendarFragment = null;
    private CalendarTaskFragment taskListFragment = null;

    private ShakeDetector shakeDetector;
    private SensorManager sensorManager;

    private com.solmevia.utility.ShakeDetector utilHelper = null;


    private SoundPool soundPool;
    /**
     * Keys into soundIdMap, not SoundPool sample ids; playSound accepts only these five values.
     */
    public static final int SOUND_DONE = 0;
    public static final int SOUND_DELAY = 1;
    public static final int SOUND_DELETE = 2;
    public static final int SOUND_FLIP_1 = 3;
    public static final int SOUND_FLIP_2 = 4;
    /**
     * Maps each SOUND_* key to the sample id that SoundPool.load returned for it in loadSounds.
     */
    private HashMap<Integer, Integer> soundIdMap = new HashMap<Integer, Integer>();

    /**
     * Written by takePhoto just before the camera starts and read back in onActivityResult, so the
     * result handler can find the file the camera wrote.
     */
    private String photoPath = "";

    private RelativeLayout portraitRoot;
    private LinearLayout landscapeRoot;
    /**
     * Cached by initOrientationModel; showVoiceDialog locks the screen to this value.
     */
    private int orientation;

    private StartupController lifecycleHelper = new StartupController(this, null);
    /**
     * Set from the launching intent in onCreate and cleared by handlePendingActions when acted on.
     */
    private boolean pendingCamera = false;
    private boolean pendingVoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_task);

        // initViews must run first, because initOrientationModel uses portraitRoot and
        // landscapeRoot, which initViews looks up.
        initViews();
        initDateModel();
        initCalendarFragments();
        initOrientationModel();

        syncFeedback();
        // A shake vibrates for 100 ms and opens the voice dialog, but only while recordVoiceDialog
        // is null, so repeated shakes during recording do not stack dialogs. The listener is
        // registered in onProfileCheck and removed in onPause.
        shakeDetector = new ShakeDetector(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                if(recordVoiceDialog == null) {
                    Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    showVoiceDialog();
                }
            }
        });

        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        loadSounds();

        lifecycleHelper.onCreate(savedInstanceState);

        // These extras ask for the camera or voice input straight away; they are only stored here
        // and run later by handlePendingActions, after the task data has loaded.
        pendingCamera = getIntent().getBooleanExtra("INTENT_WIDGET_CAMEARA_KEY", false);
        pendingVoice = getIntent().getBooleanExtra("INTENT_WIDGET_VOICE_KEY", false);
    }

    private void initDateModel() {
        TimeZone timeZone = TimeZone.getDefault();
        DateTime today = DateTime.today(timeZone);

        // The helper is local and dropped after initYear, so only state kept inside DateHelper
        // itself outlives this call.
        DateHelper dateHelper = new DateHelper();
        dateHelper.initYear(today.getYear());
    }

    /**
     * Counts jobs that have a non-empty end date and belong to projectId; an empty projectId
     * matches every job. For jobs (p1, dated), (p1, no end date) and (p2, dated), "p1" gives 1 and
     * "" gives 2. projectId and each job's project id and end date must be non-null, since equals
     * is called on them.
     */
    public int countJobsInProject(String projectId) {
        int jobCount = 0;
        for (JobDetailContent job : jobList) {
            if (job.getProject_id().equals(projectId)
                    || projectId.equals("")) {
                if (!job.getEnd_date().equals("")) {
                    jobCount++;
                }
            }
        }
        return jobCount;
    }

    public void loadSounds() {
        // Up to 10 simultaneous streams on the system audio stream; each load call returns the
        // sample id that playSound later needs.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundIdMap.put(SOUND_DONE, soundPool.load(this, R.raw.done, 1));
        soundIdMap.put(SOUND_DELAY, soundPool.load(this, R.raw.delay, 1));
        soundIdMap.put(SOUND_DELETE, soundPool.load(this, R.raw.delete, 1));
        soundIdMap.put(SOUND_FLIP_1, soundPool.load(this, R.raw.flip_1, 1));
        soundIdMap.put(SOUND_FLIP_2, soundPool.load(this, R.raw.flip_2, 1));
    }

    /**
     * Plays at full left and right volume, lowest priority, no loop and normal rate, and only when
     * the operate-sound setting is on. sound must be a SOUND_* key: any other value gets null from
     * the map, and unboxing that null throws.
     */
    public void playSound(int sound) {
        if (AppSettings.isOperateSoundEnabled()) {
            soundPool.play(soundIdMap.get(sound), 1, 1, 0, 0, 1);
        }
    }

    /**
     * Runs at most one pending action per call, camera first. Each flag is cleared before its
     * action, so a later onProfileCheck does not repeat it. If both flags were set, the voice
     * dialog waits for the next call.
     */
    private void handlePendingActions() {
        if(pendingCamera) {
            pendingCamera = false;
            takePhoto();
        } else if(pendingVoice) {
            pendingVoice = false;
            showVoiceDialog();
        }
    }

    /**
     * Reads the current orientation into the field and shows the matching root layout. It runs on
     * create, on every configuration change and after the voice dialog releases its orientation
     * lock.
     */
    public void initOrientationModel() {
        orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            System.out
                    .println("initOrientationModel ORIENTATION_PORTRAIT");

            // INVISIBLE rather than GONE, so the hidden root keeps its place in the layout.
            portraitRoot.setVisibility(View.VISIBLE);
            landscapeRoot.setVisibility(View.INVISIBLE);
        } else {
            System.out
                    .println("initOrientationModel ORIENTATION_LANDSCARE");

            portraitRoot.setVisibility(View.INVISIBLE);
            landscapeRoot.setVisibility(View.VISIBLE);

            // In landscape the calendar and the per-day task pane each get half of the width from
            // getScreenWidthMinus(this, 0), by integer division: 1281 gives 640 for each.
            calendarLayout = (LinearLayout) findViewById(R.id.home_task_calendar);
            LinearLayout.LayoutParams calendarLayoutParams = (LinearLayout.LayoutParams) calendarLayout
                    .getLayoutParams();
            calendarLayoutParams.width = SoltaviaUtils.getScreenWidthMinus(
                    this, 0) / 2;
            calendarLayout.setLayoutParams(calendarLayoutParams);

            calendarTaskLayout = (LinearLayout) findViewById(R.id.home_calendar_task);
            LinearLayout.LayoutParams taskListLayoutParams = (LinearLayout.LayoutParams) calendarTaskLayout
                    .getLayoutParams();
            taskListLayoutParams.width = calendarLayoutParams.width;
            calendarTaskLayout.setLayoutParams(taskListLayoutParams);
        }
    }

    public void syncFeedback() {
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
    }

    public void takePhoto() {
        // A millisecond timestamp names the file, so each capture gets a new path in the image
        // directory.
        photoPath = AppConstants.IMAGE_DIR_PATH + System.currentTimeMillis();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
                photoPath)));
        // Request code 8 must match the check in onActivityResult.
        startActivityForResult(intent, 8);
    }

    /**
     * Reloads jobs from JobManager into jobList in place rather than assigning a new list. It then
     * pushes the list to the adapter and both fragments and refreshes the bookmark images.
     */
    public void refreshJobs() {
        jobList.clear();
        jobList.addAll(JobManager.getInstance().getJobsWithCycleGeneration());

        taskAdapter.setTasks(jobList);

        // The fragments are updated only when both exist; initCalendarFragments creates them
        // together.
        if (calendarFragment != null && taskListFragment != null) {
            calendarFragment.setTasks(jobList);
            taskListFragment.setTasks(jobList);
        }

        bookmarkView.updateImages();
    }

    private void initViews() {
        taskList = (BottomAlignPullToRefreshUISwipeTableView) findViewById(R.id.task_list);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        taskList.setBottomBar(bottomBar);

        bookmarkView = (BookmarkView) findViewById(R.id.book_mark);
        initBookmarkView();

        // The adapter is also the swipe listener, so row swipes reach the same object that holds
        // the tasks and the project filter.
        taskAdapter = new HomeTaskListAdapter(this, taskList);
        taskList.setAdapter(taskAdapter);
        taskList.setSwipeListViewListener(taskAdapter);

        // Pulling to refresh does not reload data. The refresh ends at once and the create-task
        // screen opens for the selected bookmark project, the same as the create_job button.
        taskList.setRefreshListener(new BottomAlignPullToRefreshUISwipeTableView.RefreshListener() {

            @Override
            public void onRefresh() {
                taskList.finishRefresh();

                ActivityNavigator.openCreateTaskWithProject(
                        HomeTaskActivity.this,
                        bookmarkView.getSelectedId());
            }
        });

        rootLayout = (RelativeLayout) findViewById(R.id.root);

        searchLayout = (RelativeLayout) findViewById(R.id.search);
        searchLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator.openSearchTask(HomeTaskActivity.this);
            }
        });

        createJobLayout = (RelativeLayout) findViewById(R.id.create_job);
        createJobLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityNavigator
                        .openCreateTaskWithProject(HomeTaskActivity.this,
                                bookmarkView.getSelectedId());
            }
        });

        createJobVoiceLayout = (RelativeLayout) findViewById(R.id.create_job_voice);
        createJobVoiceLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showVoiceDialog();
            }
        });

        menuLayout = (RelativeLayout) findViewById(R.id.menu);
        menuLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showMenuPopup();
            }
        });

        portraitRoot = (RelativeLayout) findViewById(R.id.portrait_root);
        landscapeRoot = (LinearLayout) findViewById(R.id.landscape_root);

        bookmarkDivider = (ImageView)findViewById(R.id.book_mark_divider);
        // The divider under the bookmarks takes the selected bookmark's colour here, and again
        // whenever a bookmark is selected.
        bookmarkDivider.setBackgroundColor(bookmarkView.getSelectedColor());
    }

    private void initBookmarkView() {
        // Items start as null and are supplied by loadBookmarks after data loads. A selection is
        // handled by the type of the item's tag: a project filters the list by its id,
        // "BOOK_MARK_TYPE_ALL" clears the filter, "BOOK_MARK_TYPE_ADD" opens the add-project
        // dialog at that position, and any other string does nothing.
        bookmarkView.setItems(null, new BookmarkView.BookmarkListener() {
            @Override
            public void onItemSelected(Object object, int position) {
                if(object instanceof ProjectDetailContent) {
                    ProjectDetailContent projectDetailContent = (ProjectDetailContent)object;
                    taskAdapter.setProjectFilter(
                            projectDetailContent.getId(),
                            bookmarkView.getTranslucentColor());

                    bookmarkDivider.setBackgroundColor(bookmarkView.getSelectedColor());
                } else if(object instanceof String) {
                    if(object.equals("BOOK_MARK_TYPE_ADD")) {
                        showAddProjectDialog(position);
                    } else if(object.equals("BOOK_MARK_TYPE_ALL")) {
                        // A null project id removes the adapter's project filter.
                        taskAdapter.setProjectFilter(
                                null,
                                bookmarkView.getTranslucentColor());

                        bookmarkDivider.setBackgroundColor(bookmarkView.getSelectedColor());
                    }
                }
            }

            @Override
            public void onItemLongPressed(Object object, int position, int count) {
                // Only project bookmarks open the edit dialog on long press; string-tagged items
                // ignore it.
                if(object instanceof ProjectDetailContent) {
                    ProjectDetailContent projectContent = (ProjectDetailContent)object;
                    showEditProjectDialog(projectContent, position, count);
                }
            }
        });
    }

    /**
     * Rebuilds the bookmark strip. The fixed "all" item goes first, with a fixed colour and the
     * BOOK_MARK_TYPE_ALL tag. One item per project follows in JobManager order, each tagged with
     * its project so the selection listener can cast it back.
     */
    private void loadBookmarks() {
        List<ProjectDetailContent> projectList = JobManager.getInstance().getAllProjects();
        ArrayList<BookmarkItem> itemList = new ArrayList<BookmarkItem>();

        BookmarkItem all = new BookmarkItem();
        all.setColor(0xFF8D7623);
        all.setTitle("全部");
        all.setTag("BOOK_MARK_TYPE_ALL");
        itemList.add(all);

        for(ProjectDetailContent projectContent : projectList) {
            BookmarkItem item = new BookmarkItem();
            item.setColor(projectContent.getColor());
            item.setTitle(projectContent.getProject_title());
            item.setTag(projectContent);

            itemList.add(item);
        }

        bookmarkView.updateItems(itemList);
    }

    /**
     * Creates the month calendar and the per-day task fragment, places them in their containers
     * and links their dates both ways. Picking a day on the calendar sets the task pane's date,
     * and a date change in the task pane moves the calendar's selection.
     */
    private void initCalendarFragments() {
        if (calendarFragment == null && calendarFragment == null) {
            calendarFragment = new CalendarFragment();
            calendarFragment.setSwipeEnabled(true);
            calendarFragment
                    .setActivity(this);

            taskListFragment = new CalendarTaskFragment();
            taskListFragment
                    .setListener(new CalendarTaskFragment.CalendarTaskListener() {

                        @Override
                        public void onVisibilityChanged(boolean visible) {
                        }

                        @Override
                        public void onTasksChanged() {
                        }
                    });
            taskListFragment
                    .setActivity(this);

            Bundle bundle = new Bundle();

            Calendar calendar = Calendar.getInstance();
            // Calendar.MONTH counts from 0, so one is added: March gives 2 + 1 = 3 as the "month"
            // argument.
            int month = calendar.get(Calendar.MONTH) + 1;
            int year = calendar.get(Calendar.YEAR);

            bundle.putInt("month", month);
            bundle.putInt("year", year);
            bundle.putBoolean("enableSwipe", true);

            calendarFragment.setArguments(bundle);

            // replace drops any fragment already in each container. commit is asynchronous, so the
            // fragments attach after this method returns.
            FragmentTransaction trans = getSupportFragmentManager()
                    .beginTransaction();
            trans.replace(R.id.home_task_calendar, calendarFragment);
            trans.replace(R.id.home_calendar_task, taskListFragment);
            trans.commit();

            calendarFragment
                    .setDateListener(new CalendarDateListener() {

                        @Override
                        public void onDateSelected(DateTime dateTime,
                                                   View view) {
                            taskListFragment.setSelectedDate(dateTime);
                        }

                    });
            taskListFragment
                    .setDateListener(new CalendarDateListener() {

                        @Override
                        public void onDateSelected(DateTime dateTime,
                                                   View view) {
                        }

                        @Override
                        public void onDateChanged(DateTime dateTime) {
                            calendarFragment.setSelectedDate(dateTime);
                        }

                    });

            // jobList is still empty at this point; refreshJobs fills it once data loads.
            calendarFragment.setTasks(jobList);
            taskListFragment.setTasks(jobList);
        }
    }

    /**
     * Only onProjectCreated acts here. It builds a project from the title, colour and position
     * chosen in the dialog and inserts it into the bookmark strip at that position; the other
     * callbacks do nothing.
     */
    public void showAddProjectDialog(int index) {
        ProjectEditDialog editDialog = new ProjectEditDialog(this, index, new ProjectEditDialog.EditListener() {
            @Override
            public void onTitleChanged(Object tag, String title) {
            }

            @Override
            public void onPositionChanged(Object tag, int position) {
            }

            @Override
            public void onProjectDeleted(Object tag) {
            }

            @Override
            public void onProjectCreated(String title, int position, int color) {
                ProjectDetailContent projectContent = new ProjectDetailContent();
                projectContent.setProject_title(title);
                projectContent.setColor(color);
                projectContent.setIndex(position);

                bookmarkView.addProject(projectContent, position);
            }

            @Override
            public void onColorSelected(Object tag, int color) {
            }
        });

        editDialog.show();
    }

    /**
     * Each callback casts the dialog's tag back to the edited project, changes it, and tells the
     * bookmark view to update, move or remove it. onProjectCreated does nothing in edit mode.
     */
    public void showEditProjectDialog(
            ProjectDetailContent content,
            int position,
            int count) {
        ProjectEditDialog editDialog = new ProjectEditDialog(this, content, position, count, new ProjectEditDialog.EditListener() {
            @Override
            public void onTitleChanged(Object tag, String title) {
                ProjectDetailContent projectContent = (ProjectDetailContent)tag;
                projectContent.setProject_title(title);

                bookmarkView.updateProject(projectContent);
            }

            @Override
            public void onPositionChanged(Object tag, int position) {
                ProjectDetailContent projectContent = (ProjectDetailContent)tag;
                bookmarkView.moveProject(projectContent, position);
            }

            @Override
            public void onProjectDeleted(Object tag) {
                ProjectDetailContent projectContent = (ProjectDetailContent)tag;
                bookmarkView.removeProject(projectContent);
            }

            @Override
            public void onProjectCreated(String title, int position, int color) {
            }

            @Override
            public void onColorSelected(Object tag, int color) {
                ProjectDetailContent projectContent = (ProjectDetailContent)tag;
                projectContent.setColor(color);

                bookmarkView.updateProject(projectContent);
            }
        });

        editDialog.show();
    }

    /**
     * Non-null exactly while a voice dialog is open: the shake listener checks it and the dismiss
     * listener clears it.
     */
    VoiceInputDialog recordVoiceDialog = null;
    /**
     * Locks the current orientation for the dialog's lifetime. The dismiss listener releases the
     * lock.
     */
    public void showVoiceDialog() {
        System.out.println("showRecordVoiceDialog " + orientation);
        // Only a portrait or landscape value locks the screen; any other orientation value leaves
        // it unlocked.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        recordVoiceDialog = new VoiceInputDialog(
            this,
            new VoiceInputDialog.ResultListener() {
                @Override
                public void onResult(
                        String sourceText,
                        ArrayList<String> amrDirPaths,
                        ArrayList<String> durationList) {
                    // Empty recognised text creates nothing, and sourceText must be non-null. The
                    // new task gets a timestamp id, the selected bookmark's project, default level
                    // and status, the text as content and the recorded audio paths as resources.
                    if (!sourceText.equals("")) {
                        ArrayList<String> resources = new ArrayList<String>();
                        resources.addAll(amrDirPaths);

                        // The returned text is the deadline found in the spoken sentence; an empty
                        // string means none was found.
                        String deadlineDate = TimeParser.getTimeText(HomeTaskActivity.this, sourceText);

                        JobDetailContent jobDetailContent = new JobDetailContent();
                        jobDetailContent.setId(System.currentTimeMillis() + "");
                        jobDetailContent.setProject_id(bookmarkView.getSelectedId());
                        jobDetailContent.setLevel("1-normal");
                        jobDetailContent.setStatu("2-normal");
                        jobDetailContent.setContent(sourceText);
                        jobDetailContent.setResource(resources);

                        // deadline is detected
                        if (!deadlineDate.equals("")) {
                            jobDetailContent.setEnd_date(deadlineDate);

                            // A detected deadline also gets one notice setting of "5". Without a
                            // deadline neither end date nor notice is set, so countJobsInProject
                            // does not count the task.
                            ArrayList<String> noticeSettings = new ArrayList<String>();
                            noticeSettings.add("5");

                            jobDetailContent.setNotice_set(noticeSettings);
                        }

                        // The task is saved and then reloaded through refreshJobs, so the list,
                        // calendar and bookmarks show it.
                        JobManager.getInstance().saveJob(jobDetailContent, true);
                        refreshJobs();
                    }
                }
            });
        recordVoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field lets a shake open a new dialog. The lock is then released and
                // the orientation re-read, since the device may have turned while it was locked.
                recordVoiceDialog = null;

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                initOrientationModel();
            }
        });
        recordVoiceDialog.show();
    }

    /**
     * Builds the popup on first use and reuses it afterwards, so its click listeners are attached
     * only once.
     */
    private void showMenuPopup() {
        if (menuPopup == null) {
            View view = getLayoutInflater().inflate(R.layout.popupwindow_home_menu, null);
            menuPopup = new PopupWindow(view,
                SoltaviaUtils.dpToPx(180.0F),
                SoltaviaUtils.dpToPx(175.0F));
            // Focusable and outside-touchable together with a background drawable let a tap
            // outside the popup dismiss it; the fully transparent ColorDrawable keeps the layout's
            // own look.
            menuPopup.setFocusable(true);
            menuPopup.setTouchable(true);
            menuPopup.setOutsideTouchable(true);
            menuPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));

            RelativeLayout completedTask = (RelativeLayout) view
                    .findViewById(R.id.complete_task_btn);
            completedTask.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openCompleteTask(HomeTaskActivity.this);
                    menuPopup.dismiss();
                }
            });

            RelativeLayout calendar = (RelativeLayout) view
                    .findViewById(R.id.canlender_btn);
            calendar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openCalendar(HomeTaskActivity.this);
                    menuPopup.dismiss();
                }
            });

            RelativeLayout setting = (RelativeLayout) view
                    .findViewById(R.id.setting_btn);
            setting.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityNavigator.openSettings(HomeTaskActivity.this);
                    menuPopup.dismiss();
                }
            });

            RelativeLayout team = (RelativeLayout) view
                    .findViewById(R.id.team_btn);
            team.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse("http://www.team-site.example");
                    intent.setData(uri);
                    startActivity(intent);
                }
            });
        }

        // Anchored to the bottom-right of the root layout and lifted 50 dp.
        menuPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.RIGHT, 0,
            SoltaviaUtils.dpToPx(50.0F));
    }

    @Override
    public void onDataReceived(Object data) {
    }

    /**
     * Main load point for the screen. It closes any swiped-open rows, reloads tasks and logs their
     * count and the milliseconds taken, then starts shake detection. Bookmarks load next, and
     * pending intent actions run last so they see loaded data.
     */
    @Override
    public void onProfileCheck(boolean registered) {
        taskList.closeOpenedItems();
        long startTime = System.currentTimeMillis();
        refreshJobs();
        System.out.println("getData end  " + jobList.size() + "  "
                + (System.currentTimeMillis() - startTime));

        // Accelerometer readings at UI rate feed the shake detector; onPause unregisters it.
        sensorManager.registerListener(shakeDetector,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);

        lifecycleHelper.onLoadFinished();
        loadBookmarks();
        handlePendingActions();
    }

    @Override
    protected void onPause() {
        super.onPause();

        sensorManager.unregisterListener(shakeDetector);
        lifecycleHelper.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the loaded sound samples, so playSound must not be called after this.
        soundPool.release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The activity handles this change itself, so only the root layouts and the landscape
        // widths are updated.
        initOrientationModel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 8 is the request code used by takePhoto.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                // Compresses the file the camera wrote at photoPath; a null or empty returned path
                // means no usable image, and the result is dropped.
                String compressedPath = SoltaviaUtils
                        .compressAndSaveForUpload(this.photoPath);

                if (compressedPath == null || compressedPath.equals("")) {
                    return;
                }

                // The photo task has the compressed image as its only resource, empty text, a
                // timestamp id and no project.
                JobDetailContent jobDetailContent = new JobDetailContent();
                jobDetailContent.setLevel("1-normal");
                jobDetailContent.setStatu("2-normal");

                ArrayList<String> resources = new ArrayList<String>();
                jobDetailContent.setResource(resources);
                resources.add(compressedPath);

                jobDetailContent.setStatu("2-normal");
                jobDetailContent.setId(System.currentTimeMillis() + "");
                jobDetailContent.setContent("");
                JobManager.getInstance().saveJob(jobDetailContent, true);
            }
        }
    }
}
