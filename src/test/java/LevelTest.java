/*
 * Drives level 1 with key presses and checks the game canvas's static fields, read by reflection.
 * Each test begins at the main menu, where the harness's after-test step returns any level left
 * open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Level 1 from New game: walking, the camera, the pause, and reaching the exit. */
public class LevelTest extends GameHarness {

	@Test
	public void newGameShowsTheLevelThenWalksAndScrolls() throws Exception {
		chooseMenu(text("mmNewgame"));
		waitUntil(() -> screenIs("PipeMazeCanvas"));
		String[] info = (String[]) get("PipeMazeCanvas", "infoLines");
		assertEquals(text("mgLevel") + " 1", info[0]);
		// The second info line is the level name text chosen by levelVariant.
		assertEquals(text("levelName" + get("PipeMazeCanvas", "levelVariant")), info[1]);
		passInfoScreen();
		assertPlayerAt(1, 1);
		pressAndWait(UP); // wall
		pressAndWait(DOWN); // a turn piece
		// Both blocked moves leave the player at row 1, column 1.
		assertPlayerAt(1, 1);
		pressAndWait(Canvas.KEY_NUM3);
		// Each camera key shifts the view by one 16-pixel tile: 3 and 1 along x, star and 7 along
		// y, each pair returning it to 0.
		assertEquals(16, get("PipeMazeCanvas", "cameraX"));
		pressAndWait(Canvas.KEY_NUM1);
		assertEquals(0, get("PipeMazeCanvas", "cameraX"));
		pressAndWait(Canvas.KEY_STAR);
		assertEquals(16, get("PipeMazeCanvas", "cameraY"));
		pressAndWait(Canvas.KEY_NUM7);
		assertEquals(0, get("PipeMazeCanvas", "cameraY"));
		walk(RIGHT, 8);
		assertPlayerAt(1, 9);
		// Column 9 starts 9 * 16 = 144 pixels in, so the camera settles at 144 - 96 = 48; it is
		// polled rather than asserted at once.
		waitUntil(() -> get("PipeMazeCanvas", "cameraX").equals(9 * 16 - 96));
	}

	@Test
	public void pauseStopsTheClock() throws Exception {
		newGame();
		press(SOFT_RIGHT);
		assertEquals(6, get("PipeMazeCanvas", "gameState"));
		press(Canvas.KEY_NUM0); // the pause takes no key but the soft keys
		press(RIGHT);
		assertEquals(0, get("PipeMazeCanvas", "controlMode"));
		// Neither key changed the control mode or was queued while paused.
		assertEquals(0, ((Vector<?>) get("PipeMazeCanvas", "keyQueue")).size());
		Thread.sleep(1200);
		press(SOFT_RIGHT);
		assertEquals(1, get("PipeMazeCanvas", "gameState"));
		// during play elapsedTime holds the paused time, which the clock leaves out
		assertTrue((Long) get("PipeMazeCanvas", "elapsedTime") >= 1200);
		Thread.sleep(300);
		// After the 300 ms the clock text still reads zero, since the 1200 ms spent paused are
		// left out.
		assertEquals("00:00", get("PipeMazeCanvas", "timeText"));
	}

	@Test
	public void theExitSavesTheTimeAndOpensTheNextLevel() throws Exception {
		newGame();
		walk(RIGHT, 13);
		walk(DOWN, 13);
		waitUntil(() -> (Integer) get("PipeMazeCanvas", "gameState") == 2);
		assertTrue((Boolean) get("PipeMazeCanvas", "newRecord"));
		// The expected score line is formatted from the same elapsed time, before FIRE moves on.
		String time = (String) call("PipeMazeCanvas", "formatTime", get("PipeMazeCanvas", "elapsedTime"));
		press(FIRE);
		// currentLevel counts from 0, so 1 means level 2.
		waitUntil(() -> (Integer) get("LevelSelectScreen", "currentLevel") == 1);
		assertEquals(text("mgLevel") + " 2", ((String[]) get("PipeMazeCanvas", "infoLines"))[0]);
		passInfoScreen();
		leaveToMenu();

		chooseMenu(text("mmScore"));
		waitUntil(() -> screenIs("ScoreScreen"));
		assertEquals(text("mgLevel") + " 1 - " + time, ((String[]) get(screen(), "items"))[0]);
		press(SOFT_RIGHT);

		chooseMenu(text("mmContinue"));
		waitUntil(() -> screenIs("ContinueMenu"));
		// One passed level lets Continue offer two.
		assertEquals(2, ((String[]) get(screen(), "items")).length);
		press(SOFT_RIGHT);
		chooseMenu(text("mmContinue"));
		waitUntil(() -> screenIs("ContinueMenu"));
		press(DOWN);
		press(FIRE);
		waitUntil(() -> screenIs("PipeMazeCanvas"));
		assertEquals(1, get("LevelSelectScreen", "currentLevel"));
	}
}
