/*
 * Robolectric tests of MainActivity, launched through the package's launch intent. They check the
 * WebView's page and settings, call the page bridge registered as "android" by reflection, and
 * work the share, settings, full screen and night mode items, the back key and the English locale
 * preference. Results are read from started intents, window flags, preferences and toasts.
 */
package com.galmefen.super2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity launch() {
		// The launch intent resolves the MAIN/LAUNCHER entry, so the activity starts through the
		// manifest.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.galmefen.super2048");
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void launchLoadsThePageAndItsBridgeSwitchesToTheJavaGame() throws Exception {
		MainActivity activity = launch();
		WebView webview = activity.findViewById(R.id.webview);
		assertEquals("file:///android_asset/html/index.html", shadowOf(webview).getLastLoadedUrl());
		assertTrue(webview.getSettings().getJavaScriptEnabled());
		assertTrue(webview.getSettings().getDomStorageEnabled());
		// The ad wrapper holds exactly one child after setup.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.adWrapper)).getChildCount());

		Object bridge = shadowOf(webview).getJavascriptInterface("android");
		// getMethod finds only public methods; setAccessible still lets the call through when the
		// bridge's class itself is not public.
		Method fastSwitch = bridge.getClass().getMethod("fastSwitch");
		fastSwitch.setAccessible(true);
		fastSwitch.invoke(bridge);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(JavaMainActivity.class.getName(), started.getComponent().getClassName());
		// The Java game is started with FromHtml set to 1, and MainActivity finishes itself.
		assertEquals(1, started.getIntExtra("FromHtml", 0));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareStartsAChooserAroundSendAndSettingsOpens() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the plain-text SEND intent as its EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());

		shadowOf(activity).clickMenuItem(R.id.settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fullScreenFlipsTheFlagAndThePreference() {
		MainActivity activity = launch();
		// Each click flips both the window flag and the stored preference.
		shadowOf(activity).clickMenuItem(R.id.fullscreen);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("fullScreen", false));
		shadowOf(activity).clickMenuItem(R.id.fullscreen);
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The default of true proves that false was actually stored.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("fullScreen", true));
	}

	@Test
	public void nightModeAddsTheOverlayAndTheMenuThenOffersDayMode() {
		MainActivity activity = launch();
		shadowOf(activity).clickMenuItem(R.id.night_mode);
		// Idles the main looper so work posted by the click has run before the overlay is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.mNightView.getParent());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("night_mode", false));
		// A fresh menu built through both callbacks shows the title the activity gives the item in
		// night mode.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(activity.getString(R.string.day_mode), menu.findItem(R.id.night_mode).getTitle());

		shadowOf(activity).clickMenuItem(R.id.night_mode);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.mNightView.getParent());
	}

	@Test
	public void firstBackPressShowsTheTip() {
		MainActivity activity = launch();
		// The first back press is consumed and only shows the tip; the activity keeps running.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(activity.getString(R.string.press_back_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void useEnglishAppliesTheEnglishLocale() {
		// The preference is stored before launch, so it is already set when the activity starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("use_english", true).commit();
		MainActivity activity = launch();
		assertEquals(Locale.ENGLISH, activity.getResources().getConfiguration().getLocales().get(0));
	}
}
