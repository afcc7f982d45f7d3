/*
 * Builds and drives a sectioned, swipeable list of home tasks. Callers pass the full task list to
 * setTasks, and every notifyDataSetChanged rebuilds the day sections from allTasks before the base
 * adapter redraws, applying the status and project filter. Rows are built by createTaskView using
 * a view holder. As a row is dragged, onMove recolours and slides the revealed action button, and
 * onRelease acts on the final drag distance. Completing and deleting take two steps: onRelease
 * stores the action in pendingActions under the row position, and onDismiss carries it out once
 * the list reports the row dismissed, so both must compute the position the same way, with list
 * header views subtracted.
 */
package com.soltavia.hometask;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.fortysevendeg.swipelistview.BottomAlignPullToRefreshUISwipeTableView;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.fortysevendeg.swipelistview.SwipeListViewListener;
import com.solmevia.service.JobManager;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.DialogFactory;
import com.soltavia.content.JobDetailContent;
import com.soltavia.custom.JobEndTimeDialog;
import com.soltavia.lite.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class HomeTaskListAdapter extends BaseTaskAdapter implements SwipeListViewListener {
    /**
     * View type codes returned by getViewType. getViewTypeCount reports 3 to match them, and a
     * task row is the only type createView builds.
     */
    private static final int TYPE_TASK = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_HEADER = 2;
    /**
     * Values that onRelease stores in pendingActions and onDismiss reads back.
     */
    private static final int ACTION_COMPLETE = 1;
    private static final int ACTION_DELETE = 2;

    private HomeTaskActivity activity;
    private BottomAlignPullToRefreshUISwipeTableView listView;
    /**
     * allTasks holds every task given to setTasks. groupedTasks and urgentTasks are rebuilt from
     * it on each regroupTasks, and urgentTasks backs the today section.
     */
    private ArrayList<JobDetailContent> allTasks = new ArrayList<JobDetailContent>();
    private ArrayList<JobDetailContent> groupedTasks = new ArrayList<JobDetailContent>();
    private ArrayList<JobDetailContent> urgentTasks = new ArrayList<JobDetailContent>();

    /**
     * Each flag is set the first time a drag crosses into its zone, so that zone's sound plays
     * once per gesture; onRelease clears all four. The flags belong to the adapter rather than to
     * a row, so all rows share them.
     */
    private boolean doingNotified = false;
    private boolean doneNotified = false;
    private boolean delayNotified = false;
    private boolean deleteNotified = false;

    /**
     * A null projectId shows tasks from every project. dividerColor tints each row's bookmark
     * divider.
     */
    private String projectId = null;
    private int dividerColor = 0xffeeeeee;
    /**
     * Maps a row position, counted without list header views, to ACTION_COMPLETE or ACTION_DELETE
     * between onRelease and onDismiss. Entries are removed once handled.
     */
    private HashMap<Integer, Integer> pendingActions = new HashMap<Integer, Integer>();

    /**
     * A null list is ignored and the current tasks stay. Otherwise the references are copied into
     * allTasks, so later changes to the caller's list do not reach the adapter until setTasks is
     * called again; notifyDataSetChanged then regroups.
     */
    public void setTasks(ArrayList<JobDetailContent> tasks) {
        if (tasks != null) {
            allTasks.clear();
            allTasks.addAll(tasks);
            notifyDataSetChanged();
        }
    }

    /**
     * Changing the filter triggers a full regroup through notifyDataSetChanged. Pass null to drop
     * the project filter.
     */
    public void setProjectFilter(String pid, int color) {
        projectId = pid;
        dividerColor = color;
        notifyDataSetChanged();
    }

    /**
     * Splits the filtered tasks into sections: a today section (expired tasks, tasks due today,
     * and later tasks with a reminder today), one section per run of tasks sharing a day count,
     * and a final untitled section for tasks without an end date. Day sections are formed from
     * neighbouring tasks only, so allTasks must be ordered by end date: days 2, 2, 3 give two
     * sections, but 2, 3, 2 give three.
     */
    private void regroupTasks() {
        ArrayList<JobDetailContent> todayList = new ArrayList<JobDetailContent>();
        urgentTasks.clear();
        groupedTasks.clear();
        clearGroups();
        ArrayList<JobDetailContent> currentGroup = null;
        // MIN_VALUE never equals a real day count, so the first dated task always opens a new
        // section.
        int currentDays = Integer.MIN_VALUE;
        ArrayList<JobDetailContent> noDateList = new ArrayList<JobDetailContent>();

        for (JobDetailContent task : allTasks) {
            // A task is shown only if its status is "2-normal" and, when a filter is set, its
            // project id matches.
            if (task.getStatu().equals("2-normal") &&
                    (projectId == null || task.getProject_id().equals(projectId))) {
                // Expired tasks go to the today list whatever their end date. Setting currentDays
                // to 0 also breaks any open run: for days 2, then an expired task, then days 2
                // again, the last task starts a second section for day 2.
                if (task.isJobExpire()) {
                    todayList.add(task);
                    groupedTasks.add(task);
                    currentDays = 0;
                } else {
                    String endDate = task.getEnd_date();
                    // A null or empty end date puts the task in the untitled section. Such tasks
                    // leave currentDays unchanged, so a run of equal days can continue across
                    // them.
                    if (endDate == null || endDate.equals("")) {
                        noDateList.add(task);
                        groupedTasks.add(task);
                    } else {
                        int days = SoltaviaUtils.daysUntil(endDate);
                        if (days == 0) {
                            todayList.add(task);
                            groupedTasks.add(task);
                            currentDays = days;
                        } else {
                            // A later task with a reminder time for today is listed in the today
                            // section and also in its own day section, so it can appear twice in
                            // the list.
                            if (!task.getTodayVaildRemindTime().equals("")) {
                                todayList.add(task);
                            }
                            // A day count that differs from the previous dated task opens a new
                            // section titled by formatDayTitle; an equal count appends the task to
                            // the open section.
                            if (days != currentDays) {
                                currentGroup = new ArrayList<JobDetailContent>();
                                currentGroup.add(task);
                                groupedTasks.add(task);
                                addSection(formatDayTitle(days), currentGroup, null);
                                currentDays = days;
                            } else {
                                currentGroup.add(task);
                                groupedTasks.add(task);
                            }
                        }
                    }
                }
            }
        }

        // After the loop, the today section is sorted by the tasks' natural ordering and added
        // through insertSection, rather than addSection as the day sections are.
        if (!todayList.isEmpty()) {
            Collections.sort(todayList);
            urgentTasks.addAll(todayList);
            insertSection(formatDayTitle(0), urgentTasks, null, true);
        }

        // The untitled section for tasks without an end date is ordered by the modify-version
        // comparator and added last.
        if (!noDateList.isEmpty()) {
            Collections.sort(noDateList,
                    new JobDetailContent.JobCompartor(JobDetailContent.JobCompartor.SORT_MODIFY_VERSION));
            addSection("", noDateList, null);
        }
    }

    /**
     * A count of 0 gives "今天 " (today) plus the weekday-formatted date, and 1 gives "明天 "
     * (tomorrow) plus that date. Any other count, including a negative one, gives only the
     * formatted date.
     */
    public String formatDayTitle(int days) {
        if (days == 0) {
            return "今天 " + SoltaviaUtils.formatDayWithWeekday(0);
        } else if (days == 1) {
            return "明天 " + SoltaviaUtils.formatDayWithWeekday(1);
        } else {
            return SoltaviaUtils.formatDayWithWeekday(days);
        }
    }

    /**
     * Section titles are Strings, so they map to TYPE_TITLE. Anything that is neither a task nor a
     * String is treated as a header.
     */
    @Override
    public int getViewType(Object object) {
        return object instanceof JobDetailContent ? TYPE_TASK :
                object instanceof String ? TYPE_TITLE : TYPE_HEADER;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Inflates a fresh header layout on every call; the recycled view passed in is not reused.
     */
    @Override
    public View createSectionView(int index, View view) {
        return activity.getLayoutInflater().inflate(
                R.layout.listarray_home_task_transparent_header, null);
    }

    /**
     * Only task rows get a view from here; title and header types return null.
     */
    @Override
    public View createView(int index, View view) {
        return getItemViewType(index) == TYPE_TASK ? createTaskView(index, view) : null;
    }

    /**
     * When a recycled view is given, the holder stored in its tag is reused, so the findViewById
     * lookups run only when a row is first inflated.
     */
    public View createTaskView(int index, View view) {
        final TaskViewHolder holder;
        if (view == null) {
            holder = new TaskViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.listarray_home_task_my_task, null);
            holder.root = (RelativeLayout) view.findViewById(R.id.home_task_my_task_root);
            holder.contentView = (TextView) view.findViewById(R.id.task_content);
            holder.timeView = (TextView) view.findViewById(R.id.task_time);
            holder.dateView = (TextView) view.findViewById(R.id.task_date);
            holder.timeContainer = (LinearLayout) view.findViewById(R.id.task_time_root);
            holder.backLayout = (RelativeLayout) view.findViewById(R.id.back);
            holder.backButton = (LinearLayout) view.findViewById(R.id.back_btn);
            holder.backImage = (ImageView) view.findViewById(R.id.back_image);
            holder.backLabel = (TextView) view.findViewById(R.id.back_text);
            holder.leftLayout = (RelativeLayout) view.findViewById(R.id.back_left);
            holder.leftButton = (LinearLayout) view.findViewById(R.id.back_left_btn);
            holder.leftImage = (ImageView) view.findViewById(R.id.back_left_image);
            holder.leftLabel = (TextView) view.findViewById(R.id.back_left_text);
            holder.bookmarkDivider = (ImageView) view.findViewById(R.id.book_mark_divider);
            view.setTag(holder);
        } else {
            holder = (TaskViewHolder) view.getTag();
        }

        // A recycled row may carry a height set elsewhere; resetting it to WRAP_CONTENT lets the
        // row size to its content again.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            view.setLayoutParams(layoutParams);
        }

        // onMove casts getViewForItem(task) back to TaskViewHolder, so it relies on the holder
        // registered here to reach this row's action views.
        final JobDetailContent content = (JobDetailContent) getItem(index);
        setViewForItem(holder, content);
        holder.bookmarkDivider.setBackgroundColor(dividerColor);
        holder.contentView.setText(SoltaviaUtils.buildSpannableTitle(content));

        // An empty end date hides the time area. Otherwise an expired task shows "过期" (expired) in
        // red. A task due today shows only its time, one due tomorrow adds the "明天" label to its
        // time, and any other count shows month and day, all in grey.
        if (content.getEnd_date().equals("")) {
            holder.timeContainer.setVisibility(View.GONE);
        } else {
            holder.timeContainer.setVisibility(View.VISIBLE);
            if (content.isJobExpire()) {
                holder.timeView.setText("过期");
                holder.timeView.setTextColor(0xfffe7c67);
                holder.dateView.setVisibility(View.GONE);
            } else {
                holder.timeView.setTextColor(0xffaaaaaa);
                int days = SoltaviaUtils.daysUntil(content.getEnd_date());
                if (days == 0) {
                    holder.dateView.setVisibility(View.GONE);
                    holder.timeView.setText(SoltaviaUtils.formatTimeOnly(content.getEnd_date()));
                } else if (days == 1) {
                    holder.dateView.setVisibility(View.VISIBLE);
                    holder.dateView.setText("明天");
                    holder.timeView.setText(SoltaviaUtils.formatTimeOnly(content.getEnd_date()));
                } else {
                    holder.dateView.setVisibility(View.GONE);
                    holder.timeView.setText(SoltaviaUtils.formatMonthDay(content.getEnd_date()));
                }
                holder.timeView.setTextColor(0xffaaaaaa);
            }
        }

        // Rows are recycled, so strike-through is cleared and the text colour reset on every bind,
        // showing each row as an open task.
        int paintFlags = holder.contentView.getPaintFlags();
        holder.contentView.getPaint().setFlags(paintFlags & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.contentView.setTextColor(0xff333333);

        // The listener captures the task from this bind, so a recycled row opens the task it
        // currently shows.
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTaskDetail(content.getId());
            }
        });

        return view;
    }

    /**
     * Finds the item's position in its section's item list and compares it with the last index.
     * indexOf returns the first match, so a task listed twice in one section is never reported as
     * last. With an empty list both values are -1, and the result is true.
     */
    public boolean isLastInSection(int index, Object object) {
        boolean result = false;

        BaseTaskAdapter.SectionInfo section = getSectionInfo(index);
        if (section != null && section.getItems() != null) {
            int lastIndex = section.getItems().size() - 1;
            if (section.getItems().indexOf(object) == lastIndex) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Passes the whole flat item list to the detail screen, together with the index of the task to
     * open. The loop keeps going after a match, so when a task id appears twice, as a today task
     * with a reminder can, the later index is used. With no match nothing opens. Every flat item
     * is cast to JobDetailContent.
     */
    public void openTaskDetail(String taskId) {
        ArrayList<JobDetailContent> taskList = new ArrayList<JobDetailContent>();
        ArrayList<Object> items = getFlatItems();
        int position = -1;

        for (int i = 0; i < items.size(); i++) {
            JobDetailContent content = (JobDetailContent) items.get(i);
            taskList.add(content);
            if (content.getId().equals(taskId)) {
                position = i;
            }
        }

        if (position != -1) {
            ActivityNavigator.openJobDetail(activity, taskList, position);
        }
    }

    public void bindTaskHolder(JobDetailContent content, TaskViewHolder holder) {
    }

    /**
     * List positions include header views, so they are shifted before the item is looked up, and
     * drags on header views are ignored. progress is compared against dp thresholds converted to
     * pixels: a positive value drives the left views, a negative one the back views.
     */
    @Override
    public void onMove(int position, float progress) {
        if (position >= listView.getHeaderViewsCount()) {
            JobDetailContent task = (JobDetailContent) getItem(position - listView.getHeaderViewsCount());
            if (task != null) {
                TaskViewHolder taskHolder = (TaskViewHolder) getViewForItem(task);
                if (progress > 0.0f) {
                    // Swipe right - start or complete action zone
                    if (progress > SoltaviaUtils.dpToPx(180.0f)) {
                        taskHolder.leftLayout.setBackgroundColor(0xff96d757);
                        taskHolder.leftLabel.setText("已完成");
                        taskHolder.leftImage.setImageResource(R.drawable.icon_check);
                        // Past 180dp the done button trails the finger by 90dp; at a progress of
                        // 200dp it is placed at 110dp.
                        progress -= SoltaviaUtils.dpToPx(90.0f);
                        ViewHelper.setX(taskHolder.leftButton, progress);
                        if (!doneNotified) {
                            doneNotified = true;
                            activity.playSound(HomeTaskActivity.SOUND_FLIP_2);
                        }
                    } else if (progress > SoltaviaUtils.dpToPx(60.0f)) {
                        taskHolder.leftLayout.setBackgroundColor(0xff3fa9f5);
                        taskHolder.leftLabel.setText("开始做");
                        taskHolder.leftImage.setImageResource(R.drawable.icon_doing);
                        // Between 60dp and 180dp the start button follows only once the drag
                        // passes 90dp; at 75dp the offset is negative and the button stays where
                        // it was.
                        progress -= SoltaviaUtils.dpToPx(90.0f);
                        if (progress > 0.0f) {
                            ViewHelper.setX(taskHolder.leftButton, progress);
                        }
                        if (!doingNotified) {
                            doingNotified = true;
                            activity.playSound(HomeTaskActivity.SOUND_FLIP_1);
                        }
                    } else {
                        // At 60dp or less, including a drag back from a farther zone, the side
                        // resets to the grey "开始做" (start) state with the button at 0.
                        taskHolder.leftLayout.setBackgroundColor(0xff999999);
                        taskHolder.leftLabel.setText("开始做");
                        taskHolder.leftImage.setImageResource(R.drawable.icon_doing);
                        ViewHelper.setX(taskHolder.leftButton, 0.0f);
                    }
                } else if (progress < -SoltaviaUtils.dpToPx(180.0f)) {
                    // Swipe left - delete action zone
                    taskHolder.backLayout.setBackgroundColor(0xfff26c4f);
                    taskHolder.backLabel.setText("删除");
                    taskHolder.backImage.setImageResource(R.drawable.icon_delete);
                    // Past -180dp the delete button is placed at progress + 80dp +
                    // getScreenWidthMinus(activity, 68), so it moves left with the finger from the
                    // resting position used below.
                    progress += SoltaviaUtils.dpToPx(80.0f);
                    progress += SoltaviaUtils.getScreenWidthMinus(activity, 68);
                    ViewHelper.setX(taskHolder.backButton, progress);
                    if (!deleteNotified) {
                        deleteNotified = true;
                        activity.playSound(HomeTaskActivity.SOUND_FLIP_2);
                    }
                } else if (progress < -SoltaviaUtils.dpToPx(60.0f)) {
                    taskHolder.backLayout.setBackgroundColor(0xffffd84f);
                    taskHolder.backLabel.setText("推迟");
                    taskHolder.backImage.setImageResource(R.drawable.icon_delay);
                    // Between -60dp and -180dp the button moves only once the drag passes 68dp; at
                    // -65dp the sum is still positive and the button is not moved.
                    progress += SoltaviaUtils.dpToPx(68.0f);
                    if (progress < 0.0f) {
                        progress += SoltaviaUtils.getScreenWidthMinus(activity, 68);
                        ViewHelper.setX(taskHolder.backButton, progress);
                    }
                    if (!delayNotified) {
                        delayNotified = true;
                        activity.playSound(HomeTaskActivity.SOUND_FLIP_1);
                    }
                } else {
                    // Zero progress also lands here, showing the grey "推迟" (delay) state with the
                    // button at its resting x.
                    taskHolder.backLayout.setBackgroundColor(0xff999999);
                    taskHolder.backLabel.setText("推迟");
                    taskHolder.backImage.setImageResource(R.drawable.icon_delay);
                    ViewHelper.setX(taskHolder.backButton, SoltaviaUtils.getScreenWidthMinus(activity, 68));
                }
            }
        }

    }

    /**
     * Resets the release state and the sound flags, then acts on the final distance using the same
     * thresholds as onMove. Only complete and delete let the row slide out. Starting a tomato task
     * and delaying leave the row in place, and a drag within 60dp does nothing.
     */
    @Override
    public void onRelease(int position, float progress, SwipeListView.ReleaseState state) {
        state.dismiss = false;
        state.slideOut = false;
        doingNotified = false;
        doneNotified = false;
        delayNotified = false;
        deleteNotified = false;
        if (position >= listView.getHeaderViewsCount()) {
            int adjustedPosition = position - listView.getHeaderViewsCount();
            final JobDetailContent task = (JobDetailContent) getItem(adjustedPosition);

            if (task != null) {
                if (progress > 0.0f) {
                    // Swipe right
                    if (progress > SoltaviaUtils.dpToPx(180.0f)) {
                        // Complete and delete are only recorded here and carried out later from
                        // onDismiss using the same adjusted position.
                        pendingActions.put(adjustedPosition, ACTION_COMPLETE);
                        state.dismiss = true;
                        state.slideOut = true;
                    } else if (progress > SoltaviaUtils.dpToPx(60.0f)) {
                        SoltaviaUtils.startTomatoTask(activity, task);
                        state.dismiss = false;
                    }
                } else if (progress < -SoltaviaUtils.dpToPx(180.0f)) {
                    // Swipe left - delete
                    pendingActions.put(adjustedPosition, ACTION_DELETE);
                    state.dismiss = true;
                    state.slideOut = true;
                } else if (progress < -SoltaviaUtils.dpToPx(60.0f)) {
                    // Swipe left - delay (pick a new end time)
                    JobEndTimeDialog timeDialog = new JobEndTimeDialog(activity, task,
                            new JobEndTimeDialog.OnTimeSelectedListener() {
                                @Override
                                public void onTimeSelected(boolean selected, String endDate) {
                                    if (selected) {
                                        task.setEnd_date(endDate);
                                        JobManager.getInstance().updateJob(task);
                                        // regroupTasks joins only neighbouring tasks with equal
                                        // day counts, so allTasks is re-sorted by end date before
                                        // the jobs are refreshed. Nothing happens if the dialog
                                        // reports no selection.
                                        Collections.sort(allTasks, new JobDetailContent.JobCompartor(
                                                JobDetailContent.JobCompartor.SORT_END_DATE));
                                        activity.refreshJobs();
                                    }
                                }
                            });
                    timeDialog.show();
                    activity.playSound(HomeTaskActivity.SOUND_DELAY);
                    state.dismiss = false;
                }
            }
        }
    }

    @Override
    public void a(int position, boolean top) {
    }

    @Override
    public void b(int position, boolean top) {
    }

    @Override
    public void a() {
    }

    @Override
    public void b(int index) {
    }

    @Override
    public void c(int index) {
    }

    /**
     * Indexes come from the list and include header views, so each is shifted as in onRelease
     * before being matched against pendingActions. A dismissed position with no stored action is
     * skipped, and each handled entry is removed so it cannot fire for a later row at that
     * position.
     */
    @Override
    public void onDismiss(int[] indexes) {
        for (int i = 0; i < indexes.length; i++) {
            int position = indexes[i];
            position -= listView.getHeaderViewsCount();
            final JobDetailContent task = (JobDetailContent) getItem(position);
            if (pendingActions.containsKey(position)) {
                int action = pendingActions.get(position);
                // The complete action marks the job complete through completeJob; the delete
                // action asks before deleting.
                if (action == ACTION_COMPLETE) {
                    completeTask(task);
                } else if (action == ACTION_DELETE) {
                    confirmDelete(task);
                }
                pendingActions.remove(position);
            }
        }
    }

    @Override
    public boolean a(int index) {
        return false;
    }

    @Override
    public int d(int index) {
        return -1;
    }

    @Override
    public void c(int index, boolean top) {
    }

    @Override
    public void d(int index, boolean top) {
    }

    @Override
    public void a(int index, int count, boolean selected) {
    }

    @Override
    public void b() {
    }

    @Override
    public void c() {
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }

    /**
     * Only task rows can be swiped; list header views, section titles and headers return false.
     */
    @Override
    public boolean canSwipe(int index) {
        if (index >= listView.getHeaderViewsCount()) {
            int adjustedIndex = index - listView.getHeaderViewsCount();
            Object item = getItem(adjustedIndex);
            if (item instanceof JobDetailContent) {
                return true;
            }
        }
        return false;
    }

    /**
     * Plays the done sound and cancels the tomato task if it matches this id. It then marks the
     * job complete through JobManager and reloads the activity's jobs.
     */
    public void completeTask(JobDetailContent task) {
        activity.playSound(HomeTaskActivity.SOUND_DONE);
        SoltaviaUtils.cancelTomatoIfMatch(task.getId());
        JobManager.getInstance().completeJob(task);
        activity.refreshJobs();
    }

    /**
     * The task leaves allTasks and the list regroups before the dialog shows, so the row is
     * already gone while the user chooses. Only "是" (yes) plays the delete sound, cancels a
     * matching tomato task and deletes the job; "否" (no) only calls refreshJobs.
     */
    public void confirmDelete(final JobDetailContent task) {
        allTasks.remove(task);
        notifyDataSetChanged();
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(activity, "确定删除任务?");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.playSound(HomeTaskActivity.SOUND_DELETE);
                SoltaviaUtils.cancelTomatoIfMatch(task.getId());
                JobManager.getInstance().deleteJob(task);
                activity.refreshJobs();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.refreshJobs();
            }
        });
        builder.show();
    }

    /**
     * Each message carries the item index in what and a TaskViewHolder in obj, and both are passed
     * to bindTaskHolder. The no-argument Handler is bound to the looper of the thread that created
     * the adapter.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            JobDetailContent task = (JobDetailContent) getItem(msg.what);
            TaskViewHolder viewHolder = (TaskViewHolder) msg.obj;
            bindTaskHolder(task, viewHolder);
            super.handleMessage(msg);
        }
    };

    /**
     * Caches the views of one task row. The left fields belong to the side shown on a right drag
     * (start and done), and the back fields to the side shown on a left drag (delay and delete);
     * onMove recolours and repositions them.
     */
    public class TaskViewHolder {
        RelativeLayout root;
        TextView contentView;
        TextView timeView;
        TextView dateView;
        LinearLayout timeContainer;
        TextView spareText;
        RelativeLayout backLayout;
        LinearLayout backButton;
        ImageView backImage;
        TextView backLabel;
        RelativeLayout leftLayout;
        LinearLayout leftButton;
        ImageView leftImage;
        TextView leftLabel;
        ImageView bookmarkDivider;
    }

    /**
     * The activity supplies the inflater, sounds, dialogs and job refresh. The list view supplies
     * the header count that every swipe callback uses to convert positions.
     */
    public HomeTaskListAdapter(HomeTaskActivity activity, BottomAlignPullToRefreshUISwipeTableView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    /**
     * Regrouping runs first, so the base adapter redraws from sections that match allTasks and the
     * current filter.
     */
    @Override
    public void notifyDataSetChanged() {
        regroupTasks();
        super.notifyDataSetChanged();
    }
}
