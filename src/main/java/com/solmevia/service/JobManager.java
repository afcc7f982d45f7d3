package com.solmevia.service;

import android.content.Context;

import com.soltavia.base.AppConstants;
import com.soltavia.base.AppSettings;
import com.soltavia.base.DefaultDataSeeder;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.ProjectDetailContent;
import com.soltavia.content.TomatoTaskListContent;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/**
 * 数据管理服务类，单例
 */
public class JobManager {
	/**
	 * Returned by getUserId while no user id is set; it also names the data directory in that
	 * case.
	 */
	public static final String DEFAULT_USER = "default_user";

	/**
	 * Empty means no user is set; setUserId turns null into empty, so this is never null.
	 */
	private String userId = "";

	/**
	 * Highest id handed out by generateCycleJobs in this process, so that ids keep rising from one
	 * call to the next; it lives only in memory and starts from zero again with a new process.
	 */
	private long lastCycleId = 0;

	private static JobManager instance = null;

	/**
	 * Creates the instance on first use without restoring any session.
	 */
	public static JobManager getInstance() {
		if (null == instance) {
			instance = new JobManager();
		}
		return instance;
	}

	/**
	 * The session is restored only when this call is the one that creates the instance; if
	 * getInstance ran first, nothing is restored here.
	 */
	public static JobManager initInstance(Context ctx) {
		if (null == instance) {
			instance = new JobManager();
			UserSessionStore.restoreSession(ctx);
		}
		return instance;
	}

	/**
	 * change useranme
	 *
	 * @param id user name
	 */
	public void setUserId(String id) {
		// Null is treated as no user, which getUserId maps to DEFAULT_USER.
		if (null == id) {
			id = "";
		}
		this.userId = id;

		// The app directories come first because the user directory is made inside XML_DIR_PATH;
		// the seeder then gets the raw id, which may be empty, while the directory uses the
		// getUserId name.
		AppConstants.createAppDirs();
		// 准备用户数据目录
		createUserDirectory();
		// user xml data init
		DefaultDataSeeder.init(id);
		onUserChanged();
	}

	public String getUserId() {
		// An empty id gives "default_user"; any other id is returned as it is.
		return (userId.equals("") ? DEFAULT_USER : userId);
	}

	/**
	 * create user data directory
	 */
	private void createUserDirectory() {
		// default user
		String userDir = getUserId();
		// The user name is appended straight to XML_DIR_PATH, and no separator is added here.
		SoltaviaUtils.createDirectory(AppConstants.XML_DIR_PATH + userDir);
	}

	/**
	 * get undo jobs with cycle job generation
	 *
	 * cycle jobs are generated at most once a day
	 *
	 * @return undo jobs with cycle job generation
	 */
	public ArrayList<JobDetailContent> getJobsWithCycleGeneration() {

		ArrayList<JobDetailContent> list = DefaultDataSeeder.getTodoJobs();
		// An empty preference means generation has never run, and last_check stays null.
		String last = AppSettings.getServicePref("LAST_CHECK_GEN_CYCLE_TAG");
		DateTime last_check = null;
		if (!last.equals("")) {
			last_check = new DateTime(last);
		}
		// Runs when there is no stamp or the stamp is on another day than now; the new stamp is
		// written even when no copies were made, so the next call on the same day skips
		// generation.
		if (null == last_check || !last_check.isSameDayAs(DateTime.now(TimeZone.getDefault()))) {
			generateAllCycleJobs(list);
			AppSettings.setServicePref("LAST_CHECK_GEN_CYCLE_TAG", DateTime.now(TimeZone.getDefault()).format("YYYY-MM-DD hh:mm:ss"));
		}
		return list;
	}

	public JobDetailContent getJobById(long id) {
		return DefaultDataSeeder.getJob(id);
	}

	public void updateCycleContent(JobDetailContent pinnedJob, boolean fixContent,boolean fixSubTasks) {
		ArrayList<JobDetailContent> tasks = DefaultDataSeeder.getTodoJobs();
		for (int i = tasks.size() - 1; i>=0; i--) {
			JobDetailContent item = tasks.get(i);
			if (item.getId().equals(pinnedJob.getId())) {
				DefaultDataSeeder.updateJob(pinnedJob);
				// save pin item to origin task
				JobDetailContent source_job = findJobById(pinnedJob.getCycle_source());
				if (fixContent) {
					source_job.setContent(pinnedJob.getContent());
				}
				if(fixSubTasks)
					source_job.setSub_tasks(pinnedJob.getSub_tasks());
				DefaultDataSeeder.updateJob(source_job);
				break ;
			}else if (item.getCycle_source().equals(pinnedJob.getCycle_source())) {
				if (fixContent) {
					item.setContent(pinnedJob.getContent());
				}
				if(fixSubTasks)
					item.setSub_tasks(pinnedJob.getSub_tasks());
				DefaultDataSeeder.updateJob(item);
			}
		}
	}

