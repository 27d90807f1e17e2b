/*
 * Loads the HTML5 game page from its asset file into HtmlUnit's headless Chrome emulation and
 * drives it through the page's globals. js() evaluates a script and returns its result, so tests
 * overwrite grid and score, type arrow keys on the body, and read grid, score and the DOM back.
 * open() and close() give each test a fresh client.
 */
package com.galmefen.super2048;

import static org.junit.Assert.assertEquals;

import org.htmlunit.BrowserVersion;
import org.htmlunit.WebClient;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.javascript.host.event.KeyboardEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;

/** The HTML5 game page, loaded from the asset file into a headless browser. */
public class GamePageJvmTest {
	private WebClient client;
	private HtmlPage page;

	@Before
	public void open() throws Exception {
		client = new WebClient(BrowserVersion.CHROME);
		page = client.getPage(new File("src/main/assets/html/index.html").toURI().toURL());
	}

	@After
	public void close() {
		client.close();
	}

	private Object js(String script) {
		return page.executeJavaScript(script).getJavaScriptResult();
	}

	private int tiles() {
		// join flattens the grid to one comma list and filter(Number) drops each "0", so only the
		// filled cells are counted.
		return ((Number) js("grid.join().split(',').filter(Number).length")).intValue();
	}

	@Test
	public void arrowKeysMoveTilesAndANewTileFollowsEachMove() throws Exception {
		assertEquals(2, tiles());
		js("grid = [[0,0,0,2],[0,0,0,0],[0,0,0,0],[0,0,0,4]]; render()");
		page.getBody().type(KeyboardEvent.DOM_VK_LEFT);
		// grid[0] is the top row, so its 2 slides to column 0 and the 4 in grid[3] does the same.
		assertEquals("2,4", js("grid[0][0] + ',' + grid[3][0]"));
		assertEquals(3, tiles());
		js("grid = [[2,0,0,0],[0,0,0,0],[0,0,0,0],[0,0,0,0]]");
		page.getBody().type(KeyboardEvent.DOM_VK_LEFT);
		// A lone 2 already in the left column cannot move, so the tile count stays at 1.
		assertEquals("a move that changes nothing adds no tile", 1, tiles());
	}

	@Test
	public void equalTilesMergeOnceAMoveAndScore() throws Exception {
		js("grid = [[2,2,2,2],[4,4,8,0],[0,0,0,0],[0,0,0,0]]; score = 0; render()");
		page.getBody().type(KeyboardEvent.DOM_VK_LEFT);
		// A row of four 2s merges pairwise into 4,4 rather than 8, and 4,4,8 becomes 8,8; the
		// score is 4+4+8=16.
		assertEquals("4,4,8,8", js("grid[0].slice(0, 2) + ',' + grid[1].slice(0, 2)"));
		assertEquals(16, ((Number) js("score")).intValue());
		assertEquals("16", page.getElementById("score").asNormalizedText());
	}

	@Test
	public void aFullBoardWithNoMoveLeftShowsTheMessage() throws Exception {
		assertEquals("none", js("document.getElementById('message').style.display"));
		// A checkerboard of 2s and 4s has no empty cell and no equal neighbours, so no move is
		// possible.
		js("grid = [[2,4,2,4],[4,2,4,2],[2,4,2,4],[4,2,4,2]]");
		page.getBody().type(KeyboardEvent.DOM_VK_UP);
		assertEquals("block", js("document.getElementById('message').style.display"));
	}
}
