/*
 * Shows the init layout and runs a 200 ms animation; when it ends, animStep is sent as the what of
 * a message to handler, which a subclass must set before then. advanceInit lets the step jump
 * ahead by 2 and sends another message.
 */
package com.soltavia.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.soltavia.lite.R;

public class InitBaseActivity extends GroupsBaseActivity{

	RelativeLayout rootLayout;
	Handler handler;

	int animStep=0;

    public boolean ready = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {  	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);
        findViews();
        startFadeAnimation();
    }


    @Override
    public void onDataReceived(Object result) {
    	
    }

    
    private void findViews() {
    	rootLayout = (RelativeLayout)findViewById(R.id.init_root);
    }


	/**
	 * Alpha stays at 1 from start to end, so nothing visibly fades and the animation only acts as
	 * a 200 ms timer. The first end raises animStep from 0 to 1 and sends what 1; sendToTarget
	 * needs handler to be non-null.
	 */
	void startFadeAnimation() {
		final AlphaAnimation aniFade = new AlphaAnimation(1f, 1f);
		aniFade.setDuration(200);

		rootLayout.startAnimation(aniFade);
		aniFade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation){
				animStep ++;
                Message msg = new Message();
                msg.what = animStep;
                msg.setTarget(handler);
                msg.sendToTarget();    
			}
		});
	}

    @Override
    public void onProfileCheck(boolean registered) {
        
    }

    /**
     * Acts only while animStep is 0 or 1: 0 becomes 2 and 1 becomes 3, and that value is sent.
     * Later calls do nothing.
     */
    void advanceInit(){
    	if(animStep <= 1) {
    		animStep+=2;
            Message msg = new Message();
            msg.what = animStep;
            msg.setTarget(handler);
            msg.sendToTarget();
    	}
    }
}