	/**
	 * Same end-first walk as updateCycleContent, but it copies only the level onto later siblings,
	 * the job and its source.
	 */
	public void updateCycleLevel(JobDetailContent cycle_task){
        ArrayList<JobDetailContent> tasks = DefaultDataSeeder.getTodoJobs();
        for (int i = tasks.size() - 1; i>=0; i--) {
            JobDetailContent item = tasks.get(i);
            if (item.getId().equals(cycle_task.getId())) {
                DefaultDataSeeder.updateJob(cycle_task);
                // save pin item to origin task
                JobDetailContent source_job = findJobById(cycle_task.getCycle_source());
                source_job.setLevel(cycle_task.getLevel());
                DefaultDataSeeder.updateJob(source_job);
                break ;
            }else if (item.getCycle_source().equals(cycle_task.getCycle_source())) {
                    item.setLevel(cycle_task.getLevel());
                    DefaultDataSeeder.updateJob(item);
            }
        }
    }

    /**
     * Same end-first walk as updateCycleContent, copying only the project id.
     */
    public void updateCycleProject(JobDetailContent cycle_task)
    {
        ArrayList<JobDetailContent> tasks = DefaultDataSeeder.getTodoJobs();
        for (int i = tasks.size() - 1; i>=0; i--) {
            JobDetailContent item = tasks.get(i);
            if (item.getId().equals(cycle_task.getId())) {
                DefaultDataSeeder.updateJob(cycle_task);
                // save pin item to origin task
                JobDetailContent source_job = findJobById(cycle_task.getCycle_source());
                source_job.setProject_id(cycle_task.getProject_id());
                DefaultDataSeeder.updateJob(source_job);
                break ;
            }else if (item.getCycle_source().equals(cycle_task.getCycle_source())) {
                item.setProject_id(cycle_task.getProject_id());
                DefaultDataSeeder.updateJob(item);
            }
        }
    }

    /**
     * Same end-first walk, copying the resource and, when fix_content is set, the content as well.
     */
    public void updateCycleResource(JobDetailContent cycle_task, boolean fix_content)
    {
        ArrayList<JobDetailContent> tasks = DefaultDataSeeder.getTodoJobs();
        for (int i = tasks.size() - 1; i>=0; i--) {
            JobDetailContent item = tasks.get(i);
            if (item.getId().equals(cycle_task.getId())) {
                DefaultDataSeeder.updateJob(cycle_task);
                // save pin item to origin task
                JobDetailContent source_job = findJobById(cycle_task.getCycle_source());
                source_job.setResource(cycle_task.getResource());
                if(fix_content)
                    source_job.setContent(cycle_task.getContent());
                DefaultDataSeeder.updateJob(source_job);
                break ;
            }else if (item.getCycle_source().equals(cycle_task.getCycle_source())) {
                item.setResource(cycle_task.getResource());
                if(fix_content)
                    item.setContent(cycle_task.getContent());
                DefaultDataSeeder.updateJob(item);
            }
        }
    }

