/*
 * A settings screen that shows the account, last-sync time, operation-sound switch and a team
 * count, and sends each row's click to login, sync, lock settings, feedback, sharing, logout or a
 * change-password dialog. refreshUi rebuilds every login-dependent row from the inherited
 * userProfile, and it reruns after a profile check, after a sound toggle and after a sync
 * finishes. Two AsyncTasks do the network work. TeamCountTask starts in onCreate and fills the
 * team line. ChangePasswordTask posts a password change and stores any new token it returns, and
 * the pswTask field allows only one change to run at a time.
 */
package com.soltavia.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.solmevia.utility.InputValidator;
import com.soltavia.share.ImageShareDialog;
import com.soltavia.share.ThirdPartyShareDialog;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.AppSettings;
import com.soltavia.base.DataSyncTask;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.TomatoTimer;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.TeamCountContent;
import com.soltavia.content.UserLoginContent;
import com.soltavia.custom.ShareDialog;
import com.soltavia.lite.R;
import com.soltavia.net.SoltaviaApi;
import com.umeng.fb.FeedbackAgent;

/**
 * 设置主界面，手机设置
 * 
 * 
 */
public class SettingActivity extends GroupsBaseActivity implements OnClickListener {
    private LinearLayout titleLeftBtn;
    private LinearLayout titleRightBtn;
    private ImageView titleRightImage;
    private TextView titleMidText;
    private RelativeLayout accountBtn, synBtn, soundBtn, lockBtn;
    private RelativeLayout feedbackBtn, promoteBtn, soltaviaBtn, soltaviaIdBtn, adjustPswBtn;
    private TextView accountText, synText, versionText, soltaviaIdText, teamCountText;
    private ImageView operateImg;
    /**
     * Created and synced in onCreate; the feedback row later opens its screen through this same
     * instance, so it must exist before any click is handled.
     */
    private FeedbackAgent feedbackAgent = null;

    @Override
    public void onProfileCheck(boolean isLogin) {
        // Rebuilds the rows from the current userProfile each time the base activity reports the
        // login state, so both logged-in and logged-out layouts stay correct.
        refreshUi();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViews();

        feedbackAgent = new FeedbackAgent(this);
        feedbackAgent.sync();

        // Runs in the background; teamCountText keeps its layout text unless the task gets a valid
        // result.
        new TeamCountTask().execute();
    }

    private void initViews() {
        titleLeftBtn = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);
        titleLeftBtn.setOnClickListener(this);
        titleRightBtn = (LinearLayout) findViewById(R.id.groups_titlebar_right_btn);
        titleRightBtn.setOnClickListener(this);
        titleRightImage = (ImageView) findViewById(R.id.groups_titlebar_right_image);
        titleRightImage.setImageResource(R.drawable.icon_exit);
        titleMidText = (TextView) findViewById(R.id.groups_titlebar_mid_text);
        titleMidText.setText("设置");

        accountBtn = (RelativeLayout) findViewById(R.id.setting_account_btn);
        synBtn = (RelativeLayout) findViewById(R.id.setting_syn_btn);
        soundBtn = (RelativeLayout) findViewById(R.id.setting_sound_btn);
        lockBtn = (RelativeLayout) findViewById(R.id.setting_lock_btn);
        feedbackBtn = (RelativeLayout) findViewById(R.id.setting_fadeback_btn);
        promoteBtn = (RelativeLayout) findViewById(R.id.setting_promote_btn);
        soltaviaBtn = (RelativeLayout) findViewById(R.id.setting_soltavia_btn);
        soltaviaIdBtn = (RelativeLayout) findViewById(R.id.setting_soltavia_id_btn);
        // The ID row and the change-password row both start hidden; refreshUi shows them only for
        // a logged-in user whose login type is not the third-site one.
        soltaviaIdBtn.setVisibility(View.GONE);
        adjustPswBtn = (RelativeLayout) findViewById(R.id.setting_adjust_psw_btn);
        adjustPswBtn.setVisibility(View.GONE);

        // 推事本ID，和自己的团队.
        soltaviaIdText = (TextView) findViewById(R.id.setting_soltavia_id_text);
        teamCountText = (TextView) findViewById(R.id.setting_soltavia_team_count);

        accountBtn.setOnClickListener(this);
        synBtn.setOnClickListener(this);
        soundBtn.setOnClickListener(this);
        lockBtn.setOnClickListener(this);
        feedbackBtn.setOnClickListener(this);
        promoteBtn.setOnClickListener(this);
        soltaviaBtn.setOnClickListener(this);
        soltaviaIdBtn.setOnClickListener(this);
        adjustPswBtn.setOnClickListener(this);

        accountText = (TextView) findViewById(R.id.setting_account_text);
        synText = (TextView) findViewById(R.id.setting_syn_text);

