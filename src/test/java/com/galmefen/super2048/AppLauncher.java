package com.galmefen.super2048;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The start, not a test: launches the app in Robolectric through the manifest's MAIN/LAUNCHER
 * intent and prints what MainActivity shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		WebView webview = activity.findViewById(R.id.webview);
		System.out.println("Started " + launcher.getComponent().getClassName() + ": " + activity.getTitle());
		System.out.println("Page: " + shadowOf(webview).getLastLoadedUrl()
				+ " (bridge \"android\": " + (shadowOf(webview).getJavascriptInterface("android") != null) + ")");
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			System.out.println("Menu: " + menu.getItem(i).getTitle());
		}
	}
}
