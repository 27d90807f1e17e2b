package com.galmefen.super2048;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Random;

/**
 * The Java version of the game: 2048 on a 4x4 field of tiles (null is an empty cell), drawn by
 * BoardView. ContributionActivity supplies the night mode overlay and the Flurry session.
 */
public class JavaMainActivity extends ContributionActivity {
	static final int SIZE = 4;
	/** Undo steps kept by the three histories. */
	private static final int STEPS = 20;
	/** Game states, kept in HistoryGameState. */
	static final int PLAYING = 0;
	static final int WON = 1;
	static final int OVER = 2;

	/** mField[x][y] is the tile in column x, row y. */
	Tile[][] mField;
	long mScore;
	int mGameState;
	private HistoryField mHistoryField;
	private HistoryScore mHistoryScore;
	private HistoryGameState mHistoryGameState;
	private final Random mRandom = new Random();
	BoardView mBoard;

	/** The skin: label, text colour and background colour of tile 2^i at index i. */
	final String[] mLabels = new String[18];
	final int[] mTextColors = new int[18];
	final int[] mBgColors = new int[18];
	private Typeface mFace;
	private Bitmap mBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the default palette, shared with the custom skin editor
		CustomSkinActivity.initDefaultColorArray();
		mBoard = new BoardView(this);
		setContentView(mBoard);
		newGame();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadSkin();
		mBoard.invalidate();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.java_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		switch (mi.getItemId()) {
		case R.id.new_game:
			newGame();
			break;
		case R.id.undo:
			undo();
			break;
		case R.id.settings:
			startActivity(new Intent(this, SettingsActivity.class));
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			move(0);
			return true;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			move(1);
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			move(2);
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			move(3);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	void newGame() {
		mField = new Tile[SIZE][SIZE];
		mScore = 0;
		mGameState = PLAYING;
		mHistoryField = new HistoryField(SIZE, SIZE, STEPS);
		mHistoryScore = new HistoryScore(STEPS);
		mHistoryGameState = new HistoryGameState(STEPS);
		addTile();
		addTile();
		refresh();
	}

	private void undo() {
		Tile[][] field = mHistoryField.pop();
		if (field == null) {
			Toast.makeText(this, R.string.nothing_to_undo, Toast.LENGTH_SHORT).show();
			return;
		}
		mField = field;
		mScore = mHistoryScore.pop();
		mGameState = mHistoryGameState.pop();
		refresh();
	}

	/** Column of the b-th cell, counted from the edge the tiles move to, in line a. */
	private static int cellX(int dir, int a, int b) {
		return dir < 2 ? (dir == 0 ? b : SIZE - 1 - b) : a;
	}

	private static int cellY(int dir, int a, int b) {
		return dir < 2 ? a : (dir == 2 ? b : SIZE - 1 - b);
	}

	/**
	 * Moves all tiles left (0), right (1), up (2) or down (3). Each tile merges at most once: a
	 * merged tile's value is not offered to the next one.
	 */
	void move(int dir) {
		Tile[][] next = new Tile[SIZE][SIZE];
		long gained = 0;
		boolean changed = false;
		boolean reached2048 = false;
		for (int a = 0; a < SIZE; a++) {
			int n = 0;
			int last = 0;
			for (int b = 0; b < SIZE; b++) {
				Tile tile = mField[cellX(dir, a, b)][cellY(dir, a, b)];
				if (tile == null) {
					continue;
				}
				int value = tile.getValue();
				if (value == last) {
					value *= 2;
					gained += value;
					reached2048 |= value == 2048;
					last = 0;
					n--;
				} else {
					last = value;
				}
				int x = cellX(dir, a, n);
				int y = cellY(dir, a, n);
				changed |= mField[x][y] != tile || value != tile.getValue();
				next[x][y] = new Tile(x, y, value);
				n++;
			}
		}
		if (!changed) {
			return;
		}
		mHistoryField.push(mField);
		mHistoryScore.push(mScore);
		mHistoryGameState.push(mGameState);
		mField = next;
		mScore += gained;
		addTile();
		if (reached2048 && mGameState == PLAYING) {
			mGameState = WON;
			Toast.makeText(this, R.string.you_win, Toast.LENGTH_LONG).show();
		}
		if (!canMove()) {
			mGameState = OVER;
			Toast.makeText(this, R.string.game_over, Toast.LENGTH_LONG).show();
		}
		refresh();
	}

	/** Puts a 2, or now and then a 4, on a random empty cell. */
	private void addTile() {
		int free = 0;
		for (Tile[] column : mField) {
			for (Tile tile : column) {
				free += tile == null ? 1 : 0;
			}
		}
		int k = mRandom.nextInt(free);
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				if (mField[x][y] == null && k-- == 0) {
					mField[x][y] = new Tile(x, y, mRandom.nextInt(10) == 0 ? 4 : 2);
				}
			}
		}
	}

	private int valueAt(int x, int y) {
		return mField[x][y] == null ? 0 : mField[x][y].getValue();
	}

	private boolean canMove() {
		for (int x = 0; x < SIZE; x++) {
			for (int y = 0; y < SIZE; y++) {
				int value = valueAt(x, y);
				if (value == 0 || (x + 1 < SIZE && valueAt(x + 1, y) == value)
						|| (y + 1 < SIZE && valueAt(x, y + 1) == value)) {
					return true;
				}
			}
		}
		return false;
	}

	private void refresh() {
		setTitle(getString(R.string.score, mScore));
		mBoard.invalidate();
	}

	/**
	 * Reads the skin chosen in the settings: "1" to "4" are the built-in skins of R.array.list_skin,
	 * "5" to "7" the custom skins 1 to 3, under the keys CustomSkinActivity saves them with.
	 */
	private void loadSkin() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int skin = Integer.parseInt(sp.getString("skin", "1"));
		String[] labels = null;
		if (skin >= 2 && skin <= 4) {
			int[] arrays = { R.array.skin_letters, R.array.skin_roman, R.array.skin_elements };
			labels = getResources().getStringArray(arrays[skin - 2]);
		}
		// custom skin 1 keeps the colour and font keys without its index
		String index = String.valueOf(skin - 4);
		String suffix = skin == 5 ? "" : index;
		String colorSuffix = skin == 5 ? "" : index + "_";
		boolean systemFont = skin > 4 && sp.getBoolean("custom_skin_use_system_font" + suffix, false);
		mFace = systemFont ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
		for (int i = 1; i < mLabels.length; i++) {
			int value = 1 << i;
			mLabels[i] = labels != null ? labels[i - 1] : String.valueOf(value);
			mTextColors[i] = value < 8 ? 0xff776e65 : 0xfff9f6f2;
			mBgColors[i] = CustomSkinActivity.mDefaultColor[i];
			if (skin > 4) {
				String label = sp.getString("custom_skin" + index + "_" + i, "");
				if (label.length() > 0) {
					mLabels[i] = label;
				}
				// a colour that is not saved keeps the default
				String key = "custom_skin_tx_color_" + colorSuffix + value;
				if (sp.contains(key)) {
					mTextColors[i] = sp.getInt(key, -1);
				}
				key = "custom_skin_bg_color_" + colorSuffix + value;
				if (sp.contains(key)) {
					mBgColors[i] = sp.getInt(key, -1);
				}
			}
		}
		String path = sp.getString("custom_background", null);
		mBackground = sp.getBoolean("UseCustomSkinBg1", false) && path != null ? BitmapFactory.decodeFile(path) : null;
	}

	/** Draws the board and turns swipes into moves. */
	class BoardView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final RectF mRect = new RectF();
		private float mDownX;
		private float mDownY;

		BoardView(Context context) {
			super(context);
			mPaint.setTextAlign(Paint.Align.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int side = Math.min(getWidth(), getHeight());
			float gap = side / 32f;
			float cell = (side - gap) / SIZE;
			canvas.translate((getWidth() - side) / 2, (getHeight() - side) / 2);
			mRect.set(0, 0, side, side);
			if (mBackground != null) {
				canvas.drawBitmap(mBackground, null, mRect, null);
			} else {
				mPaint.setColor(0xffbbada0);
				canvas.drawRect(mRect, mPaint);
			}
			for (int x = 0; x < SIZE; x++) {
				for (int y = 0; y < SIZE; y++) {
					mRect.set(gap + x * cell, gap + y * cell, (x + 1) * cell, (y + 1) * cell);
					Tile tile = mField[x][y];
					int i = tile == null ? 0 : Integer.numberOfTrailingZeros(tile.getValue());
					mPaint.setColor(tile == null ? 0x59eee4da : mBgColors[i]);
					canvas.drawRoundRect(mRect, gap, gap, mPaint);
					if (tile == null) {
						continue;
					}
					// labels wider than the tile are drawn smaller
					mPaint.setColor(mTextColors[i]);
					mPaint.setTypeface(mFace);
					mPaint.setTextSize(cell / 2.5f);
					float width = mPaint.measureText(mLabels[i]);
					if (width > mRect.width() * 0.9f) {
						mPaint.setTextSize(mPaint.getTextSize() * mRect.width() * 0.9f / width);
					}
					canvas.drawText(mLabels[i], mRect.centerX(),
							mRect.centerY() - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
				}
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mDownX = event.getX();
				mDownY = event.getY();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				float dx = event.getX() - mDownX;
				float dy = event.getY() - mDownY;
				if (Math.max(Math.abs(dx), Math.abs(dy)) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
					move(Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 0 : 1) : (dy < 0 ? 2 : 3));
				}
			}
			return true;
		}
	}
}