    /**
     * Applies a changed repeat setting to a job: it clears the series, regenerates it, or starts a
     * new series, depending on whether a source exists and whether the cycle type is empty.
     */
    public void saveJobWithCycle(JobDetailContent task)
    {
        JobDetailContent source_job = findJobById(task.getCycle_source());
        if (null != source_job) {
            // An empty cycle type ends the series: every other job with this cycle_source and the
            // source itself are soft-deleted, and the task is kept as a single job.
            if(task.getCycle_type().equals(""))
            {
                deleteCycleSiblings(task,true);
                deleteJob(source_job);
                DefaultDataSeeder.updateJob(task);
                return;
            }
            // Generation restarts from the task's end date after the old siblings are removed, so
            // dates are not duplicated. The source is stored even when nothing is generated yet.
            source_job.setCycle_type(task.getCycle_type());
            source_job.setEnd_date(task.getEnd_date());
            source_job.setCycle_last_create(task.getEnd_date());
            DefaultDataSeeder.updateJob(source_job);
            deleteCycleSiblings(task,true);
            generateCycleJobs(source_job);
            DefaultDataSeeder.updateJob(task);
        }
        else{
            // Without a source and without a cycle type there is nothing to repeat, and the task
            // is not written here.
            if(task.getCycle_type().equals(""))
            {
                return ;
            }

            // The new source copies the task but gets its own id from the current time and points
            // cycle_source at itself; the task is linked to it before both are stored.
            JobDetailContent source = (JobDetailContent)task.deepClone();
            source.setStatu("5-repeat");
            source.setId(System.currentTimeMillis() + "");
            source.setCycle_last_create(task.getEnd_date());
            source.setCycle_source(source.getId());
            task.setCycle_source(source.getId());

            DefaultDataSeeder.insertJob(source);

            // Copies are counted from the task's end date, since that is the source's
            // cycle_last_create.
            generateCycleJobs(source);
            DefaultDataSeeder.updateJob(task);
        }
    }

    public void deleteJobSeries(JobDetailContent task)
    {
        JobDetailContent source_job = findJobById(task.getCycle_source());
        if (null != source_job) {
            deleteJob(source_job);
        }
        deleteCycleSiblings(task,true);
        deleteJob(task);
    }

    /**
     * Moves a series to the task's new end date: only siblings stored after the task are removed,
     * because afterTask is false, and copies are regenerated from the new date with the cycle type
     * unchanged.
     */
    public void rescheduleCycle(JobDetailContent task)
    {
        JobDetailContent source_job = findJobById(task.getCycle_source());
        source_job.setEnd_date(task.getEnd_date());
        source_job.setCycle_last_create(task.getEnd_date());
        DefaultDataSeeder.updateJob(source_job);
        deleteCycleSiblings(task,false);
        generateCycleJobs(source_job);
        DefaultDataSeeder.updateJob(task);
    }

    /**
     * Same end-first walk as updateCycleContent, copying only the notice settings.
     */
    public void updateCycleNotice(JobDetailContent pinnedJob) {
        ArrayList<JobDetailContent> tasks = DefaultDataSeeder.getTodoJobs();
        for (int i = tasks.size() - 1; i >= 0; i--) {
            JobDetailContent item = tasks.get(i);
            if (item.getId().equals(pinnedJob.getId())) {
                DefaultDataSeeder.updateJob(pinnedJob);
                // save pin item to origin task
                JobDetailContent source_job = findJobById(pinnedJob.getCycle_source());
                source_job.setNotice_set(pinnedJob.getNotice_set());
                DefaultDataSeeder.updateJob(source_job);
                break;
            } else if (item.getCycle_source().equals(pinnedJob.getCycle_source())) {
                item.setNotice_set(pinnedJob.getNotice_set());
                DefaultDataSeeder.updateJob(item);
            }
        }
    }
	public void deleteCycleSiblings(JobDetailContent task,boolean afterTask)
	{
		ArrayList<JobDetailContent> jobs = DefaultDataSeeder.getTodoJobs();
		for (int i=jobs.size()-1;i>=0;i--)
		{
			JobDetailContent item = jobs.get(i);
			if(item.getId().equals(task.getId()))
			{
				if(!afterTask)
				{
					return;
				}
			}
			else if(item.getCycle_source().equals(task.getCycle_source()))
			{

				deleteJob(item);
			}

		}
	}
	/**
	 * Linear search over repeat jobs only, so a normal visible job's id gives null.
	 */
	private JobDetailContent findJobById(String jobId) {
		ArrayList<JobDetailContent> cycle_jobs = DefaultDataSeeder.getRepeatJobs();
		for (int i= 0;i<cycle_jobs.size();i++) {
			if(cycle_jobs.get(i).getId().equals(jobId)){
				return cycle_jobs.get(i);
			}
		}
		return null;
	}

