/*
 * First login step by account name. The typed account must pass an ID, phone or email check. A
 * background task then asks the server whether it is registered: unregistered accounts get a
 * quick-register prompt, registered ones go to the welcome screen with their nickname. The five
 * third-party icons hand off to ThirdLoginDialog, whose callback stops the tomato timer, clears
 * the current tomato task and shows the merge dialog. registerTask is non-null only while a
 * request is running, which blocks duplicate requests.
 */
package com.soltavia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solmevia.service.JobManager;
import com.solmevia.utility.InputValidator;
import com.soltavia.base.ActivityNavigator;
import com.soltavia.base.AppSettings;
import com.soltavia.base.DialogFactory;
import com.soltavia.base.ThirdLoginDialog;
import com.soltavia.base.TomatoTimer;
import com.soltavia.base.SoltaviaUtils;
import com.soltavia.base.UserSessionStore;
import com.soltavia.content.RegisterUserPullContent;
import com.soltavia.lite.R;
import com.soltavia.net.SoltaviaApi;

public class LoginActivity extends GroupsBaseActivity implements View.OnClickListener{

	private LinearLayout backButton, registerButton;
	private TextView titleText;
	private ImageView rightImage;
	private EditText accountInput;
	private Button submitButton;
	private RelativeLayout waitingLayer;
	private ImageView waitingImage;
	private TextView waitingText, hintText;
	private RegisterCheckTask registerTask = null;
	private ThirdLoginDialog thirdPartyLogin = null;
	/**
	 * Index i of these icons matches index i of thirdPartyIds, and onClick relies on that order to
	 * pick the login method.
	 */
	private ImageView[] thirdPartyIcons = new ImageView[5];
	private int[] thirdPartyIds = {R.id.login_third_1, R.id.login_third_2, R.id.login_third_3, 
			R.id.login_third_4, R.id.login_third_5}; 
	
