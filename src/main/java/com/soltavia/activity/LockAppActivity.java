/*
 * Gesture lock screen: hashes the drawn pattern with a fixed prefix and compares it to the stored
 * hash. The static unlocked flag becomes true on a match or on choosing to log in again, and is
 * reset to false on every resume. On a mismatch a red hint is shown and the user can draw again.
 */
package com.soltavia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solmevia.utility.HashUtils;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.custom.lockpattern.LocusPassWordView;
import com.soltavia.lite.R;

public class LockAppActivity extends GroupsBaseActivity{

	/**
	 * Static, so other screens can read whether the lock was passed; onResume clears it whenever
	 * this screen comes back.
	 */
	public static boolean unlocked = false;
	private LocusPassWordView passwordView;
	private TextView forgetButton, loginToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_app);
		initViews();
	}
	
	public void initViews(){
		passwordView = (LocusPassWordView) findViewById(R.id.pass_word_view);
		passwordView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			
			@Override
			public void onComplete(String nineCode) {
				// The drawn pattern is cleared straight away, before the result is known.
				passwordView.clearPassword(0L);
				// The prefix is added before hashing, so the stored hash only matches if it was
				// made from the same prefix plus pattern.
				String md5Password = HashUtils.hash(UserSessionStore.KEY_PREFIX + nineCode);
				if(md5Password.equals(UserSessionStore.getLockPasswordHash())){
					unlocked = true;
					finish();
				} else {
					loginToast.setText("手势密码不正确，请重新绘制");
					loginToast.setTextColor(0xfff24f53);
				}
			}
		});
		forgetButton = (TextView) findViewById(R.id.forget_password);
		forgetButton.setVisibility(View.INVISIBLE);
		forgetButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showForgotPasswordDialog();
			}
		});
		forgetButton.setText(Html.fromHtml("<u>忘记软件密码</u>"));
		loginToast = (TextView) findViewById(R.id.login_toast);
	}
	
	/**
	 * Clears the current user and marks the screen unlocked so it won't block the home task it
	 * then opens.
	 */
	public void logoutAndRelogin() {
		SoltaviaUtils.showToast("请重新登录", 10);
		UserSessionStore.setCurrentUser(null);
		unlocked = true;
		finish();
		ActivityNavigator.openHomeTask(this);
	}
	
	private void showForgotPasswordDialog() {
		AlertDialog.Builder builder = DialogFactory.createAlertDialog(this, "忘记密码");
		builder.setMessage("请重新登录，登录之后，如果仍然需要手势密码，可在设置中重新设定");
		builder.setPositiveButton("重新登录",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						logoutAndRelogin();
					}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		unlocked = false;
	}
	
	@Override
	public void onDataReceived(Object data) {
		
	}

	@Override
	public void onProfileCheck(boolean isCached) {
		
	}

}
