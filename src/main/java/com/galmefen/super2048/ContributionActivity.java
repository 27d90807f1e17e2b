/*
 * Dims the contribution screen with a full-window overlay while the shared "night_mode" preference
 * is on, and keeps an analytics session open between onStart and onStop. onResume calls
 * checkNightMode, which calls night() to add the overlay or day() to remove it, but only when the
 * preference differs from mbNightMode. onStop calls freeNightView to detach the overlay and clear
 * the flag, so the next onResume adds it again.
 */
package com.galmefen.super2048;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

/**
 * Shows the contribution page.
 */
public class ContributionActivity extends Activity {
	
	TextView mNightView;
	private boolean mbNightMode = false;
	private WindowManager mWindowManager;
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		mWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		setContentView(R.layout.contribution);
	}

	@Override
	protected void onResume(){
		super.onResume();		
		checkNightMode();//check if need to show night mode
	}
	@Override
	public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}	
	@Override
	protected void onStop() {
		// free the night_mode mask view
		freeNightView();
		FlurryAgent.onEndSession(this);
	    super.onStop();
	}
	
	private void checkNightMode(){
		boolean isNight = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("night_mode", false);
		// The overlay is added or removed only on a change, so a repeated resume never adds the
		// same view twice.
		if (isNight != mbNightMode){
			mbNightMode = isNight;
			if (mbNightMode){
				night();
			}else{
				day();
			}
		}
	}
	private void night(){
		if (mNightView == null){
			mNightView = new TextView(this);
			mNightView.setBackgroundColor(0x66000000);
		}
		// FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let key and touch input pass through the
		// overlay to the screen below.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				LayoutParams.TYPE_APPLICATION,LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.BOTTOM;
		lp.y = 10;
	    try{
	    	mWindowManager.addView(mNightView,lp);
	    }catch(Exception ex){
	    	ex.printStackTrace();
	    }
	}
	private void day(){
		if (mNightView != null){
		    try{
		    	mWindowManager.removeView(mNightView);
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
		}
	}
	private void freeNightView(){
		if (mbNightMode){
			try{
				mWindowManager.removeView(mNightView);
				// The flag is cleared only after a successful removal, so a failed removeView
				// leaves it set and the next resume does not add the overlay again.
				mbNightMode = false;
			}catch(Exception e){
				e.printStackTrace();
			   }
		}
	}
}