        versionText = (TextView) findViewById(R.id.setting_version);
        versionText.setText("推事本个人版 V" + SoltaviaUtils.getAppVersion());

        operateImg = (ImageView) findViewById(R.id.setting_operate_img);
        operateImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored preference, then redraws so the switch image matches the new
                // value.
                AppSettings.setOperateSoundEnabled(!AppSettings.isOperateSoundEnabled());
                refreshUi();
            }
        });
    }

    private void refreshUi() {
        // Resets the account row to visible first, because the non-third-site branch below hides
        // it; without this reset, a later logout would leave the login entry hidden.
        accountBtn.setVisibility(View.VISIBLE);
        // A null userProfile means no user is logged in; the logout button becomes INVISIBLE
        // rather than GONE, so it still takes up its space in the title bar.
        if (userProfile == null) {
            titleRightBtn.setVisibility(View.INVISIBLE);
            accountText.setText("未登录");
            synText.setText("登录后可同步");
        } else {
            titleRightBtn.setVisibility(View.VISIBLE);
            accountText.setText(userProfile.getNickname());
            // 显示 X 分钟前
            String date = AppSettings.getServicePref("LAST_SYNC_SERVER_DATE_TAG");
            if (date.equals("")) {
                synText.setText("最近同步:未同步");
            } else {
                // A result above -5 counts as recent, so -3 shows the just-synced text, while -10
                // falls through and shows the stored date string as it is.
                int diff = SoltaviaUtils.minutesUntil(date);
                if (diff > -5) {
                    // 同步时间在5分钟内
                    synText.setText("最近同步:刚刚");
                } else {
                    synText.setText("最近同步:" + date);
                }
            }

            soltaviaIdText.setText(userProfile.getSoltavia_id());
            // Users with the third-site login type see neither the password row nor the ID row;
            // every other login type sees both, and the account row is hidden instead.
            if (userProfile.getLogin_type().equals("LOGIN_TYPE_THIRD_STIE")) {
                adjustPswBtn.setVisibility(View.GONE);
                soltaviaIdBtn.setVisibility(View.GONE);
            } else {
                // 显示改密码和推事本ID, 隐藏个人账户.
                adjustPswBtn.setVisibility(View.VISIBLE);
                soltaviaIdBtn.setVisibility(View.VISIBLE);
                accountBtn.setVisibility(View.GONE);
            }
        }

        // The image always reflects the stored preference, not a local flag, so the toggle and
        // this refresh cannot drift apart.
        if (AppSettings.isOperateSoundEnabled()) {
            // 设置为音效打开
            operateImg.setImageResource(R.drawable.icon_on);
        } else {
            // 设置为音效禁用
            operateImg.setImageResource(R.drawable.icon_off);
        }
    }

    @Override
    public void onDataReceived(Object content) {

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each row is handled by the first branch whose id
        // matches.
        if (v.getId() == R.id.setting_account_btn) {
            // 未登录时进入登录
            if (userProfile == null) {
                // The account row only acts when logged out; for a logged-in user the click does
                // nothing.
                ActivityNavigator.openLogin(this);
            }
        } else if (v.getId() == R.id.groups_titlebar_right_btn) {
            // 注销登录
            confirmLogout();
        } else if (v.getId() == R.id.setting_syn_btn) {
            // 同步，登录同步
            if (userProfile == null) {
                ActivityNavigator.openLogin(this);
            } else {
                // The false flag goes to DataSyncTask; when the sync finishes, refreshUi runs so
                // the last-sync text updates on this screen.
                new DataSyncTask(false, this, new DataSyncTask.SyncCallback() {

                    @Override
                    public void onSyncFinished() {
                        refreshUi();
                    }
                }).execute();
            }
        } else if (v.getId() == R.id.setting_soltavia_btn) {
            // 推事本官网首页
            Intent intent = new Intent();
            // Opens the website in whatever app handles ACTION_VIEW for that URI.
            intent.setAction(Intent.ACTION_VIEW);
            Uri url = Uri.parse("http://www.notes-app.example");
            intent.setData(url);
            startActivity(intent);

        } else if (v.getId() == R.id.groups_titlebar_left_btn) {
            // 后退
            finish();
        } else if (v.getId() == R.id.setting_sound_btn) {
            // 设置手机振动或音效
            ActivityNavigator.openNotificationSoundSettings(this);
        } else if (v.getId() == R.id.setting_lock_btn) {
            // 应用锁定
            ActivityNavigator.openSettingLockApp(this);
        } else if (v.getId() == R.id.setting_fadeback_btn) {
            // 意见反馈
            feedbackAgent.startFeedbackActivity();

        } else if (v.getId() == R.id.setting_syn_btn) {
            if (userProfile == null) {
                // 没有登录。未登录toast提醒
                SoltaviaUtils.showToast("登录以后才能同步", 10);
            } else {
                // 启动同步
                new DataSyncTask(true, this, new DataSyncTask.SyncCallback() {

                    @Override
                    public void onSyncFinished() {
                        ActivityNavigator.openHomeTask(SettingActivity.this);
                    }
                }).execute();
            }
        } else if (v.getId() == R.id.setting_promote_btn) {
            // 打开一个dialog，可以多种方式推广.
            ShareDialog shareDialog = new ShareDialog(this,
                    new ShareDialog.OnShareItemListener() {

                        @Override
                        public void onShareItemClick(int tag) {
                            // Maps the share dialog's tags: 0 is SMS, 1 is email, 2 and 3 are
                            // image sharing, 4 is third-party sharing and 5 is copying the text;
                            // any other tag is ignored.
                            if (tag == 1) {
                                // 发邮件
                                sendEmail();
                            } else if (tag == 5) {
                                // 复制去粘贴
                                SettingActivity.this.copyShareText();
                            } else if (tag == 0) {
                                // 发短信
                                sendSms();
                            } else if (tag == 2) {
                                // Tags 2 and 3 differ only in the isWeibo flag passed to
                                // ImageShareDialog.share.
                                shareWithImage(true);
                            } else if (tag == 3) {
                                shareWithImage(false);

                            } else if (tag == 4) {
                                shareViaThirdParty();
                            }
                        }
                    });
            shareDialog.show();
        } else if (v.getId() == R.id.setting_adjust_psw_btn) {
            // 修改密码
            showChangePasswordDialog();
        }
    }

    // 登出
    public void confirmLogout() {
        // Asks for confirmation first; the cancel button only closes the dialog.
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(SettingActivity.this,
                "确定退出登录");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the session before stopping the timer and clearing the current tomato
                // task, so no timer state is left behind for a logged-out user.
                UserSessionStore.setCurrentUser(null);
                // 清空计时器。停止计时。清空tomatoTask
                TomatoTimer.getInstance().stop();
                JobManager.getInstance().setCurrentTomatoTask(null);
                // Finishes this screen before opening home, so the settings screen does not stay
                // on the back stack.
                SettingActivity.this.finish();
                ActivityNavigator.openHomeTask(SettingActivity.this);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Every share path (email, SMS, copy, image and third party) uses this one string resource.
     */
    public String getShareText() {
        // 宣传的软文。文字介绍，用于分享时候的宣传语
        return this.getString(R.string.share_content);
    }

    public void sendEmail() {
        // 调用系统的邮件系统
        String[] receivers = new String[] {""};
        String emailContent = getShareText();
        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        myIntent.setType("plain/text");
        myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, receivers);
        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailContent);
        // Wrapped in a chooser, so the user picks the mail app each time.
        startActivity(Intent.createChooser(myIntent, "电子邮件"));
    }

    public void copyShareText() {
        // Copies the same share text and then confirms with a toast.
        SoltaviaUtils.copyToClipboard(this, getShareText());
        SoltaviaUtils.showToast("已复制到粘贴板", 10);
    }

    private void sendSms() {
        // 打开系统短信程序。
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("sms_body", getShareText());
        // Together with ACTION_VIEW, this MIME type targets the system messaging app, and the
        // sms_body extra pre-fills the message.
        intent.setType("vnd.android-dir/mms-sms");
        startActivity(intent);
    }

    private void shareWithImage(boolean isWeibo) {
        ImageShareDialog dialog = new ImageShareDialog(this);
        // Decodes the large icon bitmap again on every call and passes it with the share text, a
        // title and a link.
        dialog.share(BitmapFactory.decodeResource(SettingActivity.this.getResources(),
                R.drawable.icon_soltavia_big), getShareText(), "推事本",
                "http://lite.notes-app.example", isWeibo);

    }

    private void shareViaThirdParty() {
        // 分享给其他人.
        ThirdPartyShareDialog dialog = new ThirdPartyShareDialog(this);
        // Same arguments as shareWithImage, but without the isWeibo flag.
        dialog.share(BitmapFactory.decodeResource(SettingActivity.this.getResources(),
                R.drawable.icon_soltavia_big), getShareText(), "推事本",
                "http://lite.notes-app.example");

    }

    // 修改密码
    private void showChangePasswordDialog() {
        AlertDialog.Builder builder = DialogFactory.createAlertDialog(this, "修改密码");
        // The layout has three text fields, looked up below by their ids.
        View layout = DialogFactory.inflateThreeTextEntry(this);
        builder.setView(layout);

        final EditText editText = (EditText) layout.findViewById(R.id.dialog_edit);
        // All three fields mask input as passwords.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setHint("当前密码");
        final EditText editText2 = (EditText) layout.findViewById(R.id.dialog_edit2);
        editText2.setHint("请输入新密码");
        editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final EditText editText3 = (EditText) layout.findViewById(R.id.dialog_edit3);
        editText3.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText3.setHint("请再次输入新密码");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Inputs are trimmed, so a field holding only spaces counts as empty. Checks run
                // in order: old password present, new password present, new password valid for
                // passwordLimit, then both new entries equal. For example, "abc" fails the third
                // check, and "abcdef" against "abcdeg" fails the fourth.
                String oldPsw = editText.getText().toString().trim();
                String newPsw = editText2.getText().toString().trim();
                String newPsw2 = editText3.getText().toString().trim();
                if ("".equals(oldPsw)) {
                    SoltaviaUtils.showToast("请输入当前密码", 10);
                } else if ("".equals(newPsw)) {
                    SoltaviaUtils.showToast("请输入新密码", 10);
                } else if (!InputValidator.isValidPassword(newPsw, passwordLimit)) {
                    SoltaviaUtils.showToast("请输入至少6位密码，密码只允许英文，数字，不能有空格。", 10);
                } else if (!newPsw.equals(newPsw2)) {
                    SoltaviaUtils.showToast("两次输入的密码不一致，请重新输入。", 10);
                } else {
                    // The keyboard is hidden only once every check passes.
                    SoltaviaUtils.hideKeyboard(SettingActivity.this, editText);
                    // 说明可以修改密码类，执行任务
                    if (pswTask == null) {
                        // The task is created only when pswTask is null, so a second confirm while
                        // a change is still running does nothing.
                        pswTask = new ChangePasswordTask(oldPsw, newPsw);
                        pswTask.execute();
                    }
                }

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling also hides the keyboard that showViewDelayed brought up.
                SoltaviaUtils.hideKeyboard(SettingActivity.this, editText);
            }
        });

        builder.show();
        // Called after show, so the focus and keyboard target the current-password field.
        SoltaviaUtils.showViewDelayed(this, editText);
    }

    /**
     * Minimum password length passed to InputValidator; it matches the six characters named in the
     * error toast.
     */
    private final int passwordLimit = 6;
    private ChangePasswordTask pswTask = null;

    private class ChangePasswordTask extends AsyncTask<Void, Void, Void> {
        private UserLoginContent result;
        private ProgressDialog progressDialog;
        private String oldPsw;
        private String newPsw;

        public ChangePasswordTask(String oldPsw, String newPsw) {
            this.oldPsw = oldPsw;
            this.newPsw = newPsw;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and reads the id and token from userProfile, so it needs a
            // logged-in user; the change-password row is only shown to one.
            result = SoltaviaApi.editPassword(userProfile.getId(), userProfile.getToken(), oldPsw,
                    newPsw);
            return null;
        }

        /**
         * Clears pswTask first, so a new change can start once this one has returned, then
         * dismisses the progress dialog.
         */
        @Override
        protected void onPostExecute(Void ret) {
            // 修改密码返回，
            pswTask = null;
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // On success, a non-null data payload carries a new token, which replaces the old one
            // and is saved to preferences; otherwise the old token stays.
            if (SoltaviaUtils.checkResult(result, SettingActivity.this, false)) {
                if (result.getData() != null) {
                    // 这个是新的token, 需要重新存储
                    userProfile.setToken(result.getData().getToken());
                    UserSessionStore.saveUserToPrefs(userProfile, SettingActivity.this);
                }
                // The success toast appears whether or not a new token came back.
                SoltaviaUtils.showToast("修改密码成功", 10);
            } else {
                SoltaviaUtils.showToast("修改密码失败", 10);
            }
            super.onPostExecute(ret);
        };

        @Override
        protected void onPreExecute() {
            // The progress dialog cannot be cancelled, so the user waits for the result before
            // doing anything else.
            if (progressDialog == null) {
                progressDialog = DialogFactory.createProgressDialog(SettingActivity.this, "提交中...");
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
            super.onPreExecute();
        }
    }

    // 获取团队数量
    private class TeamCountTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set in the background and read on the main thread in onPostExecute.
         */
        private TeamCountContent result;

        @Override
        protected Void doInBackground(Void... params) {
            result = SoltaviaApi.getTeamCount();
            return null;
        }

        @Override
        protected void onPostExecute(Void ret) {
            // The team line changes only when checkResult passes and the data is non-null; on any
            // failure it keeps its current text.
            if (SoltaviaUtils.checkResult(result, SettingActivity.this, false)
                    && result.getData() != null) {
                // 全部获取正常
                teamCountText.setText("推事本团队版，" + result.getData() + "个团队的共同选择-->");
            }

            super.onPostExecute(ret);
        };

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

}
