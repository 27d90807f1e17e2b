/*
 * Hosts the game as a bundled HTML page in a WebView with JavaScript, DOM storage and database
 * storage turned on, and puts a banner ad under it. The page can call fastSwitch through the
 * "android" bridge to hand control to the native activity. A night-mode overlay view is added to
 * the window manager above this activity. It follows the "night_mode" preference, which this
 * activity and the settings screen both read and write, and mbNightMode records whether the
 * overlay is believed to be attached. The options menu shares the app, toggles full screen (stored
 * in "fullScreen"), opens settings or toggles night mode, and leaving needs two back presses
 * within two seconds.
 */
package com.galmefen.super2048;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
	AdView adView;
	private WebView webview;
	TextView mNightView;
	/**
	 * Time in milliseconds of the last back press that showed the hint; it starts at 0, so the
	 * first press always shows the hint.
	 */
	private long mExitCount;
	/**
	 * Compared with the stored preference in checkNightMode, so the overlay is added or removed
	 * only when the two differ.
	 */
	private boolean mbNightMode = false;
	private WindowManager mWindowManager;
	final class WebAppInterface {
		@JavascriptInterface
		public void fastSwitch(){
			// Passes FromHtml=1 to the native activity and finishes this one so it is taken off
			// the back stack.
			Intent intent = new Intent(MainActivity.this, JavaMainActivity.class);
			intent.putExtra("FromHtml", 1);
			MainActivity.this.startActivity(intent);
			MainActivity.this.finish();
		}
	}

	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" }) @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The locale has to be changed before setContentView so the inflated layout and later
		// string lookups use English.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("use_english", false)) {
			Configuration config = getResources().getConfiguration();
			config.setLocale(Locale.ENGLISH);
			getResources().updateConfiguration(config, getResources().getDisplayMetrics());
		}
				
		setContentView(R.layout.activity_main);

		// init webview
		webview = (WebView) findViewById(R.id.webview);
		webview.setInitialScale(1);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// support "window.localStorage"
		webSettings.setDomStorageEnabled(true);
		// enable the database storage API
		webSettings.setDatabaseEnabled(true);

		// Directory under /data/data built from the package name; it must be set before the page
		// opens a database.
		webSettings.setDatabasePath("/data/data/" + getClass().getPackage().getName() + "/app_database/");

		// add a webviewclient
		webview.setWebViewClient(new WebViewClient() {
			// Loading the URL in the same view and returning true keeps every link inside this
			// WebView instead of handing it to a browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;

			}
		});
		
		// load the bundled game page
		webview.loadUrl("file:///android_asset/html/index.html");
		CookieManager cookieManager = CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);
		cookieManager.setAcceptCookie(true);
		
		// expose native calls to the page's JavaScript
		webview.addJavascriptInterface(new WebAppInterface(), "android");
		
		LinearLayout adWrapper = (LinearLayout) findViewById(R.id.adWrapper);
		// The banner is created in code and placed in adWrapper; the emulator test-device entry
		// makes requests from an emulator return test ads.
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		adWrapper.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Picks up a night-mode change made in SettingsActivity. It also re-adds the overlay that
		// onStop removed: onStop clears mbNightMode, so a stored true no longer matches the flag.
		checkNightMode();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_html5, menu);
		return true;
	}

	public void share() {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, "Check out this fun and addictive puzzle game!");
		i.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.galmefen.super2048");
		startActivity(Intent.createChooser(i, "Choose..."));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case R.id.share:
			share();
			break;
		case R.id.fullscreen:
			fullScreenChange();
			break;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		case R.id.night_mode:
			changeNightMode();
			break;
		default:
			break;
		}
		return false;
	}

	// you should call the save and restore method to keep webview state
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the WebView's back/forward history saved in onSaveInstanceState.
		webview.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webview.saveState(outState);

	}

	@Override
	public void onStart(){
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// remove the night overlay before the activity goes away
		freeNightView();
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: the first press at time t finds t - 0 > 2000, shows the toast and stores t.
			// A press at t+1500 finishes and exits; one at t+2500 shows the toast again and stores
			// the new time.
			if (System.currentTimeMillis() - mExitCount > 2000) {
				Toast.makeText(this, getString(R.string.press_back_tips), Toast.LENGTH_SHORT).show();
				mExitCount = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
			return true;
		}
		// Every other key gets the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void checkNightMode() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		boolean isNight = sp.getBoolean("night_mode", false);
		// Acts only on a change, so an already attached overlay is not added a second time.
		if (isNight != mbNightMode) {
			mbNightMode = isNight;
			if (mbNightMode) {
				night();
			} else {
				day();
			}
		}
	}

	private void changeNightMode() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The flag is flipped first and then stored with a synchronous commit, so SettingsActivity
		// and later checkNightMode calls read the same value.
		mbNightMode = !mbNightMode;
		sp.edit().putBoolean("night_mode", mbNightMode).commit();
		if (mbNightMode) {
			night();
		} else {
			day();
		}
	}
	
	private void night() {
		// One overlay view is created and reused across night/day switches.
		if (null == mNightView) {
			mNightView = new TextView(this);
			mNightView.setBackgroundColor(0x66000000);
		}

		// Full-size window that is neither focusable nor touchable, so keys and touches pass to
		// the game below; the translucent format keeps the colour's alpha.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// keep the overlay 10px above the bottom edge
		lp.gravity = Gravity.BOTTOM;
		lp.y = 10;

		try {
			// addView throws if the view is already attached; the exception is printed and
			// ignored.
			mWindowManager.addView(mNightView, lp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void day() {
		// Does not change mbNightMode; callers set it. If the view is not attached, removeView
		// throws and the error is only printed.
		if (null != mNightView) {
			try {
				mWindowManager.removeView(mNightView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void freeNightView() {
		// Clears the flag after removal so the next checkNightMode re-adds the overlay; if
		// removeView throws, the flag stays true.
		if (mbNightMode) {
			try {
				mWindowManager.removeView(mNightView);
				mbNightMode = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void fullScreenChange(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored value is the current state. When true, FLAG_FULLSCREEN and
		// FLAG_LAYOUT_NO_LIMITS are cleared; otherwise both are set. The opposite value is then
		// stored.
		boolean fullScreen = preferences.getBoolean("fullScreen", false);
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		
		if(fullScreen)
		{
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// The flags are changed on a copy of the window attributes, so setAttributes is needed
			// to apply them.
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			preferences.edit().putBoolean("fullScreen", false).commit();
		}
		else
		{
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			preferences.edit().putBoolean("fullScreen", true).commit();
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem item = menu.findItem(R.id.night_mode);
		// The title names the mode to switch to, so it reads "day mode" while night mode is on.
		item.setTitle(mbNightMode ? R.string.day_mode : R.string.night_mode);
		return super.onPrepareOptionsMenu(menu);
	}
}
