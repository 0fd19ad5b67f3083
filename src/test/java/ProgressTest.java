/*
 * Checks saved progress by calling GameUtil's static methods by reflection and then looking at the
 * menus and levels that follow from it. Before each test the store of passed levels, named from
 * GameUtil's record prefix, is deleted, so each test starts from none; a store that is absent is
 * skipped.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Before;
import org.junit.Test;

/** The stored records and progress, Continue's list, and the ending after level 25. */
public class ProgressTest extends GameHarness {

	@Before
	public void forgetProgress() throws Exception {
		try {
			RecordStore.deleteRecordStore(get("GameUtil", "recordPrefix") + "Passed");
		} catch (RecordStoreNotFoundException e) {
			// nothing passed yet
		}
	}

	@Test
	public void aTimeRecordIsKeptOnlyWhenFaster() throws Exception {
		call("GameUtil", "savePassedLevel", (byte) 2);
		// Times are in milliseconds: 65000 is kept first, then 70000 and an equal 65000 are
		// refused, and the faster 61000 is kept.
		assertTrue((Boolean) call("GameUtil", "saveTimeRecord", 2, 65000L));
		assertFalse((Boolean) call("GameUtil", "saveTimeRecord", 2, 70000L));
		assertFalse((Boolean) call("GameUtil", "saveTimeRecord", 2, 65000L));
		assertTrue((Boolean) call("GameUtil", "saveTimeRecord", 2, 61000L));
		String[] records = (String[]) call("GameUtil", "loadTimeRecords");
		// Level 1 has no time, and 61000 ms shows as 01:01.
		assertEquals("NULL", records[0]);
		assertEquals(text("mgLevel") + " 2 - 01:01", records[1]);
	}

	@Test
	public void continueOffersLevelsUpToOnePastTheLastPassedCappedAt25() throws Exception {
		call("GameUtil", "savePassedLevel", (byte) 3);
		call("GameUtil", "savePassedLevel", (byte) 1);
		// Saving level 1 after level 3 leaves 3 as the passed level.
		assertEquals((byte) 3, call("GameUtil", "loadPassedLevel"));
		chooseMenu(text("mmContinue"));
		waitUntil(() -> screenIs("ContinueMenu"));
		// Three passed levels offer levels 1 to 4.
		assertEquals(4, ((String[]) get(screen(), "items")).length);
		press(SOFT_RIGHT);
		call("GameUtil", "savePassedLevel", (byte) 25);
		chooseMenu(text("mmContinue"));
		waitUntil(() -> screenIs("ContinueMenu"));
		// With 25 passed the list stops at 25 rather than 26.
		assertEquals(25, ((String[]) get(screen(), "items")).length);
		press(SOFT_RIGHT);
		waitUntil(() -> screenIs("MenuScreen"));
	}

	@Test
	public void finishingLevel25ShowsTheEnding() throws Exception {
		call("GameUtil", "savePassedLevel", (byte) 24);
		chooseMenu(text("mmContinue"));
		waitUntil(() -> screenIs("ContinueMenu"));
		press(UP); // wraps to the last level
		press(FIRE);
		waitUntil(() -> screenIs("PipeMazeCanvas"));
		// currentLevel counts from 0, so 24 is level 25, the last one offered after 24 passed.
		assertEquals(24, get("LevelSelectScreen", "currentLevel"));
		passInfoScreen();
		// level 25 winds down through six corridors to the exit at the start of the last one
		walk(RIGHT, 8);
		// Four corridors of seven steps alternate left and right, each reached by two steps down.
		for (int i = 0; i < 4; i++) {
			walk(DOWN, 2);
			walk(i % 2 == 0 ? LEFT : RIGHT, 7);
		}
		walk(DOWN, 2);
		walk(LEFT, 8);
		waitUntil(() -> screenIs("EndingScreen"));
		assertTrue(((Vector<?>) get("EndingScreen", "pageRanges")).size() >= 2);
		// The first page still shows when the animation reaches frame 3, and the ending then turns
		// to page 1 with no key pressed.
		waitUntil(() -> (Integer) get("EndingScreen", "frameIndex") == 3);
		assertEquals(0, get("EndingScreen", "pageIndex"));
		waitUntil(() -> (Integer) get("EndingScreen", "pageIndex") == 1);
		press(SOFT_RIGHT);
		waitUntil(() -> screenIs("MenuScreen"));
	}

	@Test
	public void everyLevelIsWalledWithItsStartOnFloorAndAnExit() throws Exception {
		// A separate LevelSelectScreen serves only to run loadLevel, which fills the static tables
		// read below.
		Object loader = gameClass("LevelSelectScreen").getConstructor(gameClass("MainMidlet")).newInstance(midlet);
		for (int level = 0; level < 25; level++) {
			set("LevelSelectScreen", "currentLevel", level);
			loader.getClass().getMethod("loadLevel").invoke(loader);
			byte[][] terrain = (byte[][]) get("LevelSelectScreen", "tileTypes");
			byte[][] pieces = (byte[][]) get("LevelSelectScreen", "tileAttributes");
			byte[] start = (byte[]) get("LevelSelectScreen", "levelHeader");
			int rows = terrain.length, cols = terrain[0].length, exits = 0;
			assertTrue(rows >= 14 && cols >= 12);
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < cols; c++) {
					// Tile types lie in 1 to 5, the border is all type 2, and type 5 appears
					// exactly once.
					assertTrue(terrain[r][c] >= 1 && terrain[r][c] <= 5);
					if (r == 0 || c == 0 || r == rows - 1 || c == cols - 1) assertEquals(2, terrain[r][c]);
					if (terrain[r][c] == 5) exits++;
				}
			}
			assertEquals(1, exits);
			// The header's bytes 0 and 1 are the start's column and row; that tile must be type 1
			// with no piece on it.
			assertEquals(1, terrain[start[1]][start[0]]);
			assertEquals(0, pieces[start[1]][start[0]]);
		}
	}
}
