/*
 * Robolectric tests for the custom skin editor. Each test picks a skin slot through
 * "custom_skin_ListPre", works the editor's views and checks the preference keys it writes. A
 * colour button opens a ColorPickerDialog; the test takes the latest alert dialog, sets slider
 * progress directly, presses a button and then idles the main looper.
 */
package com.galmefen.super2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomSkinActivityTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/**
	 * The slot is stored before the activity is built and set up, so the editor already finds it
	 * when it starts.
	 */
	private static ActivityController<CustomSkinActivity> start(String skin) {
		prefs().edit().putString("custom_skin_ListPre", skin).commit();
		return Robolectric.buildActivity(CustomSkinActivity.class).setup();
	}

	private static ColorPickerDialog openPicker(CustomSkinActivity editor, String buttonName) {
		// Resolves the button id from its name, so one helper serves every colour button.
		int id = editor.getResources().getIdentifier(buttonName, "id", editor.getPackageName());
		editor.findViewById(id).performClick();
		// Relies on the click leaving a ColorPickerDialog as the latest alert dialog; anything
		// else fails the cast.
		return (ColorPickerDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Dialog button clicks are delivered through a posted message, so the looper is idled
		// before results are checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pickedColoursAreStoredUnderTheSkinsKeys() {
		CustomSkinActivity editor = start("2").get();
		Button button = editor.findViewById(R.id.custom_skin_bg_color_1024);
		ColorPickerDialog picker = openPicker(editor, "custom_skin_bg_color_1024");
		// Bar 3 is blue, so zeroing it turns the default 0xffedc53f into 0xffedc500.
		assertEquals(0xffedc53f, picker.getColor());
		picker.mBars[3].setProgress(0);
		press(picker, AlertDialog.BUTTON_POSITIVE);
		// Slot 2 puts "2_" between the key prefix and the tile value.
		assertEquals(0xffedc500, prefs().getInt("custom_skin_bg_color_2_1024", -1));
		assertEquals(0xffedc500, editor.getBackgroundColor(button));

		picker = openPicker(editor, "custom_skin_bg_color_8");
		picker.mBars[1].setProgress(0);
		press(picker, AlertDialog.BUTTON_NEGATIVE);
		// Cancel stores nothing, even though a slider was moved.
		assertFalse(prefs().contains("custom_skin_bg_color_2_8"));

		// Slot 1 keys carry no index, the same keys loadSkin reads for skin "5".
		editor = start("1").get();
		picker = openPicker(editor, "custom_skin_tx_color_8");
		press(picker, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0xfff2b179, prefs().getInt("custom_skin_tx_color_8", -1));
	}

	@Test
	public void nameLabelsAndFontAreSavedOnStop() {
		ActivityController<CustomSkinActivity> controller = start("2");
		CustomSkinActivity editor = controller.get();
		((EditText) editor.findViewById(R.id.custom_skin_name_edit)).setText("Mine");
		((EditText) editor.findViewById(R.id.custom_skin_edit_1024)).setText("K");
		((CheckBox) editor.findViewById(R.id.system_font_chb)).setChecked(true);
		// The name, labels and font are written when the activity stops. The label key uses the
		// exponent, so tile 1024 is stored under "custom_skin2_10".
		controller.pause().stop();
		assertEquals("Mine", prefs().getString("custom_skin_name2", null));
		assertEquals("K", prefs().getString("custom_skin2_10", null));
		assertTrue(prefs().getBoolean("custom_skin_use_system_font2", false));
	}

	@Test
	public void restoreDefaultsPutsBackLabelsAndColours() {
		// Seeds a saved text colour so the test can show that restoring defaults removes it.
		prefs().edit().putInt("custom_skin_tx_color_2_8", 0xff000000).commit();
		CustomSkinActivity editor = start("2").get();
		((EditText) editor.findViewById(R.id.custom_skin_edit_8)).setText("C");
		editor.findViewById(R.id.restore_default_btn).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("8", ((EditText) editor.findViewById(R.id.custom_skin_edit_8)).getText().toString());
		// Restore removes the text colour key but writes background colours for every tile up to
		// 131072, which is 2^17.
		assertFalse(prefs().contains("custom_skin_tx_color_2_8"));
		assertEquals(0xfff2b179, prefs().getInt("custom_skin_bg_color_2_8", -1));
		assertEquals(0x993f48cc, prefs().getInt("custom_skin_bg_color_2_131072", -1));
	}
}
