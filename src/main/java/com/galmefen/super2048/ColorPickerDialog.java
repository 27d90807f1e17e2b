/*
 * Builds a colour dialog in code: a swatch sits above four 0 to 255 sliders for alpha, red, green
 * and blue, each seeded from one byte of the initial colour. Every slider change repaints the
 * swatch from getColor, which packs the bars back into one int, and only the positive button hands
 * that int to the listener.
 */
package com.galmefen.super2048;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Picks a colour with four sliders, alpha, red, green and blue, that start at the initial colour.
 * A swatch shows the colour they make; OK hands it to the listener, Cancel changes nothing.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * Package-visible so tests can move a slider; index 0 is alpha and index 3 is blue, matching
	 * the order of the channel labels.
	 */
	final SeekBar[] mBars = new SeekBar[4];
	private final View mSwatch;

	public ColorPickerDialog(Context context, int initialColor, String title, final OnColorChangedListener listener) {
		super(context);
		setTitle(title);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(32, 16, 32, 16);
		mSwatch = new View(context);
		layout.addView(mSwatch, LinearLayout.LayoutParams.MATCH_PARENT, 96);
		String[] channels = context.getResources().getStringArray(R.array.color_channels);
		for (int i = 0; i < mBars.length; i++) {
			TextView label = new TextView(context);
			label.setText(channels[i]);
			layout.addView(label);
			mBars[i] = new SeekBar(context);
			mBars[i].setMax(255);
			// The shift runs before the mask and picks one byte: for 0xffedc53f the bars get 255,
			// 237, 197 and 63.
			mBars[i].setProgress(initialColor >>> (24 - 8 * i) & 0xff);
			mBars[i].setOnSeekBarChangeListener(this);
			layout.addView(mBars[i]);
		}
		setView(layout);
		// Each bar's progress was set before its listener was attached, so the swatch is painted
		// here once with the initial colour.
		onProgressChanged(null, 0, false);
		setButton(BUTTON_POSITIVE, context.getString(R.string.ok), new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.colorChanged(getColor());
			}
		});
		setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), (OnClickListener) null);
	}

	/** The colour the sliders make, as 0xAARRGGBB. */
	int getColor() {
		int color = 0;
		for (SeekBar bar : mBars) {
			// Alpha is shifted in first and ends in the top byte, so the bars 255, 237, 197 and 63
			// give back 0xffedc53f.
			color = color << 8 | bar.getProgress();
		}
		return color;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		mSwatch.setBackgroundColor(getColor());
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
