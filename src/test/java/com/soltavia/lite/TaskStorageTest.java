/*
 * Robolectric tests that drive per-user task and project storage through the JobManager singleton
 * and DefaultDataSeeder. They cover seeding of default content, one task's save, edit, complete,
 * restore and delete, generation of repeat copies, the file cache under deferred background work,
 * separate tables per user, and version-based project merging. The user id is shared state on the
 * singleton, so it is reset before every test. The counts assume each test begins with seven open
 * default tasks and four projects for that user.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.solmevia.service.JobManager;
import com.soltavia.base.AppSettings;
import com.soltavia.base.DefaultDataSeeder;
import com.soltavia.base.JobFileCache;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.ProjectDetailContent;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Tasks and projects stored per user through JobManager and DefaultDataSeeder. */
@RunWith(RobolectricTestRunner.class)
public class TaskStorageTest {
    /**
     * A single instance serves every call, and setUserId changes which user's tables every later
     * call reads and writes, as secondUserHasOwnTables shows.
     */
    private final JobManager jobs = JobManager.getInstance();

    @Before
    public void defaultUser() {
        // Puts the singleton back on the default user, so a test that switched to "42" cannot
        // leave later tests reading that user's tables.
        jobs.setUserId("");
    }

    /**
     * Builds an open task whose id is the current time in milliseconds. Two calls within one
     * millisecond would share an id, so tests that save several new tasks set some ids by hand.
     */
    private static JobDetailContent job(String content) {
        JobDetailContent job = new JobDetailContent();
        job.setId(System.currentTimeMillis() + "");
        // The tests expect this status to become "3-complete" after completeJob and "4-delete"
        // after deleteJob.
        job.setStatu("2-normal");
        job.setContent(content);
        return job;
    }

    /**
     * Gathers contents into a set, dropping order and duplicates, for checks where only membership
     * matters.
     */
    private static HashSet<String> contents(List<JobDetailContent> list) {
        HashSet<String> set = new HashSet<String>();
        for (JobDetailContent job : list) {
            set.add(job.getContent());
        }
        return set;
    }

    @Test
    public void seedsSevenTasksAndFourProjectsOnce() {
        DefaultDataSeeder.init("");
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<JobDetailContent> todo = jobs.getJobsWithCycleGeneration();
        assertEquals(7, todo.size());
        HashSet<String> expected = new HashSet<String>();
        int[] ids = { R.string.default_task_1, R.string.default_task_2, R.string.default_task_3,
                R.string.default_task_4, R.string.default_task_5, R.string.default_task_6,
                R.string.defualt_task_content };
        for (int id : ids) {
            expected.add(app.getString(id));
        }
        // Compares contents only, so order is free; seeding the defaults twice would already have
        // failed the size check above with fourteen rows.
        assertEquals(expected, contents(todo));

        List<ProjectDetailContent> projects = jobs.getAllProjects();
        assertEquals(4, projects.size());
        // Order is checked too: the first and the fourth of the four projects have fixed titles.
        assertEquals("生活", projects.get(0).getProject_title());
        assertEquals("娱乐", projects.get(3).getProject_title());
    }

    @Test
    public void savedTaskReadsBackEditedCompletedRestoredAndDeleted() {
        JobDetailContent job = job("买牛奶");
        job.setEnd_date("2030-01-02 10:00:00");
        jobs.saveJob(job, false);
        // getJobById takes the numeric id, so the string id from job() is parsed; the end date
        // must come back exactly as saved, seconds included.
        assertEquals("2030-01-02 10:00:00", jobs.getJobById(Long.parseLong(job.getId())).getEnd_date());

        job.setContent("买两瓶牛奶");
        jobs.saveJob(job, false); // an existing id is updated, not inserted again
        assertEquals("买两瓶牛奶", jobs.getJobById(Long.parseLong(job.getId())).getContent());
        // Eight is the seven default tasks plus this one, so the second save changed the row
        // instead of adding one.
        assertEquals(8, jobs.getJobsWithCycleGeneration().size());

        jobs.completeJob(job);
        JobDetailContent done = jobs.getJobById(Long.parseLong(job.getId()));
        assertEquals("3-complete", done.getStatu());
        // completeJob must stamp the completion date; an empty string here would mean it was left
        // unset.
        assertFalse(done.getComplete_date().equals(""));
        assertTrue(contents(jobs.getCompleteJobs(null)).contains("买两瓶牛奶"));
        assertFalse(contents(jobs.getJobsWithCycleGeneration()).contains("买两瓶牛奶"));

        jobs.restoreJob(done);
        assertTrue(contents(jobs.getJobsWithCycleGeneration()).contains("买两瓶牛奶"));
        // Restoring empties the completed list again, which also shows that no default task starts
        // out completed.
        assertTrue(jobs.getCompleteJobs(null).isEmpty());

        jobs.deleteJob(done);
        // Deleting keeps the row, still found by id, under status "4-delete"; the open count falls
        // back to seven and the completed list stays empty.
        assertEquals("4-delete", jobs.getJobById(Long.parseLong(job.getId())).getStatu());
        assertEquals(7, jobs.getJobsWithCycleGeneration().size());
        assertTrue(jobs.getCompleteJobs(null).isEmpty());
    }