	private ArrayList<JobDetailContent> generateCycleJobs(JobDetailContent job) {
		// The offset of 2 keeps generated ids off a source id taken from the same millisecond and
		// off the id+1 that saveRepeatJob gives the visible job. Numbering goes on past the last
		// copy made before, so series generated a few milliseconds apart take no id twice.
		long id = Math.max(System.currentTimeMillis()+2, lastCycleId+1);
		ArrayList<JobDetailContent> results = new ArrayList<>();
		// last is the newest copy date kept by the source, and today is a date without time;
		// numDaysFrom gives last minus today in days, which is negative when last is in the past.
		DateTime last = new DateTime(job.getCycle_last_create());
        DateTime today = DateTime.today(TimeZone.getDefault());
        if(job.getCycle_type().equals("every_day"))
        {
            // Copies are made up to two days after today: with last = today (diff 0) two copies at
            // last+1 and last+2; with last one day past (diff -1) three copies, today through two
            // days ahead; with diff 2 or more, none.
            int diff_day = today.numDaysFrom(last);
            if(diff_day < 2){
                for (int i = 0; i < 2 - diff_day; i ++) {
                    JobDetailContent new_task=(JobDetailContent)job.deepClone();
                    new_task.setStatu("2-normal");
                    DateTime cycle_time = last.plusDays(i+1);
                    new_task.setId((i+id)+"");
                    new_task.setEnd_date(cycle_time.format("YYYY-MM-DD hh:mm:ss"));

                    DefaultDataSeeder.insertJob(new_task);

                    results.add(new_task);
                }
            }

        }else if(job.getCycle_type().equals("every_workday"))
        {
            int diff_day = today.numDaysFrom(last);
            // The target of two copies is the same as every_day, but each weekend day raises the
            // loop bound so it is skipped and not counted.
            int last_day = 2;
            if(diff_day < last_day){
                for (int i = 0; i < last_day-diff_day; i ++) {
                    DateTime cycle_time = last.plusDays(i+1);
                    // skip weekend days and extend the range instead
                    if(cycle_time.getWeekDay() == 7 || cycle_time.getWeekDay() == 1)
                    {
                        last_day ++;
                        continue;
                    }
                    JobDetailContent new_task=(JobDetailContent)job.deepClone();
                    new_task.setStatu("2-normal");
                    new_task.setId((i+id)+"");
                    new_task.setEnd_date(cycle_time.format("YYYY-MM-DD hh:mm:ss"));

                    DefaultDataSeeder.insertJob(new_task);

                    results.add(new_task);
                }
            }
        }
        else if(job.getCycle_type().equals("every_week"))
        {
            int diff_day = today.numDaysFrom(last);
            // Nothing is made once last is two or more days ahead of today; each further 7 days
            // that last lies in the past adds one more copy, so diff -8 gives three.
            if(diff_day <= 1){
                // i runs 0, 7, 14, ..., so step is 1, 2, 3, ... With last = today only one job at last+7
                // days is made. With last one day past, two jobs are made, at +7 and +14 days.
                for (int i = 0; i < 7 - diff_day; i+=7) {
                    int step = (i/7)+1;
                    JobDetailContent new_task=(JobDetailContent)job.deepClone();
                    new_task.setStatu("2-normal");
                    DateTime cycle_time = last.plusDays(step*7);
                    new_task.setId((step+id)+"");
                    new_task.setEnd_date(cycle_time.format("YYYY-MM-DD hh:mm:ss"));

                    DefaultDataSeeder.insertJob(new_task);

                    results.add(new_task);
                }
            }
        }
        else if(job.getCycle_type().equals("every_month"))
        {
            // Runs under the same condition as every_week, with 30-day steps deciding how many
            // months are generated.
            int diff_day = today.numDaysFrom(last);
            if(diff_day <= 1){
                // i runs 0, 30, 60, ..., so step is 1, 2, 3, ... One job at last plus one month is made,
                // or two once last is at least a day in the past.
                for (int i = 0; i < 30 - diff_day; i+=30) {
                    int step = (i/30)+1;
                    JobDetailContent new_task=(JobDetailContent)job.deepClone();
                    new_task.setStatu("2-normal");
                    // LastDay keeps the copy in its month (Jan 31 plus one month is Feb 28), and the
                    // day of the source's end date comes back where the month has it (Mar 31).
                    DateTime cycle_time = last.plus(0,step,0,0,0,0,0, DateTime.DayOverflow.LastDay);
                    // Using the source's end-date day stops a short month from pulling later
                    // copies to an earlier day: a series from the 31st that passes through a
                    // 28-day month returns to the 31st.
                    cycle_time = cycle_time.plusDays(Math.min(new DateTime(job.getEnd_date()).getDay(), cycle_time.getNumDaysInMonth()) - cycle_time.getDay());
                    new_task.setId((step+id)+"");
                    new_task.setEnd_date(cycle_time.format("YYYY-MM-DD hh:mm:ss"));

                    DefaultDataSeeder.insertJob(new_task);

                    results.add(new_task);
                }
            }
        }
        else if(job.getCycle_type().equals("every_year"))
        {
            int diff_day = today.numDaysFrom(last);
            if(diff_day <= 1){
                for (int i = 0; i < 365 - diff_day; i+=365) {
                    int step = (i/365)+1;
                    JobDetailContent new_task=(JobDetailContent)job.deepClone();
                    new_task.setStatu("2-normal");
                    // Spillover rolls a date that does not exist into the next month, so a Feb 29
                    // end date plus one year becomes Mar 1.
                    DateTime cycle_time = last.plus(step,0,0,0,0,0,0, DateTime.DayOverflow.Spillover);
                    new_task.setId((step+id)+"");
                    new_task.setEnd_date(cycle_time.format("YYYY-MM-DD hh:mm:ss"));

                    DefaultDataSeeder.insertJob(new_task);

                    results.add(new_task);
                }
            }
        }

        // Moving cycle_last_create to the newest copy makes the next call count from it and not
        // make the same dates again; when nothing was made, the source is not rewritten.
        if(!results.isEmpty()){
            lastCycleId = Long.parseLong(results.get(results.size()-1).getId());
            job.setCycle_last_create(results.get(results.size()-1).getEnd_date());
            DefaultDataSeeder.updateJob(job);
        }
        return results;
    }

