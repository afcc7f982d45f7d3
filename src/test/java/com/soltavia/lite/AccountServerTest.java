/*
 * Drives the sign-in, registration, merge, sync, password, logout, update and third-party login
 * screens end to end under Robolectric against a ReplacementServer. SoltaviaApi finds that server
 * through a system property. The helpers build each activity, type into fields, click, and then
 * idle the main looper so that posted work and dialogs exist before the next step reads them.
 * Dialog clicks always act on the latest AlertDialog, so test steps must follow the order in which
 * screens raise their dialogs. The server lives for the whole class, so accounts registered by one
 * test stay visible to later ones.
 */
package com.soltavia.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.solmevia.utility.AutoUpdater;
import com.soltavia.activity.HomeTaskActivity;
import com.soltavia.activity.LoginActivity;
import com.soltavia.activity.QuickRegisterActivity;
import com.soltavia.activity.RegisterWelcome;
import com.soltavia.activity.SettingActivity;
import com.soltavia.base.AppConstants;
import com.soltavia.base.DefaultDataSeeder;
import com.soltavia.base.StartupController;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.JobDetailContent;
import com.soltavia.content.JobDetailDBContent;
import com.soltavia.content.UserProfile;
import com.soltavia.net.SoltaviaApi;
import com.soltavia.server.ReplacementServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The account on the app's server against the replacement server, started once for the
 * class. Every test starts with fresh app data; the two sync tests run in name order, the second
 * as a clean device signed into the first one's account.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountServerTest {

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The address used below is whatever the started server reports, not a fixed one.
        server = ReplacementServer.start(0);
        // Set before any test, so every SoltaviaApi call in the class reaches this server.
        // stopServer clears it so later test classes don't inherit it.
        System.setProperty(SoltaviaApi.SERVER_PROPERTY, server.getAddress());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(SoltaviaApi.SERVER_PROPERTY);
        server.stop();
    }

    @Before
    public void runAsyncTasksInPlace() {
        // Running each task on the calling thread means an AsyncTask started by a click has
        // finished by the time the click helper returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // the first screen restores the session from the fresh prefs: nobody is signed in
        Robolectric.buildActivity(LoginActivity.class).setup();
    }

    @Test
    public void registerThenSignInShowsTheIdInSettings() {
        LoginActivity login = enterAccount("alice@example.com");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE); // "还未注册" -> 极速注册
        // Robolectric only records the intent a screen starts, so the test builds the next
        // activity from that recorded intent by hand.
        QuickRegisterActivity register = start(QuickRegisterActivity.class, shadowOf(login).getNextStartedActivity());
        type(register, R.id.quick_soltavia_id, "alice@example.com");
        type(register, R.id.quick_register_psw_1_edt, "secret1");
        type(register, R.id.quick_register_psw_2_edt, "secret1");
        click(register, R.id.quick_register_btn);
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE); // no merge
        UserProfile alice = UserSessionStore.getCurrentUser();
        // The nickname is expected to be the account text before the at sign.
        assertEquals("alice", alice.getNickname());

        // With nobody in memory, the second sign-in goes through the password screen again.
        UserSessionStore.setCurrentUser(null);
        RegisterWelcome welcome = signIn("alice@example.com", "secret1");
        assertEquals("alice，欢迎回来", text(welcome, R.id.groups_register_welcome_title));
        SettingActivity settings = start(SettingActivity.class, null);
        assertEquals(alice.getSoltavia_id(), text(settings, R.id.setting_soltavia_id_text));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.setting_soltavia_id_btn).getVisibility());
        // JobManager must switch to the signed-in account's id, so new tasks belong to it.
        assertEquals(alice.getId(), JobManager.getInstance().getUserId());
    }

    @Test
    public void malformedAccountsAndWrongPasswordsAreRefused() {
        // Each value fails the account check: ten digits are refused, while the eleven-digit
        // number used below is accepted.
        for (String account : new String[] { "bob@example", "1380013800", "bob smith" }) {
            LoginActivity login = enterAccount(account);
            assertTrue(messageOf(ShadowAlertDialog.getLatestAlertDialog()).contains("不是一个有效的"));
            // The alert must use the system-alert window type.
            assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    ShadowAlertDialog.getLatestAlertDialog().getWindow().getAttributes().type);
            // The waiting layer must be hidden again and no next screen started, so the user stays
            // on the form.
            assertEquals(View.INVISIBLE, login.findViewById(R.id.groups_splash_waiting_layer).getVisibility());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
        // Creates the account straight through the API, so only sign-in runs through the screens.
        SoltaviaApi.register("13800138000", "secret1");
        signIn("13800138000", "wrong1");
        assertEquals("登录失败，请检查密码后重试", ShadowToast.getTextOfLatestToast());
        // A refused password leaves nobody signed in.
        assertNull(UserSessionStore.getCurrentUser());
    }

    @Test
    public void aStoredSignInIsRestoredAndReportedSo() {
        // a sign-in stored by an earlier run, with nobody in memory yet
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Writes the key restoreSession reads from the prefs file named current; the JSON holds
        // only an id.
        app.getSharedPreferences("current", 0).edit().putString("USER_INFO_KEY", "{\"id\":\"77\"}").commit();
        assertTrue(UserSessionStore.restoreSession(app));
        assertEquals("77", UserSessionStore.getCurrentUser().getId());
    }

    @Test
    public void tasksMadeBeforeSignInMergeWhenTheUserSaysYes() {
        // Made under the default user before any account exists.
        newTask("登录前的任务");
        SoltaviaApi.register("dora@example.com", "secret1");
        signIn("dora@example.com", "secret1");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE); // 合并, then sync
        assertTrue(contents(DefaultDataSeeder.getTodoJobs()).contains("登录前的任务"));
        assertTrue(serverTasks().contains("登录前的任务"));
        UserSessionStore.setCurrentUser(null);
        assertFalse(contents(DefaultDataSeeder.getTodoJobs()).contains("登录前的任务"));
    }

    @Test
    public void sync1SendsANewTaskToTheServer() {
        SoltaviaApi.register("erin@example.com", "secret1");
        signIn("erin@example.com", "secret1");
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        newTask("同步的任务");
        SettingActivity settings = start(SettingActivity.class, null);
        // A freshly signed-in account has never synced.
        assertEquals("最近同步:未同步", text(settings, R.id.setting_syn_text));
        click(settings, R.id.setting_syn_btn);
        assertEquals("最近同步:刚刚", text(settings, R.id.setting_syn_text));
        assertTrue(serverTasks().contains("同步的任务"));
    }

    @Test
    public void sync2ACleanDeviceSignedIntoTheAccountReceivesIt() {
        // App data is fresh, but the server still holds sync1's account, so signing in needs no
        // registration.
        signIn("erin@example.com", "secret1");
        clickDialogButton(AlertDialog.BUTTON_NEGATIVE);
        // Before the sync, the task exists only on the server.
        assertFalse(contents(DefaultDataSeeder.getTodoJobs()).contains("同步的任务"));
        click(start(SettingActivity.class, null), R.id.setting_syn_btn);
        assertTrue(contents(DefaultDataSeeder.getTodoJobs()).contains("同步的任务"));
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTheNextSignInUsesTheNewOne() {
        SoltaviaApi.register("frank@example.com", "secret1");
        signIn("frank@example.com", "secret1");
        SettingActivity settings = start(SettingActivity.class, null);
        // A wrong old password must be refused before the right one is tried.
        changePassword(settings, "wrong1", "newpass2");
        assertEquals("修改密码失败", ShadowToast.getTextOfLatestToast());
        // The token is read before the successful change, so the comparison below proves a new
        // token was stored.
        String oldToken = UserSessionStore.getCurrentUser().getToken();
        changePassword(settings, "secret1", "newpass2");
        assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
        // Compared against the user saved in prefs, not just the one in memory.
        assertFalse(oldToken.equals(UserSessionStore.loadUserFromPrefs(settings).getToken()));

        UserSessionStore.setCurrentUser(null);
        signIn("frank@example.com", "secret1");
        // The old password is now refused and leaves nobody current.
        assertNull(UserSessionStore.getCurrentUser());
        signIn("frank@example.com", "newpass2");
        assertEquals("frank", UserSessionStore.getCurrentUser().getNickname());
    }

    @Test
    public void logOutShowsTheDefaultUsersTasksAgain() {
        newTask("无账号的任务");
        SoltaviaApi.register("gina@example.com", "secret1");
        signIn("gina@example.com", "secret1");
        // While signed in, the task made without an account must be hidden.
        assertFalse(contents(DefaultDataSeeder.getTodoJobs()).contains("无账号的任务"));
        SettingActivity settings = start(SettingActivity.class, null);
        // The right titlebar button on settings is the logout button.
        click(settings, R.id.groups_titlebar_right_btn);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE); // 确定退出登录
        assertEquals(HomeTaskActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(UserSessionStore.getCurrentUser());
        // After logout, JobManager falls back to DEFAULT_USER, which owns the tasks made while
        // signed out, so they show again.
        assertEquals(JobManager.DEFAULT_USER, JobManager.getInstance().getUserId());
        assertTrue(contents(JobManager.getInstance().getJobsWithCycleGeneration()).contains("无账号的任务"));
    }

    @Test
    public void teamCountLineShowsTheServersNumber() {
        // Set before the settings screen starts, because the screen reads the count while
        // starting.
        server.setTeamCount(37);
        SettingActivity settings = start(SettingActivity.class, null);
        assertTrue(text(settings, R.id.setting_soltavia_team_count).contains("37个团队"));
    }

    @Test
    public void newerVersionBringsUpTheUpdateDialogAndTheDownloadGoesToTheInstaller() throws Exception {
        // The downloaded bytes are not a real package; the package manager below is told what to
        // report for the file instead.
        byte[] apk = "newer apk".getBytes("UTF-8");
        server.setLatestVersion("2.0", "2", "0", "<p>新版本</p>", apk);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The path where the download must be written, and which the installer intent must point
        // to.
        File tmp = new File(AppConstants.XML_DIR_PATH + "Tmp.apk");
        // the platform's package parser: the download is this app, signed as the installed one
        Signature signature = new Signature("0123abcd");
        // The installed package and the downloaded archive get the same package name and
        // signature, which is what lets the download count as this app.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { signature };
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] { signature };
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(tmp.getAbsolutePath(), archive);

        // the update check that the home screen starts
        StartupController.resetFlags();
        Activity home = start(HomeTaskActivity.class, null);
        AlertDialog dialog = null;
        // The dialog does not appear straight after start, so the loop sleeps 10 ms and drains the
        // main looper up to 1500 times, about 15 seconds, until a dialog is showing.
        for (int i = 0; i < 1500 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Matching the title's ending on the version picks the update dialog out from any
            // other alert shown at start.
            if (latest != null && latest.isShowing() && shadowOf(latest).getTitle().toString().endsWith("2.0")) {
                dialog = latest;
            }
        }
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // 立刻升级
        Intent installer = null;
        // Polls the same way for the started intents, skipping any that are not ACTION_VIEW, until
        // the installer intent shows up.
        for (int i = 0; i < 1500 && installer == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                installer = next;
            }
        }
        assertNotNull(installer);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The installer must open the same file the download wrote, whose bytes are checked next.
        assertEquals(tmp.getAbsolutePath(), installer.getData().getPath());
        assertEquals("newer apk", new String(Files.readAllBytes(tmp.toPath()), "UTF-8"));
    }

    /** The download page opens in the browser there is, when the stock one is missing. */
    @Test
    public void downloadPageOpensInAnyBrowserWithoutTheStockOne() {
        Activity settings = start(SettingActivity.class, null);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("http://download.example/app.apk"));
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
        shadowOf(settings.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(settings.getPackageManager()).addIntentFilterForActivity(browser, filter);
        // With this on, startActivity fails unless some activity resolves the intent, so the call
        // can succeed only through the browser registered above.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AutoUpdater.openInBrowser(settings);
        // The page is started for a result, and its address must match the download page.
        assertEquals(page.getData(), shadowOf(settings).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void thirdPartySignInThroughEachStandInProviderSignsTheUserIn() throws Exception {
        // Icons and expected nicknames pair up by index.
        int[] icons = { R.id.login_third_1, R.id.login_third_2, R.id.login_third_3, R.id.login_third_4,
                R.id.login_third_5 };
        String[] users = { "qq_user", "sina_user", "tencent_user", "baidu_user", "google_user" };
        for (int i = 0; i < icons.length; i++) {
            LoginActivity login = start(LoginActivity.class, null);
            click(login, icons[i]);
            Dialog oauth = ShadowDialog.getLatestDialog();
            WebView web = (WebView) oauth.findViewById(R.id.weibo_wv);
            // the browser's part: open the authorisation page, which sends it on to the callback
            HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
            page.setInstanceFollowRedirects(false);
            assertEquals(302, page.getResponseCode());
            // Hands the callback URL to the dialog's WebViewClient, as a real WebView would on the
            // redirect; that finishes the sign-in and closes the dialog.
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
            shadowOf(Looper.getMainLooper()).idle();
            UserProfile user = UserSessionStore.getCurrentUser();
            // The expected nickname is the failure message, which tells which provider failed.
            assertNotNull(users[i], user);
            assertEquals(users[i], user.getNickname());
            assertEquals(AppConstants.LOGIN_TYPE_THIRD_SITE, user.getLogin_type());
            assertFalse(oauth.isShowing());
            clickDialogButton(AlertDialog.BUTTON_NEGATIVE); // no merge
            // Cleared so the next provider signs in with nobody current.
            UserSessionStore.setCurrentUser(null);
        }
    }

    /* ---------------------------------------------------------------------------------------- */

    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup takes the activity through create, start and resume; idling then runs whatever
        // those steps posted.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static LoginActivity enterAccount(String account) {
        LoginActivity login = start(LoginActivity.class, null);
        type(login, R.id.groups_register_edit, account);
        click(login, R.id.groups_register_go);
        return login;
    }

    /** LoginActivity and then RegisterWelcome, as the user goes through them. */
    private static RegisterWelcome signIn(String account, String password) {
        LoginActivity login = enterAccount(account);
        // getNextStartedActivity takes the recorded intent away, so each sign-in must read it
        // right after its own click.
        RegisterWelcome welcome = start(RegisterWelcome.class, shadowOf(login).getNextStartedActivity());
        type(welcome, R.id.groups_register_welcome_edt_psw, password);
        click(welcome, R.id.groups_register_welcome_next);
        return welcome;
    }

    private static void changePassword(SettingActivity settings, String oldPsw, String newPsw) {
        click(settings, R.id.setting_adjust_psw_btn);
        // Acts on the most recent alert, which must be the password dialog the button just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit)).setText(oldPsw);
        ((EditText) dialog.findViewById(R.id.dialog_edit2)).setText(newPsw);
        ((EditText) dialog.findViewById(R.id.dialog_edit3)).setText(newPsw);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
    }

    private static JobDetailContent newTask(String content) {
        JobDetailContent job = new JobDetailContent();
        job.setId(System.currentTimeMillis() + "");
        job.setLevel("1-normal");
        job.setStatu("2-normal");
        job.setContent(content);
        JobManager.getInstance().saveJob(job, true);
        return job;
    }

    /**
     * Joins the contents with newlines, so contains checks can look for one task's text.
     */
    private static String contents(java.util.List<JobDetailContent> jobs) {
        StringBuilder sb = new StringBuilder();
        for (JobDetailContent job : jobs) {
            sb.append(job.getContent()).append('\n');
        }
        return sb.toString();
    }

    /** What the server holds for the signed-in user. */
    private static String serverTasks() {
        UserProfile user = UserSessionStore.getCurrentUser();
        StringBuilder sb = new StringBuilder();
        // Asks the server directly, without local data, so the check sees only what a sync
        // actually sent.
        for (JobDetailDBContent.SyncServerJobData item : SoltaviaApi.pullTasks(user.getId(), user.getToken(), "0")
                .getData()) {
            sb.append(item.getContent()).append('\n');
        }
        return sb.toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after every click lets posted UI work and new dialogs appear before the next step
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String messageOf(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private static void clickDialogButton(int which) {
        // Always the most recent alert, so a step that raised no dialog would make this click a
        // button on an older one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
