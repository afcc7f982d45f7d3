/*
 * Quick registration screen. The register button validates the three fields, then runs one
 * RegisterTask at a time, which calls SoltaviaApi.register off the UI thread behind a
 * non-cancelable progress dialog. On a successful result that carries user data,
 * RegisterWelcome.signIn stores the session and shows the merge dialog; otherwise a toast reports
 * the failure. The back button cancels any running task before finishing.
 */
package com.soltavia.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.solmevia.utility.InputValidator;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.content.RegisterUserInfo;
import com.soltavia.lite.R;
import com.soltavia.net.SoltaviaApi;

/**
 * 极速注册: an account (app ID, phone number or e-mail) and the password twice. A new account is
 * signed in at once, and the merge dialog then offers to take over the tasks made without an
 * account before it goes home.
 */
public class QuickRegisterActivity extends GroupsBaseActivity implements View.OnClickListener {

	/** Minimum password length, as for a password change. */
	private final int passwordLimit = 6;

	private View backButton, registerButton;
	private EditText accountInput, passwordInput, passwordInput2;
	/**
	 * Non-null only while a registration is in flight; it also stops a second tap from starting a
	 * second request.
	 */
	private RegisterTask registerTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_register);
		initViews();
	}

	private void initViews() {
		backButton = findViewById(R.id.quick_register_back_btn);
		backButton.setOnClickListener(this);
		registerButton = findViewById(R.id.quick_register_btn);
		registerButton.setOnClickListener(this);
		accountInput = (EditText) findViewById(R.id.quick_soltavia_id);
		passwordInput = (EditText) findViewById(R.id.quick_register_psw_1_edt);
		passwordInput2 = (EditText) findViewById(R.id.quick_register_psw_2_edt);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.quick_register_back_btn) {
			if (registerTask != null) {
				// cancel(true) may interrupt the background call. A cancelled AsyncTask does not
				// run onPostExecute, so registerTask is not reset here, but the activity finishes
				// anyway.
				registerTask.cancel(true);
			}
			finish();
		} else if (id == R.id.quick_register_btn) {
			// All three inputs are trimmed, so spaces around the password are dropped before the
			// letters-and-digits check.
			String account = accountInput.getText().toString().trim();
			String password = passwordInput.getText().toString().trim();
			String password2 = passwordInput2.getText().toString().trim();
			if (validateInput(account, password, password2)) {
				SoltaviaUtils.hideKeyboard(this, accountInput);
				// A tap while a task runs still validates and hides the keyboard, but starts
				// nothing new.
				if (registerTask == null) {
					registerTask = new RegisterTask(account, password);
					registerTask.execute();
				}
			}
		}
	}

	/**
	 * 验证输入值, reporting only the first problem.
	 */
	private boolean validateInput(String account, String password, String password2) {
		// The account passes if it fits any one of the three forms. Example: 13000000000 passes as
		// a phone number, while 1abc fails all three.
		if (!(InputValidator.isSoltaviaId(account) || InputValidator.isPhoneNumber(account)
				|| InputValidator.isEmail(account))) {
			SoltaviaUtils.showMessageDialog(this, account + "不是一个有效的ID或手机号码或者邮箱，请重新输入");
			return false;
		} else if (!InputValidator.isValidPassword(password, passwordLimit)) {
			SoltaviaUtils.showToast("请输入至少6位密码，密码只允许英文，数字，不能有空格。", 10);
			return false;
		} else if (!password.equals(password2)) {
			SoltaviaUtils.showToast("两次输入的密码不一致，请重新输入。", 10);
			return false;
		}
		return true;
	}

	private class RegisterTask extends AsyncTask<Void, Void, Void> {
		private String account;
		private String password;
		private RegisterUserInfo result;
		private ProgressDialog progressDialog;

		public RegisterTask(String account, String password) {
			this.account = account;
			this.password = password;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = DialogFactory.createProgressDialog(QuickRegisterActivity.this, "注册中...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a background thread; result is read back only in onPostExecute, on the UI
			// thread.
			result = SoltaviaApi.register(account, password);
			return null;
		}

		@Override
		protected void onPostExecute(Void ret) {
			// Cleared first, so the user can tap register again after a failure.
			registerTask = null;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// Success needs checkResult to pass and a non-null data object, because signIn calls
			// methods on that object.
			if (SoltaviaUtils.checkResult(result, QuickRegisterActivity.this, false) && result.getData() != null) {
				RegisterWelcome.signIn(QuickRegisterActivity.this, result.getData(), account);
			} else {
				SoltaviaUtils.showToast("注册失败，该帐号可能已被注册", 10);
			}
			super.onPostExecute(ret);
		}
	}

	@Override
	public void onProfileCheck(boolean isChanged) {

	}

	@Override
	public void onDataReceived(Object data) {

	}
}