    @Test
    public void dailyTaskMakesTheNextTwoDaysOnce() {
        // The expected days are built from today in the default zone, so they move with the day
        // the test runs.
        DateTime today = DateTime.today(TimeZone.getDefault());
        JobDetailContent job = job("跑步");
        job.setEnd_date(today.format("YYYY-MM-DD") + " 07:00:00");
        job.setCycle_type("every_day");
        // Saved with true, unlike the one-off tasks, which are saved with false.
        jobs.saveJob(job, true);

        ArrayList<String> ends = new ArrayList<String>();
        for (JobDetailContent item : jobs.getJobsWithCycleGeneration()) {
            if (item.getContent().equals("跑步")) {
                ends.add(item.getEnd_date());
            }
        }
        ArrayList<String> expected = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            expected.add(today.plusDays(i).format("YYYY-MM-DD") + " 07:00:00");
        }
        // Expected is today, tomorrow and the day after, all at 07:00 and in that order: the saved
        // task plus two copies, with the list sorted by end date.
        assertEquals(expected, ends);

        // The source moved on to the last copy, so asking again (or a day later) repeats nothing.
        JobDetailContent source = DefaultDataSeeder.getRepeatJobs().get(0);
        // The series source records the end date of the last copy it made, which is today plus two
        // days.
        assertEquals(expected.get(2), source.getCycle_last_create());
        // Ten is the seven defaults plus the three "跑步" entries, so the second listing made no
        // further copies.
        assertEquals(10, jobs.getJobsWithCycleGeneration().size());
    }

    @Test
    public void undatedTasksStayLastWhenRepeatsAreMade() {
        JobDetailContent undated = job("没有期限");
        // A fixed id keeps this task apart from the daily task's time-based id.
        undated.setId("500");
        jobs.saveJob(undated, true);
        String today = DateTime.today(TimeZone.getDefault()).format("YYYY-MM-DD") + " 07:00:00";
        JobDetailContent daily = job("跑步");
        daily.setEnd_date(today);
        daily.setCycle_type("every_day");
        jobs.saveJob(daily, true);
        // the series goes on from today's copy at the next pass, which sorts the list
        JobDetailContent source = DefaultDataSeeder.getRepeatJobs().get(0);
        source.setCycle_last_create(today);
        DefaultDataSeeder.updateJob(source);
        // Clearing this service preference, together with the source reset above, is what the test
        // relies on for the next listing to run a new generation pass.
        AppSettings.setServicePref("LAST_CHECK_GEN_CYCLE_TAG", "");

        ArrayList<JobDetailContent> todo = jobs.getJobsWithCycleGeneration();
        assertFalse(todo.get(0).getEnd_date().equals(""));
        // Dated tasks come first and the undated one comes last, even though the undated task was
        // saved before the series.
        assertEquals("", todo.get(todo.size() - 1).getEnd_date());
    }

    /** The file cache: a save right after memory mode ends, with any background work after it. */
    @Test
    public void fileCacheKeepsTheSaveMadeAfterMemoryModeEnds() {
        final ArrayList<Runnable> later = new ArrayList<Runnable>();
        // Background work is queued in later instead of being run, so none of it can finish
        // between the two saves.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                later.add(command);
            }
        });
        JobFileCache.init("");
        JobDetailContent job = job("买牛奶");
        JobFileCache.setInMemoryMode(true);
        JobFileCache.saveAsTodo(job);
        // The first save is made while memory mode is on and the second right after it is turned
        // off, both under the same id.
        JobFileCache.setInMemoryMode(false);
        JobDetailContent edited = job("买两瓶牛奶");
        edited.setId(job.getId());
        JobFileCache.saveAsTodo(edited);
        // The deferred work runs only now, in queue order. If any of it wrote the older content
        // back, the check below would see "买牛奶".
        for (Runnable command : later) {
            command.run();
        }
        assertEquals("买两瓶牛奶", JobFileCache.getTodoJobs().get(0).getContent());
    }

    /**
     * One pass over several series left for long: every copy is stored under an id of its own.
     * The workday series, latest by end date, comes first and numbers more days than it stores.
     */
    @Test
    public void aPassOverSeveralSeriesStoresEveryCopy() {
        DateTime today = DateTime.today(TimeZone.getDefault());
        String[] cycles = {"every_workday", "every_week", "every_month", "every_year"};
        for (int i = 0; i < cycles.length; i++) {
            JobDetailContent job = job(cycles[i]);
            job.setId((i + 1) * 1000 + "");
            // The ids run from 1000 to 4000. The end hours are 14, 13, 12 and 11: for i = 0, " 1"
            // + (4 - i) gives "14", and for i = 3 it gives "11". The workday series therefore ends
            // latest.
            job.setEnd_date(today.format("YYYY-MM-DD") + " 1" + (4 - i) + ":00:00");
            job.setCycle_type(cycles[i]);
            jobs.saveJob(job, true);
        }
        // This is 400 days back, more than a year, so even the yearly series has a copy to make,
        // and the workday series has far more.
        String away = today.minusDays(400).format("YYYY-MM-DD") + " 08:00:00";
        for (JobDetailContent source : DefaultDataSeeder.getRepeatJobs()) {
            source.setCycle_last_create(away);
            DefaultDataSeeder.updateJob(source);
        }
        // Clears the stored check tag so that the next listing makes a new pass over all four
        // sources.
        AppSettings.setServicePref("LAST_CHECK_GEN_CYCLE_TAG", "");
        ArrayList<JobDetailContent> pass = jobs.getJobsWithCycleGeneration();
        HashSet<String> ids = new HashSet<String>();
        for (JobDetailContent job : pass) {
            ids.add(job.getId());
        }
        // Equal sizes mean no id appears twice in one pass, whether the copies belong to different
        // series or to the same one.
        assertEquals(pass.size(), ids.size());
        // A second listing returns the same number, so the pass left nothing to make and lost
        // nothing.
        assertEquals(pass.size(), jobs.getJobsWithCycleGeneration().size());
    }

    @Test
    public void secondUserHasOwnTables() {
        JobDetailContent mine = job("默认用户的任务");
        jobs.saveJob(mine, false);

        jobs.setUserId("42");
        // The count is seven, not the default user's eight, and the default user's task is not
        // found by id: user "42" reads its own tables.
        assertEquals(7, jobs.getJobsWithCycleGeneration().size());
        assertNull(jobs.getJobById(Long.parseLong(mine.getId())));
        JobDetailContent theirs = job("用户42的任务");
        // One more than the other task's id, so the ids differ even if both tasks were made in the
        // same millisecond.
        theirs.setId((Long.parseLong(mine.getId()) + 1) + "");
        jobs.saveJob(theirs, false);
        // An empty project added for "42" raises that user's count to five, while the default user
        // keeps four.
        jobs.addProject(new ProjectDetailContent());
        assertEquals(5, jobs.getAllProjects().size());

        jobs.setUserId("");
        HashSet<String> defaults = contents(jobs.getJobsWithCycleGeneration());
        assertTrue(defaults.contains("默认用户的任务"));
        assertFalse(defaults.contains("用户42的任务"));
        assertEquals(4, jobs.getAllProjects().size());
    }

    @Test
    public void newerProjectVersionWinsWhenCopyingAndMerging() {
        // The default user's newer project is copied to a signed-in user under a fresh version.
        ProjectDetailContent life = jobs.getProjectById("10000");
        life.setProject_title("家庭");
        // The default user's project carries version "10". The copy given to user "42" is expected
        // under a fresh version, stamped at or after start.
        life.setModify_version("10");
        DefaultDataSeeder.updateProject(life);
        jobs.setUserId("42");
        long start = System.currentTimeMillis();
        // Runs after the switch to "42", when the default user's newer project is expected to
        // reach that user's tables.
        DefaultDataSeeder.normalizeProjects();
        assertEquals("家庭", jobs.getProjectByIdIncludingDeleted("10000").getProject_title());
        // Using start - 1 still counts a copy stamped in the same millisecond, e.g. start 1000 and
        // version 1000 against a cutoff of 999. Only the copied project should qualify.
        assertEquals(1, DefaultDataSeeder.getProjectsModifiedAfter(start - 1).size());

        // A remote copy older than the local one loses; a newer one wins.
        ProjectDetailContent remote = jobs.getProjectById("10000");
        remote.setProject_title("旧标题");
        // Version 5 is older than the fresh local version, so the merge keeps "家庭".
        remote.setModify_version("5");
        DefaultDataSeeder.mergeProjects(new ArrayList<ProjectDetailContent>(Arrays.asList(remote)), 0);
        assertEquals("家庭", jobs.getProjectById("10000").getProject_title());
        // A version one second ahead of now is newer than the local one, so this merge must
        // replace the title.
        remote.setModify_version((System.currentTimeMillis() + 1000) + "");
        DefaultDataSeeder.mergeProjects(new ArrayList<ProjectDetailContent>(Arrays.asList(remote)), 0);
        assertEquals("旧标题", jobs.getProjectById("10000").getProject_title());
    }
}
