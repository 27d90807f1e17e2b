/*
 * Robolectric tests of the Java version. start() builds JavaMainActivity, and start(rows, score)
 * then overwrites mField and mScore so a test begins from a known board. Moves come from swipes
 * dispatched to mBoard, from onKeyDown or from direct move calls; tests then read mField, mScore,
 * mGameState, the skin arrays, the latest toast or a rendered bitmap.
 */
package com.galmefen.super2048;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JavaMainActivityTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static JavaMainActivity start() {
		return Robolectric.buildActivity(JavaMainActivity.class).setup().get();
	}

	/** Sets the board from rows[y][x]; 0 is an empty cell. */
	private static JavaMainActivity start(int[][] rows, long score) {
		// newGame has already placed two random tiles during setup; the loop below overwrites
		// every cell, so those tiles are gone and the history is still empty.
		JavaMainActivity game = start();
		for (int y = 0; y < 4; y++) {
			for (int x = 0; x < 4; x++) {
				game.mField[x][y] = rows[y][x] == 0 ? null : new Tile(x, y, rows[y][x]);
			}
		}
		game.mScore = score;
		return game;
	}

	private static int tiles(JavaMainActivity game) {
		int n = 0;
		for (Tile[] column : game.mField) {
			for (Tile tile : column) {
				n += tile == null ? 0 : 1;
			}
		}
		return n;
	}

	private static void swipe(JavaMainActivity game, float fromX, float toX) {
		// Both events are at y=100, so dy is 0 and the sign of dx picks the move: 300 to 100 gives
		// dx=-200, beyond the touch slop, so move(0) runs.
		game.mBoard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		game.mBoard.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void swipesAndArrowKeysMoveMergeOnceAndScore() {
		JavaMainActivity game = start(new int[][] { { 2, 2, 4, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, 0);
		swipe(game, 300, 100);
		// In the row 2,2,4 moving left, the two 2s merge into 4 at column 0, the 4 slides to
		// column 1, and the score gains 4; addTile then makes three tiles.
		assertEquals(4, game.mField[0][0].getValue());
		assertEquals(4, game.mField[1][0].getValue());
		assertEquals(4, game.mScore);
		assertEquals(3, tiles(game));

		game.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		// Moving right merges the two 4s into 8 wherever the new 2 or 4 landed, so the score
		// becomes 4+8=12.
		assertEquals(12, game.mScore);
	}

	@Test
	public void aMoveThatChangesNothingAddsNoTileAndNoHistory() {
		// 2,4 already sits at the left edge with no equal pair, so a left move changes nothing: no
		// tile is added and no history is pushed.
		JavaMainActivity game = start(new int[][] { { 2, 4, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, 0);
		swipe(game, 300, 100);
		assertEquals(2, tiles(game));
		shadowOf(game).clickMenuItem(R.id.undo);
		assertEquals(game.getString(R.string.nothing_to_undo), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void undoBringsBackBoardScoreAndState() {
		// The two 1024s merge into 2048 at column 0, which turns PLAYING into WON; undo must bring
		// back both tiles, the score of 10 and PLAYING.
		JavaMainActivity game = start(new int[][] { { 1024, 1024, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, 10);
		game.move(0);
		assertEquals(2048, game.mField[0][0].getValue());
		assertEquals(JavaMainActivity.WON, game.mGameState);
		assertEquals(game.getString(R.string.you_win), ShadowToast.getTextOfLatestToast());

		shadowOf(game).clickMenuItem(R.id.undo);
		assertEquals(1024, game.mField[0][0].getValue());
		assertEquals(1024, game.mField[1][0].getValue());
		// The tile added after the move lived only in the newer field, so the restored board has
		// two tiles.
		assertEquals(2, tiles(game));
		assertEquals(10, game.mScore);
		assertEquals(JavaMainActivity.PLAYING, game.mGameState);
	}

	@Test
	public void historyFieldDropsItsOldestStepOnceFull() {
		// Three pushes into a history built with a last argument of 2: the pops give 8, then 4,
		// then null, so the oldest field was dropped.
		HistoryField history = new HistoryField(4, 4, 2);
		for (int value = 2; value <= 8; value *= 2) {
			Tile[][] field = new Tile[4][4];
			field[0][0] = new Tile(0, 0, value);
			history.push(field);
		}
		assertEquals(8, history.pop()[0][0].getValue());
		assertEquals(4, history.pop()[0][0].getValue());
		assertNull(history.pop());
	}

	@Test
	public void noMoveLeftEndsTheGame() {
		// Moving right shifts 8,16,8 one cell, and addTile can only fill row 0, column 0. A 2 or 4
		// there matches neither 8 nor 32, and the rows below alternate, so canMove fails.
		JavaMainActivity game = start(new int[][] { { 8, 16, 8, 0 }, { 32, 64, 32, 64 }, { 64, 32, 64, 32 },
				{ 32, 64, 32, 64 } }, 0);
		game.move(1);
		assertEquals(JavaMainActivity.OVER, game.mGameState);
		assertEquals(game.getString(R.string.game_over), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void customSkinTwoShowsItsLabelsAndColours() {
		// Skin "6" is custom slot 2. Its labels are keyed by exponent and its colours by value,
		// and tile 2048 has no keys, so it keeps "2048" and the default colour.
		prefs().edit().putString("skin", "6").putString("custom_skin2_10", "Ten")
				.putInt("custom_skin_bg_color_2_1024", 0xff123456).commit();
		JavaMainActivity game = start();
		assertEquals("Ten", game.mLabels[10]);
		assertEquals(0xff123456, game.mBgColors[10]);
		assertEquals("2048", game.mLabels[11]);
		assertEquals(0xffedc22e, game.mBgColors[11]);
	}

	@Test
	public void builtInSkinShowsItsLabels() {
		// Skin "3" selects the Roman labels, and mLabels[4], for tile 16, comes from labels[3].
		prefs().edit().putString("skin", "3").commit();
		assertEquals("IV", start().mLabels[4]);
	}

	/**
	 * Native graphics so that drawing into the bitmap produces real pixels.
	 */
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Test
	public void customBackgroundIsDrawnOnlyWhenChecked() throws Exception {
		File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bg.png");
		Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			red.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picture is used only when a path is saved and UseCustomSkinBg1 is true; start() runs
		// onResume, which reads both.
		prefs().edit().putString("custom_background", picture.getPath()).putBoolean("UseCustomSkinBg1", true).commit();
		assertEquals(Color.RED, cornerPixel(start()));
		prefs().edit().putBoolean("UseCustomSkinBg1", false).commit();
		assertEquals(0xffbbada0, cornerPixel(start()));
	}

	private static int cornerPixel(JavaMainActivity game) {
		// At 320x320 the gap is 320/32=10, so pixel (2,2) lies outside every tile and shows only
		// the board background.
		game.mBoard.layout(0, 0, 320, 320);
		Bitmap bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
		game.mBoard.draw(new Canvas(bitmap));
		return bitmap.getPixel(2, 2);
	}
}