	/**
	 * Appends each source's new copies to the caller's list and sorts it only if at least one copy
	 * was added, so an unchanged list keeps its stored order.
	 */
	private void generateAllCycleJobs(ArrayList<JobDetailContent> list) {
		boolean has_result = false;
		ArrayList<JobDetailContent> cycle_jobs = DefaultDataSeeder.getRepeatJobs();
		for (int i= 0;i<cycle_jobs.size();i++) {
            ArrayList<JobDetailContent> result_jobs = generateCycleJobs(cycle_jobs.get(i));
			if(!result_jobs.isEmpty()) {
				has_result=true;
				list.addAll(result_jobs);
			}
		}
        if(has_result){
            Collections.sort(list, new JobDetailContent.JobCompartor(0));
        }
	}

	public ArrayList<JobDetailContent> getCompleteJobs(JobDetailContent excludeJob) {
		return DefaultDataSeeder.getCompleteJobs();
	}

	// get jobs of project by given title
	public ArrayList<JobDetailContent> filterJobsByProjectTitle(String project_title, ArrayList<JobDetailContent> all_task)
	{
		ArrayList<JobDetailContent> tasks = new ArrayList<>();
		List<ProjectDetailContent> list = DefaultDataSeeder.getAllProjects();
		for (ProjectDetailContent it: list) {
			if(it.getProject_title().equals(project_title))
			{
				String project_id = it.getId();
				for (JobDetailContent job:all_task)
				{
					if(job.getProject_id().equals(project_id))
					{
						tasks.add(job);
					}
				}
			}
		}
		return tasks;
	}


	/******************************************项目事项增加删改 START****************************************/
	public ProjectDetailContent addProject(ProjectDetailContent project) {
		// The id and modify_version come from two separate reads of the clock, so they can differ
		// by a millisecond.
		project.setStatu("2-normal");
		project.setId(System.currentTimeMillis() + "");
		project.setModify_version(System.currentTimeMillis() + "");

		DefaultDataSeeder.insertProject(project);

		return project;
	}

	public void updateProject(ProjectDetailContent project) {
		project.setModify_version(System.currentTimeMillis() + "");
		DefaultDataSeeder.updateProject(project);
	}

	/**
	 * Soft delete: the project stays stored with status "4-delete" and a new modify_version.
	 */
	public void deleteProject(ProjectDetailContent project) {
		project.setModify_version(System.currentTimeMillis() + "");
		project.setStatu("4-delete");

		DefaultDataSeeder.updateProject(project);
	}

	/**
	 * Delegates to DefaultDataSeeder.getAllProjects, while getAllProjects below delegates to
	 * getActiveProjects.
	 */
	public List<ProjectDetailContent> getProjects() {
		return DefaultDataSeeder.getAllProjects();
	}

	public List<ProjectDetailContent> getAllProjects() {
		return DefaultDataSeeder.getActiveProjects();
	}

	public ProjectDetailContent getProjectByIdIncludingDeleted(String id) {
		return DefaultDataSeeder.getProjectById(id);
	}

