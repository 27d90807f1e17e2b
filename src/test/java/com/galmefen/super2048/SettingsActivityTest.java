/*
 * Robolectric tests drive SettingsActivity by clicking its preferences by key, then check what
 * each click leaves behind: the latest dialog message, the next started intent, files under
 * external storage, toasts or an added window. The helpers build the activity through its full
 * start-up, click a preference against its screen and read results back from Robolectric shadows.
 * The backup and restore tests share prefsFile and compare its bytes with backup files. The last
 * tests drive ExDialog, which returns a picked file URI as an activity result, and
 * CustomBgActivity, which receives one.
 */
package com.galmefen.super2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	/**
	 * The default shared preferences XML inside the app data dir; the backup and restore tests
	 * compare its raw bytes with backup files.
	 */
	private final File prefsFile = new File(RuntimeEnvironment.getApplication().getDataDir(),
			"shared_prefs/com.galmefen.super2048_preferences.xml");

	/**
	 * setup() runs the lifecycle through resume, so the preference screen exists before
	 * findPreference is called.
	 */
	private static SettingsActivity start() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * findPreference returns null for an unknown key, so a mistyped key fails here with a
	 * NullPointerException rather than an assertion.
	 */
	private static void click(SettingsActivity settings, String key) {
		settings.findPreference(key).performClick(settings.getPreferenceScreen());
	}

	/**
	 * Reads only the most recently shown dialog, so each call checks whatever the last
	 * dialog-opening click produced.
	 */
	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls see each started
	 * activity once, in launch order.
	 */
	private static String startedClass(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void helpAboutAndContributionOpen() {
		SettingsActivity settings = start();
		click(settings, "help");
		assertEquals(settings.getString(R.string.help_msg_2), dialogMessage());
		click(settings, "about");
		assertEquals(AboutActivity.class.getName(), startedClass(settings));
		click(settings, "contribution");
		assertEquals(ContributionActivity.class.getName(), startedClass(settings));

		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The version name shown here must match the " v1.0" suffix the feedback test expects in
		// the mail subject.
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void feedbackMailsWithTheVersionAndRateOpensTheStore() {
		SettingsActivity settings = start();
		click(settings, "feedback");
		Intent mail = shadowOf(settings).getNextStartedActivity();
		assertEquals("mailto", mail.getData().getScheme());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" v1.0"));
		click(settings, "rate");
		Intent market = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("https://play.google.com/store/apps/details?id=com.galmefen.super2048"));
	}

	@Test
	public void backupCopiesThePreferencesAndNamesTheFile() throws Exception {
		SettingsActivity settings = start();
		// commit() writes synchronously, so the XML file exists on disk before backup copies it.
		PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("skin", "3").commit();
		click(settings, "backup");
		File[] backups = new File(Environment.getExternalStorageDirectory(), "Super2048").listFiles();
		assertEquals(1, backups.length);
		// The pattern allows only digits and dashes between prefix and extension, e.g.
		// Super2048_12-34.bak.
		assertTrue(backups[0].getName().matches("Super2048_[-0-9]+\\.bak"));
		assertArrayEquals(Files.readAllBytes(prefsFile.toPath()), Files.readAllBytes(backups[0].toPath()));
		assertTrue(dialogMessage().endsWith(backups[0].getPath()));

		// Without the source file the second backup cannot copy anything, so the dialog must show
		// backup_fail instead of a path.
		prefsFile.delete();
		click(settings, "backup");
		assertEquals(settings.getString(R.string.backup_fail), dialogMessage());
	}

	@Test
	public void restorePicksABackupAndCopiesItOverThePreferences() throws Exception {
		SettingsActivity settings = start();
		click(settings, "restore");
		Intent explorer = shadowOf(settings).getNextStartedActivity();
		assertEquals(ExDialog.class.getName(), explorer.getComponent().getClassName());
		// The explorer is opened on the same Super2048 folder that backup writes into.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Super2048").getPath(), explorer.getData().getPath());

		File backup = new File(Environment.getExternalStorageDirectory(), "Super2048/Super2048_1.bak");
		backup.getParentFile().mkdirs();
		Files.write(backup.toPath(), "<map><string name=\"skin\">4</string></map>".getBytes());
		// receiveResult hands the picked file URI to the activity as if ExDialog had returned it,
		// which brings up a confirmation dialog with the formatted path.
		shadowOf(settings).receiveResult(explorer, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
		assertEquals(String.format(settings.getString(R.string.restore_dialog_msg), backup.getPath()), dialogMessage());
		// Calls the restore directly instead of pressing the dialog button, so its boolean result
		// can be checked.
		assertTrue(settings.restoreDatabaseFile(settings, true, backup.getPath()));
		assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(prefsFile.toPath()));
		// a failed copy (here a folder) leaves the preferences as they were
		assertFalse(settings.restoreDatabaseFile(settings, true, backup.getParent()));
		assertArrayEquals(Files.readAllBytes(backup.toPath()), Files.readAllBytes(prefsFile.toPath()));

		// This file is never created, so confirming it makes the restore fail and raise the
		// not_valid_backup toast.
		File other = new File(settings.getFilesDir(), "other.bak");
		shadowOf(settings).receiveResult(explorer, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the posted work so the toast exists before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(settings.getString(R.string.not_valid_backup), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void skinListsNameTheCustomSkinsAndChoosingOneOpensTheEditor() {
		// Written before start() because the skin list entries are built when the activity starts;
		// the name stored under index 2 shows up at entry 5.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("custom_skin_name2", "Ocean").commit();
		SettingsActivity settings = start();
		assertEquals("Ocean", ((ListPreference) settings.findPreference("skin")).getEntries()[5]);
		click(settings, "custom_skin_ListPre");
		// The chooser dialog is shown through the main looper, so it must be idled before
		// getLatestAlertDialog can find it; clicking item 1 must then launch CustomSkinActivity.
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(CustomSkinActivity.class.getName(), startedClass(settings));
	}

	@Test
	public void nightModeAddsTheOverlayAndEnglishShowsItsTip() {
		SettingsActivity settings = start();
		// Counting view roots before and after shows night mode adds exactly one window.
		int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;
		click(settings, "night_mode");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
		click(settings, "use_english");
		assertEquals(settings.getString(R.string.use_english_tips), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exDialogBrowsesFoldersAndReturnsTheTappedFile() throws Exception {
		// Builds root/sub/a.bak so the explorer must descend one folder before the file is listed.
		File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "root");
		File file = new File(root, "sub/a.bak");
		file.getParentFile().mkdirs();
		file.createNewFile();
		ExDialog explorer = Robolectric.buildActivity(ExDialog.class,
				new Intent().setData(Uri.fromFile(root)).putExtra("explorer_title", "Pick")).setup().get();
		ListView list = (ListView) ((ViewGroup) explorer.findViewById(android.R.id.content)).getChildAt(0);
		// Folders are listed with a trailing slash; clicking one replaces the list with its
		// contents, where a.bak then sits at position 1.
		assertEquals("sub/", list.getItemAtPosition(1));
		list.performItemClick(null, 1, 1);
		assertEquals("a.bak", list.getItemAtPosition(1));
		// Clicking a file, unlike a folder, sets RESULT_OK with the file URI and finishes the
		// explorer.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(explorer).getResultCode());
		assertEquals(file.getPath(), shadowOf(explorer).getResultIntent().getData().getPath());
		assertTrue(explorer.isFinishing());

		ExDialog missing = Robolectric.buildActivity(ExDialog.class,
				new Intent().setData(Uri.fromFile(new File(root, "none")))).setup().get();
		ListView empty = (ListView) ((ViewGroup) missing.findViewById(android.R.id.content)).getChildAt(0);
		// A folder that does not exist still yields a list with exactly one item.
		assertEquals(1, empty.getCount());
	}

	@Test
	public void customBgStoresThePictureExDialogReturns() {
		CustomBgActivity screen = Robolectric.buildActivity(CustomBgActivity.class).setup().get();
		screen.findViewById(R.id.custom_bg_choose_btn).performClick();
		Intent explorer = shadowOf(screen).getNextStartedActivity();
		assertEquals(ExDialog.class.getName(), explorer.getComponent().getClassName());
		File picture = new File(Environment.getExternalStorageDirectory(), "bg.png");
		// The picture file need not exist: its path is stored under custom_background and shown in
		// the path view, and the screen stays open.
		shadowOf(screen).receiveResult(explorer, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertEquals(picture.getPath(),
				PreferenceManager.getDefaultSharedPreferences(screen).getString("custom_background", null));
		assertEquals(picture.getPath(), ((TextView) screen.findViewById(R.id.custom_bg_path)).getText().toString());
		assertFalse(screen.isFinishing());
	}
}
