/*
 * Checks the project bookmark strip above the home task list. Tapping a bookmark filters the list
 * to one project's tasks, and the trailing "+" bookmark opens an add dialog that refuses an empty
 * name. A long press opens an edit dialog that stores a rename and recolour as they happen, and
 * deletes after a confirmation. Each test starts from a cleared session with the default projects
 * and a freshly built home. Helpers read bookmark titles from the strip's views and task texts
 * from the list adapter, and look projects up by title in JobManager.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.ProjectDetailContent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The project bookmarks above the home list: filter, add, rename, recolour, delete. */
@RunWith(RobolectricTestRunner.class)
public class ProjectBookmarkTest {

    /**
     * Rebuilt before every test, so no bookmark selection or dialog carries over.
     */
    private HomeTaskActivity home;

    @Before
    public void startHome() {
        // Seeds the new user's data as the first session restore of a process does.
        UserSessionStore.clearUser();
        home = Robolectric.buildActivity(HomeTaskActivity.class).setup().get();
        // Lets the initial load of projects and tasks finish before a test reads the strip.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The bookmark titles in strip order. */
    private List<String> bookmarks() {
        // The bookmark views sit in the first child of the book_mark container, each with its
        // title in mark_text.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.book_mark)).getChildAt(0);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i).findViewById(R.id.mark_text)).getText().toString());
        }
        return titles;
    }

    private View bookmark(String title) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.book_mark)).getChildAt(0);
        // The title must be in the strip; an unknown title gives index -1 and no view.
        return strip.getChildAt(bookmarks().indexOf(title));
    }

    private List<String> listedTasks() {
        ListAdapter adapter = ((ListView) home.findViewById(R.id.task_list)).getAdapter();
        List<String> tasks = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof JobDetailContent) {
                tasks.add(((JobDetailContent) adapter.getItem(i)).getContent());
            }
        }
        return tasks;
    }

    /**
     * Returns the first project with an equal title, or null when none matches.
     */
    private static ProjectDetailContent project(String title) {
        for (ProjectDetailContent project : JobManager.getInstance().getAllProjects()) {
            if (project.getProject_title().equals(title)) {
                return project;
            }
        }
        return null;
    }

    @Test
    public void tappingABookmarkListsOnlyThatProjectsTasks() {
        JobDetailContent job = new JobDetailContent();
        job.setId("20001");
        job.setStatu("2-normal");
        job.setContent("写周报");
        // Ties the new task to the 工作 project by that project's id.
        job.setProject_id(project("工作").getId());
        JobManager.getInstance().saveJob(job, true);
        // The task was saved directly to the store after home was built, so the list is reloaded
        // by hand.
        home.refreshJobs();

        // 8 = the seven seeded tasks + the new one.
        assertEquals(8, listedTasks().size());
        bookmark("工作").performClick();
        assertEquals(List.of("写周报"), listedTasks());
        // "全部" removes the filter and shows every task again.
        bookmark("全部").performClick();
        assertEquals(8, listedTasks().size());
    }

    @Test
    public void plusAddsANamedProjectAndRefusesAnEmptyName() {
        // Default projects in order, with "+" always last.
        assertEquals(List.of("全部", "生活", "购物", "工作", "娱乐", "+"), bookmarks());
        bookmark("+").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // In add mode the confirm button reads 添加.
        assertEquals("添加", ((TextView) dialog.findViewById(R.id.btn_confirm_text)).getText().toString());

        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("名字不能为空", ShadowToast.getTextOfLatestToast());
        // The empty name is refused with a toast, and the store keeps its four default projects.
        assertEquals(4, JobManager.getInstance().getAllProjects().size());

        ((EditText) dialog.findViewById(R.id.edit_name)).setText("学习");
        // The chosen swatch's colour is compared below as an ARGB int.
        dialog.findViewById(R.id.color_root_3).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        idle();
        assertEquals(0xFFFE7C67, project("学习").getColor());
        // The new project is placed after the existing ones and before "+".
        assertEquals(List.of("全部", "生活", "购物", "工作", "娱乐", "学习", "+"), bookmarks());
    }

    @Test
    public void longPressRenamesRecoloursAndDeletesAProject() {
        bookmark("生活").performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The id is taken before renaming, so the project can still be found once its title
        // changes.
        String id = project("生活").getId();

        ((EditText) dialog.findViewById(R.id.edit_name)).setText("家庭");
        // No confirm press is needed: the typed name and picked colour are already stored when
        // checked.
        dialog.findViewById(R.id.color_root_7).performClick();
        assertEquals("家庭", JobManager.getInstance().getProjectById(id).getProject_title());
        assertEquals(0xFF3FA9F5, JobManager.getInstance().getProjectById(id).getColor());
        assertTrue(bookmarks().contains("家庭"));

        // In edit mode the confirm button reads 删除 and deletes only after an alert titled with the
        // project's current name in quotes.
        assertEquals("删除", ((TextView) dialog.findViewById(R.id.btn_confirm_text)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除项目“家庭”?", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(JobManager.getInstance().getProjectById(id));
        // The other projects keep their order once 生活, renamed 家庭, is removed.
        assertEquals(List.of("全部", "购物", "工作", "娱乐", "+"), bookmarks());
    }
}
