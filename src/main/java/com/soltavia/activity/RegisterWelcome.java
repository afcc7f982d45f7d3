/*
 * Second sign-in step. The account and nickname arrive as intent extras, the title greets the
 * nickname, and a single LoginTask sends the entered password through SoltaviaApi.login. A
 * successful login goes through signIn, which QuickRegisterActivity also uses, to store the
 * session and open the merge dialog.
 */
package com.soltavia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.soltavia.base.AppConstants;
import com.soltavia.base.AppSettings;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.TomatoTimer;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.UserLoginContent;
import com.soltavia.content.UserProfile;
import com.soltavia.lite.R;
import com.soltavia.net.SoltaviaApi;

/**
 * 登录第二步: greets a registered account by its nickname and takes the password. On success the
 * user is signed in and the merge dialog offers to take over the tasks made without an account.
 */
public class RegisterWelcome extends GroupsBaseActivity implements View.OnClickListener {

	private String account = "";
	private String nickname = "";

	private View backButton, nextButton;
	private TextView titleText;
	private EditText passwordInput;
	private LoginTask loginTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groups_register_welcome);
		account = getIntent().getStringExtra(AppConstants.REGISTER_LOGIN_NAME_KEY);
		nickname = getIntent().getStringExtra(AppConstants.REGISTER_PERSON_NICKNAME_KEY);
		// Missing extras become empty strings, so the title and the login call never see null.
		if (account == null) {
			account = "";
		}
		if (nickname == null) {
			nickname = "";
		}
		initViews();
	}

	private void initViews() {
		backButton = findViewById(R.id.groups_register_welcome_back);
		backButton.setOnClickListener(this);
		nextButton = findViewById(R.id.groups_register_welcome_next);
		nextButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.groups_register_welcome_title);
		titleText.setText(nickname + "，欢迎回来");
		passwordInput = (EditText) findViewById(R.id.groups_register_welcome_edt_psw);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.groups_register_welcome_back) {
			if (loginTask != null) {
				loginTask.cancel(true);
			}
			finish();
		} else if (id == R.id.groups_register_welcome_next) {
			// A password that is empty after trimming is stopped here with a toast and never sent.
			String password = passwordInput.getText().toString().trim();
			if ("".equals(password)) {
				SoltaviaUtils.showToast("请输入密码", 10);
			} else {
				SoltaviaUtils.hideKeyboard(this, passwordInput);
				// At most one login runs; further taps start nothing until onPostExecute clears
				// loginTask.
				if (loginTask == null) {
					loginTask = new LoginTask(password);
					loginTask.execute();
				}
			}
		}
	}

	private class LoginTask extends AsyncTask<Void, Void, Void> {
		private String password;
		private UserLoginContent result;
		private ProgressDialog progressDialog;

		public LoginTask(String password) {
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogFactory.createProgressDialog(RegisterWelcome.this, "登录中...");
			// The dialog cannot be dismissed with back, so the screen stays blocked until the
			// result arrives.
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			result = SoltaviaApi.login(account, password);
			return null;
		}

		@Override
		protected void onPostExecute(Void ret) {
			loginTask = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (SoltaviaUtils.checkResult(result, RegisterWelcome.this, false) && result.getData() != null) {
				signIn(RegisterWelcome.this, result.getData(), account);
			} else {
				SoltaviaUtils.showToast("登录失败，请检查密码后重试", 10);
			}
			super.onPostExecute(ret);
		}
	}

	/** Stores the signed-in user's session, then offers to merge the tasks made before sign-in. */
	static void signIn(Activity activity, UserProfile user, String account) {
		// Marks the profile's login type, stores it as the current user, and records the account
		// name in AppSettings.
		user.setLogin_type(AppConstants.LOGIN_TYPE_SOLTAVIA_ID);
		UserSessionStore.setCurrentUser(user);
		AppSettings.setLastAccount(account);
		// The tomato timer is stopped and the current tomato task cleared before the merge dialog
		// is shown.
		TomatoTimer.getInstance().stop();
		JobManager.getInstance().setCurrentTomatoTask(null);
		SoltaviaUtils.showMergeDialog(activity);
	}

	@Override
	public void onProfileCheck(boolean isChanged) {

	}

	@Override
	public void onDataReceived(Object data) {

	}
}
