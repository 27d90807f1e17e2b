/*
 * Lets the user pick a board background. The button opens ExDialog at the external storage root,
 * and a successful result stores the chosen file's path under "custom_background" and then
 * refreshes the shown path and preview.
 */
package com.galmefen.super2048;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Chooses the picture that the Java version draws its board over, stored under the preference
 * "custom_background". ContributionActivity supplies the night mode overlay and the Flurry session.
 */
public class CustomBgActivity extends ContributionActivity {
	/**
	 * Lets onActivityResult tell the picker's reply apart from any other result.
	 */
	private static final int REQUEST_EX = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_bg);
		findViewById(R.id.custom_bg_choose_btn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(CustomBgActivity.this, ExDialog.class);
				intent.putExtra("explorer_title", getString(R.string.choose_picture));
				intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
				startActivityForResult(intent, REQUEST_EX);
			}
		});
		// Shows whatever path was saved earlier, or the no-background text if none was saved.
		showBackground();
	}

	private void showBackground() {
		// Null when nothing is saved; in that case the image view is cleared and no file is
		// decoded.
		String path = PreferenceManager.getDefaultSharedPreferences(this).getString("custom_background", null);
		((TextView) findViewById(R.id.custom_bg_path)).setText(path != null ? path : getString(R.string.no_background));
		((ImageView) findViewById(R.id.custom_bg_image)).setImageBitmap(path != null ? BitmapFactory.decodeFile(path) : null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A cancelled pick or any other request leaves the saved path as it was.
		if (requestCode == REQUEST_EX && resultCode == RESULT_OK) {
			// commit writes the path before showBackground reads it back.
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("custom_background", intent.getData().getPath()).commit();
			showBackground();
		}
	}
}
