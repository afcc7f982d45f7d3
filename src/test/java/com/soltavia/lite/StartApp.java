/*
 * Runs the app as a launcher tap would and prints what the user would see, rather than asserting.
 * It resolves the launcher activity through the package manager, starts it with launcher flags,
 * advances the main looper past the splash, then builds whichever activity the splash started and
 * walks that screen's task list adapter. Section headings and task lines are printed in adapter
 * order from BaseTaskAdapter.SectionInfo and JobDetailContent items; other item types are skipped.
 */
package com.soltavia.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soltavia.content.JobDetailContent;
import com.soltavia.hometask.BaseTaskAdapter;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: runs the app under Robolectric as a tap on its launcher icon would, waits out
 * the splash and prints the screen that shows with the sections and tasks it lists.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Uses the first match; with no launcher activity in the manifest, get(0) throws.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        launch.setClassName(app, found.get(0).activityInfo.name)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Robolectric builds activities by class, so the resolved name is loaded and narrowed to
        // Activity.
        Class<? extends Activity> cls = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(cls, launch).setup().get();

        // The splash hands over after its 200 ms animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The activity and service the splash started are read from the application shadow; a null
        // service is printed as none.
        Intent next = shadowOf(app).getNextStartedActivity();
        Intent service = shadowOf(app).getNextStartedService();
        Class<? extends Activity> homeCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(homeCls, next).setup().get();
        // Idles again so anything the home screen posts while starting runs before its list is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        System.out.println();
        // The splash is reported as closed when it is finishing after handing over.
        System.out.println("启动画面: " + splash.getClass().getName() + (splash.isFinishing() ? " (已关闭)" : ""));
        System.out.println("已启动服务: " + (service == null ? "无" : service.getComponent().getClassName()));
        System.out.println("当前屏幕: " + home.getClass().getName());

        ListView list = (ListView) home.findViewById(R.id.task_list);
        ListAdapter adapter = list.getAdapter();
        // Sections and tasks share one adapter, so each item's type decides how it prints.
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof BaseTaskAdapter.SectionInfo) {
                String title = ((BaseTaskAdapter.SectionInfo) item).getTitle();
                // The untitled section holds the tasks without a date.
                System.out.println("【" + (title.equals("") ? "无截止日期" : title) + "】");
            } else if (item instanceof JobDetailContent) {
                JobDetailContent job = (JobDetailContent) item;
                // A task with an empty end date prints its content only; otherwise the date
                // follows in parentheses.
                System.out.println("  - " + job.getContent()
                        + (job.getEnd_date().equals("") ? "" : "  (" + job.getEnd_date() + ")"));
            }
        }
    }
}