	public ProjectDetailContent getProjectById(String id) {
		return DefaultDataSeeder.getActiveProjectById(id);
	}
	/******************************************项目事项增加删改 END****************************************/

	public ArrayList<JobDetailContent> getJobsByDate(DateTime date) {
		return DefaultDataSeeder.getJobsCompletedOn(date);
	}

	/**
	 * Checks only the list from getAllProjects (that is, getActiveProjects) and compares titles
	 * exactly, case included.
	 */
	public boolean hasProjectTitle(String title) {
		boolean re = false;
		for (ProjectDetailContent item : getAllProjects()) {
			if (item.getProject_title().equals(title)) {
				re = true;
				break;
			}
		}
		return re;
	}

	/**
	 * save job in local storage
	 * @param job
	 * @param isAutoCreate true: always insert as a new job (with repeat generation)
	 *                     false: update the job if it already exists
	 *
	 */
	public void saveJob(JobDetailContent job,boolean isAutoCreate) {
		// modify_version is stamped before the branch, so inserted and updated jobs both carry it.
		job.setModify_version(System.currentTimeMillis() + "");

		// isAutoCreate forces the insert path even for a job that already exists.
		if (isAutoCreate || !DefaultDataSeeder.existsJob(job)) {
            saveRepeatJob(job);
        } else {
			DefaultDataSeeder.updateJob(job);
		}
	}

    /**
     * For a repeating job, the source keeps the job's original id and the visible job takes id+1;
     * a non-numeric id gives "1" through the default of 0.
     */
    private ArrayList<JobDetailContent> saveRepeatJob(JobDetailContent job)
    {
        ArrayList<JobDetailContent> results = new ArrayList<>();

        // a repeating job also gets a repeat source entry
        if(!job.getCycle_type().equals("")) {
            // cycle_source is set before cloning so the source points at its own id, and the
            // visible job still points at that same id after its own id changes.
            job.setCycle_source(job.getId());
            JobDetailContent source = (JobDetailContent) job.deepClone();
            source.setCycle_last_create(job.getEnd_date());
            source.setStatu("5-repeat");

            job.setId((SoltaviaUtils.parseLongOrDefault(job.getId(),0L)+1)+"");

            DefaultDataSeeder.insertJob(job);
            DefaultDataSeeder.insertJob(source);

            // The source's cycle_last_create is the job's end date, so the first copies come after
            // the visible job's date.
            generateCycleJobs(source);
        }
        else{
            DefaultDataSeeder.insertJob(job);
        }
        return results;
    }

	public void updateJob(JobDetailContent job)
	{
		job.setModify_version(System.currentTimeMillis()+"");
		DefaultDataSeeder.updateJob(job);
	}

	public void restoreJob(JobDetailContent job) {
		// Restoring only resets the status to "2-normal"; complete_date, if any, is left as it is.
		job.setStatu("2-normal");
		job.setModify_version(System.currentTimeMillis()+"");
		DefaultDataSeeder.updateJob(job);
	}

	public void completeJob(JobDetailContent job) {

		job.setStatu("3-complete");
		// complete_date uses the same "YYYY-MM-DD hh:mm:ss" format as the end dates written by
		// generation.
		job.setComplete_date(DateTime.now(TimeZone.getDefault()).format("YYYY-MM-DD hh:mm:ss"));
		job.setModify_version(System.currentTimeMillis()+"");
		DefaultDataSeeder.updateJob(job);
	}

	public void deleteJob(JobDetailContent job) {

		// Soft delete: the job stays stored with status "4-delete", which deleteJobSeries and
		// deleteCycleSiblings also rely on.
		job.setStatu("4-delete");
		job.setModify_version(System.currentTimeMillis()+"");
		DefaultDataSeeder.updateJob(job);
	}

	public void clearJobs() {
		DefaultDataSeeder.deleteDefaultUserJobs();
	}

	public void clearProjects() {
		DefaultDataSeeder.deleteDefaultUserProjects();
	}

	private void onUserChanged() {
	}

	/**
	 * In-memory only: null until setCurrentTomatoTask is called, and kept until it is replaced.
	 */
	private TomatoTaskListContent.TomatoTaskContent currentTomatoTask = null;

	public TomatoTaskListContent.TomatoTaskContent getCurrentTomatoTask() {
		return this.currentTomatoTask;
	}

	public void setCurrentTomatoTask(TomatoTaskListContent.TomatoTaskContent tomatoTask) {
		this.currentTomatoTask = tomatoTask;
	}

}