	/**
	 * Set by validateInput: the trimmed account when it is valid, otherwise the empty string.
	 */
	private String pendingAccount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
		thirdPartyLogin = new ThirdLoginDialog(this, new ThirdLoginDialog.LoginCallback() {
			
			@Override
			public void onFinished() {
				// Runs only after a third-party login has finished, so a current user is expected
				// to exist here.
				UserSessionStore.getCurrentUser().setLogin_type("LOGIN_TYPE_THIRD_STIE");
				TomatoTimer.getInstance().stop();
				JobManager.getInstance().setCurrentTomatoTask(null);
				SoltaviaUtils.showMergeDialog(LoginActivity.this);
			}
		});
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews(){
		backButton = (LinearLayout) findViewById(R.id.groups_titlebar_left_btn);
		backButton.setOnClickListener(this);
		
		registerButton = (LinearLayout) findViewById(R.id.groups_titlebar_right_btn);
		registerButton.setOnClickListener(this);
		
		titleText = (TextView) findViewById(R.id.groups_titlebar_mid_text);
		titleText.setText("登录");
		
		rightImage = (ImageView) findViewById(R.id.groups_titlebar_right_image);
		rightImage.setImageResource(R.drawable.icon_register);
		
		accountInput = (EditText) findViewById(R.id.groups_register_edit);
		accountInput.setOnClickListener(this);
		
		submitButton = (Button) findViewById(R.id.groups_register_go);
		submitButton.setOnClickListener(this);
		
		waitingLayer = (RelativeLayout) findViewById(R.id.groups_splash_waiting_layer);
		waitingLayer.setVisibility(View.INVISIBLE);
		
		waitingImage = (ImageView) findViewById(R.id.groups_splash_waiting_imageview);
		waitingText = (TextView) findViewById(R.id.groups_splash_waiting_text);
		for(int i = 0; i < thirdPartyIcons.length; i ++){
			thirdPartyIcons[i] = (ImageView) findViewById(thirdPartyIds[i]);
			thirdPartyIcons[i].setOnClickListener(this);
		}
		// Spreads five 34 dp icons evenly across the screen width reduced by 36: for example, 1000
		// px left over and 102 px per icon give 490 px of space, so each of the four gaps is 122
		// px.
		int space = SoltaviaUtils.getScreenWidthMinus(this, 36) 
				- 5 * SoltaviaUtils.dpToPx(34.0F);
		int padding = space / 4;
		for(int i = 0; i < thirdPartyIcons.length; i++){
			// The first icon keeps its layout margin; only the four gaps between icons get the
			// computed padding.
			if(i > 0){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thirdPartyIcons[i].getLayoutParams();
				params.leftMargin = padding;
				thirdPartyIcons[i].setLayoutParams(params);
			}
		}
		restoreSavedAccount();  
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.groups_titlebar_left_btn){
			// Cancels a running account check so its result isn't handled after the screen closes.
			if(registerTask != null){
				registerTask.cancel(true);
			}
			finish();
		} else if( id == R.id.groups_titlebar_right_btn){
			ActivityNavigator.openQuickRegister(this);
		} else if( id == thirdPartyIds[0]){
			thirdPartyLogin.showQqFallback();
		} else if( id == thirdPartyIds[1]){
			thirdPartyLogin.loginWithSina();
		} else if( id == thirdPartyIds[2]){
			thirdPartyLogin.loginWithTencentWeibo();
		} else if( id == thirdPartyIds[3]){
			thirdPartyLogin.loginWithBaidu();
		} else if( id == thirdPartyIds[4]){
			thirdPartyLogin.loginWithGoogle();
		} else if( id == R.id.groups_register_go){
			if(validateInput()){
				SoltaviaUtils.hideKeyboard(LoginActivity.this, accountInput);
				// The null check stops a second request while one is running; a valid account has
				// already been stored in pendingAccount by validateInput.
				if(registerTask == null && !"".equals(pendingAccount)){
					registerTask = new RegisterCheckTask(pendingAccount);
					registerTask.execute();
				}
			}
		}
	}
	
	/**
	 * 显示等待
	 * @param account
	 */
	private void showWaiting(String account){
		waitingLayer.setVisibility(View.VISIBLE);
		waitingText.setText(account);
		// The resource must be an animation list, because the next line casts the drawable to
		// AnimationDrawable to start it.
		waitingImage.setImageResource(R.anim.waitanimation);
		((AnimationDrawable)waitingImage.getDrawable()).start();
	}
	
	/**
	 * 隐藏等待
	 */
	private void hideWaiting(){
		waitingLayer.setVisibility(View.INVISIBLE);
		waitingText.setText("");
		((AnimationDrawable)waitingImage.getDrawable()).stop();
	}
	
	/**
	 * 验证输入值
	 * 
	 * @return
	 */
	private boolean validateInput() {
		boolean isSuccess = true;
		// Trimmed so surrounding spaces don't fail the checks; the trimmed text is what gets sent.
		String account = accountInput.getText().toString().trim();
		if (InputValidator.isSoltaviaId(account) 
				|| InputValidator.isPhoneNumber(account) 
				|| InputValidator.isEmail(account)) {
			pendingAccount = account;
		} else {
			SoltaviaUtils.showMessageDialog(this, account + "不是一个有效的推事本ID或手机号码或者邮箱，请重新输入");
			isSuccess = false;
			// Cleared on failure so an earlier valid account isn't sent by mistake.
			pendingAccount = "";
		}

		return isSuccess;
	}
	
	/**
	 * 用户未注册警告框
	 */
	private void showNotRegisteredDialog(){
		AlertDialog.Builder builder = DialogFactory.createAlertDialog(this, "");
		builder.setMessage(pendingAccount + "还未注册，请先注册。");
		builder.setPositiveButton("极速注册", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ActivityNavigator.openQuickRegister(LoginActivity.this);
			}
		}).setNegativeButton("取消", 
				new DialogInterface.OnClickListener() {
					
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}
	
	private class RegisterCheckTask extends AsyncTask<Void, Void, Void>{

		private String account;
		private RegisterUserPullContent registerResult;
		
		public RegisterCheckTask(String account){
			this.account = account;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the worker thread; the result is kept in a field and read only in
			// onPostExecute on the main thread.
			registerResult = SoltaviaApi.loginStep1(account);
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			SoltaviaUtils.hideKeyboard(LoginActivity.this, accountInput);
			showWaiting(account);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Cleared first so a new request can start whatever the outcome.
			registerTask = null;
			hideWaiting();
			// If checkResult rejects the response nothing more happens here; any message it shows
			// comes from that helper.
			if(SoltaviaUtils.checkResult(registerResult, LoginActivity.this, false)){
				RegisterUserPullContent.UserData userData = registerResult.getData();
				if(userData != null){
					// Only 0 (not registered) and 1 (registered) are handled; any other value, or
					// missing data, leaves the screen as it is.
					if(userData.getIsRegister() == 0){
						showNotRegisteredDialog();
					} else if(userData.getIsRegister() == 1){
						String nickName = userData.getNickname();
						ActivityNavigator.openRegisterWelcome(LoginActivity.this, account, nickName);
					}
				}
			}
			super.onPostExecute(result);
		}
		
	}

	@Override
	public void onProfileCheck(boolean isCached) {
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result only when an auth object exists, which lets that login flow finish
		// its authorization.
		if(thirdPartyLogin.weiboAuth != null)
			thirdPartyLogin.weiboAuth.authorizeCallBack(requestCode, resultCode, data);
	}
	
	/**
	 * 取上次登陆的帐号
	 */
	private void restoreSavedAccount(){
		String lastAccount = AppSettings.getLastAccount();
		// An empty saved account leaves the field blank; otherwise the text is filled in and the
		// cursor placed at its end.
		if(!lastAccount.equals("")) {
			accountInput.setText(lastAccount);
			accountInput.setSelection(lastAccount.length());
		}
	}

	@Override
	public void onDataReceived(Object data) {
		
	}

	
}
