import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Level 1 as played: its first row holds items 21 to 31, collected in that order; a wire line
 * crosses the corridor of row 8 at column 9, another at column 2; danger tiles lie above and
 * below that corridor at column 12; the bomb at (4, 9) has a source and an item beside it.
 */
public class PlayTest extends GameHarness {

	static Object state(String name) throws Exception {
		return get("PipeMazeCanvas", name);
	}

	/**
	 * Indexed [row][col], while the player's position is read as playerX for the column and
	 * playerY for the row.
	 */
	static byte piece(int row, int col) throws Exception {
		return ((byte[][]) state("pieces"))[row][col];
	}

	/** Opens the inventory, takes the given item (0 to 10), and aims the target cursor. */
	static void takeItem(int item, int rows, int cols) throws Exception {
		press(Canvas.KEY_NUM0);
		// The item's slot, not its number: taking items out shifts the later ones left.
		int slot = ((Vector<?>) state("inventory")).indexOf(Integer.valueOf(item));
		for (int i = 0; i < slot; i++) press(RIGHT);
		waitUntil(() -> state("inventoryCursor").equals(slot));
		press(FIRE);
		assertEquals(2, state("controlMode"));
		// The target cell is worked out before the moves, from where the cursor starts.
		int row = (Integer) state("cursorY") + rows, col = (Integer) state("cursorX") + cols;
		for (int i = 0; i < Math.abs(rows); i++) press(rows > 0 ? DOWN : UP);
		for (int i = 0; i < Math.abs(cols); i++) press(cols > 0 ? RIGHT : LEFT);
		waitUntil(() -> state("cursorY").equals(row) && state("cursorX").equals(col));
		Thread.sleep(200); // one more frame, so targetValid is worked out for this cell
	}

	static void useItem(int item, int rows, int cols) throws Exception {
		takeItem(item, rows, cols);
		assertTrue((Boolean) state("targetValid"));
		press(FIRE);
		assertEquals(0, state("controlMode"));
	}

	@Test
	public void itemsArePickedUpChosenAndUsed() throws Exception {
		newGame();
		walk(RIGHT, 13);
		// All 11 items of row 1, numbered 21 to 31, are collected on the way to column 14.
		assertEquals(11, ((Vector<?>) state("inventory")).size());
		press(Canvas.KEY_NUM0);
		assertEquals(1, state("controlMode"));
		press(LEFT); // wraps to the last slot
		waitUntil(() -> state("inventoryCursor").equals(10));
		press(Canvas.KEY_NUM0);
		assertEquals(0, state("controlMode"));

		takeItem(4, 0, 0); // a turn, aimed at the player himself
		assertFalse((Boolean) state("targetValid"));
		press(FIRE);
		assertEquals(2, state("controlMode"));
		// From (1, 14) the cursor moves to (2, 14), the gap in the wall of row 2.
		press(DOWN);
		waitUntil(() -> (Boolean) state("targetValid"));
		press(FIRE);
		assertEquals(5, piece(2, 14));
		// Placing the piece uses the item up.
		assertEquals(10, ((Vector<?>) state("inventory")).size());

		useItem(7, 1, 0); // turn it
		assertEquals(6, piece(2, 14));
		useItem(8, 1, 0); // and back
		assertEquals(5, piece(2, 14));

		press(Canvas.KEY_NUM0);
		press(LEFT); // slot 10 is empty now
		waitUntil(() -> state("inventoryCursor").equals(10));
		press(FIRE);
		// Choosing an empty slot closes the inventory instead of aiming.
		assertEquals(0, state("controlMode"));

		useItem(10, 0, 0); // the shield
		// Phase 1 is the shielded phase.
		assertEquals(1, state("phase"));
	}

	@Test
	public void bombsBurnAndLinesKillUnlessShielded() throws Exception {
		newGame();
		walk(RIGHT, 13);
		// From (1, 14), three rows down and five columns left is (4, 9).
		useItem(9, 3, -5); // the detonator on the bomb at (4, 9)
		waitUntil(() -> piece(4, 9) == 0 && piece(3, 8) == 0); // the source beside it burns too
		waitUntil(() -> !(Boolean) state("fuseRunning"));
		assertEquals(31, piece(5, 8)); // the item does not

		useItem(10, 0, 0);
		walk(DOWN, 7);
		// (8, 14), then five steps left to the line at (8, 9).
		walk(LEFT, 5);
		assertPlayerAt(8, 9); // on the line: the shield is spent
		waitUntil(() -> state("phase").equals(0));
		// Six more steps reach (8, 3), then one step onto (8, 2).
		walk(LEFT, 6);
		walk(LEFT, 1); // onto the line of column 2, unshielded
		waitUntil(() -> state("gameState").equals(3));

		press(FIRE);
		waitUntil(() -> state("gameState").equals(0));
		assertPlayerAt(1, 1);
		// A restarted level gives back an empty inventory and its bomb.
		assertEquals(0, ((Vector<?>) state("inventory")).size());
		assertEquals(7, piece(4, 9));
	}

	@Test
	public void dangerTilesHoldOrEndTheGame() throws Exception {
		newGame();
		walk(RIGHT, 13);
		walk(DOWN, 7);
		walk(LEFT, 2);
		// From (8, 12), one step up onto the danger tile at (7, 12).
		walk(UP, 1);
		// Phase 2 holds the player: DOWN does not move him.
		waitUntil(() -> state("phase").equals(2)); // held
		pressAndWait(DOWN);
		assertPlayerAt(7, 12);
		// The detonator frees him and leaves him shielded.
		useItem(9, 0, 0); // the detonator on himself
		assertEquals(1, state("phase"));
		walk(DOWN, 2); // onto the other danger tile, with no detonator left
		// State 4 ends the game on a danger tile, state 3 on a line.
		waitUntil(() -> state("gameState").equals(4));

		press(FIRE);
		waitUntil(() -> state("gameState").equals(0));
		assertPlayerAt(1, 1);
	}
}
