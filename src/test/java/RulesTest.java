import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the play rests on, run by the game's own methods on level 1 while it is paused, with
 * the pieces cleared off the map and laid anew. Walls: the border, row 2 (open at column 14),
 * columns 5 and 13 (open at row 8). The player stands at (1, 1).
 */
public class RulesTest extends GameHarness {
	/**
	 * The game's own array, so writes here change the level.
	 */
	byte[][] pieces;

	@Before
	public void pausedLevelWithoutPieces() throws Exception {
		newGame();
		press(SOFT_RIGHT);
		Thread.sleep(200); // a frame begun before the pause ends
		pieces = (byte[][]) get("PipeMazeCanvas", "pieces");
		// Cleared in place, since the game holds the same array.
		for (byte[] row : pieces) Arrays.fill(row, (byte) 0);
	}

	byte[] wires(int row) throws Exception {
		// updateWires recomputes wireState from pieces; wire() reads the last result without
		// recomputing.
		call("PipeMazeCanvas", "updateWires");
		return ((byte[][]) get("PipeMazeCanvas", "wireState"))[row];
	}

	byte wire(int row, int col) throws Exception {
		return ((byte[][]) get("PipeMazeCanvas", "wireState"))[row][col];
	}

	@Test
	public void linesRunFromEachSourceToAWall() throws Exception {
		pieces[10][7] = 1; // right
		pieces[3][11] = 4; // down
		pieces[12][12] = 3; // left
		pieces[14][9] = 2; // up
		// In wireState 1 marks a horizontal line, 2 a vertical one, and 3 both. Row 10 runs from
		// the source at column 7 to the wall at column 13, crossed at columns 9 and 11.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 3, 1, 3, 1, 1, 0, 0}, wires(10));
		assertEquals(0, wire(10, 7)); // the source's own tile
		assertEquals(2, wire(4, 11));
		assertEquals(2, wire(15, 11)); // the wall it stops at
		// The left-going line from (12, 12) runs to the wall of column 5.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1, 1, 1, 1, 3, 1, 3, 0, 0, 0, 0}, wires(12));
		assertEquals(2, wire(3, 9));
		assertEquals(2, wire(2, 9));
		// The line up column 9 stops at the wall of row 2, so row 1 stays clear.
		assertEquals(0, wire(1, 9));
	}

	@Test
	public void turnsBendLines() throws Exception {
		pieces[10][7] = 1; // right, into a turn 5 that sends it up
		pieces[10][10] = 5;
		pieces[5][10] = 6; // and a turn 6 that sends it left
		// The turn's own tile is marked with the incoming horizontal line.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 0, 0, 0}, wires(10));
		assertEquals(2, wire(9, 10));
		assertEquals(0, wire(4, 10));
		// Bent left at (5, 10), the line runs to the wall of column 5; the turn tile keeps the
		// incoming 2.
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 0, 0, 0, 0, 0}, wires(5));

		pieces[10][10] = 6; // now down, and a turn 5 turns a downward line left
		pieces[12][10] = 5;
		assertEquals(2, wires(11)[10]);
		assertArrayEquals(new byte[] {0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 0, 0, 0, 0, 0}, wires(12));
		assertEquals(0, wire(13, 10));
	}

	@Test
	public void aBombOnALineBurnsItsSquareButNotItems() throws Exception {
		pieces[10][7] = 1;
		pieces[10][10] = 7; // on the line
		pieces[11][11] = 5; // beside the bomb
		pieces[9][9] = 25; // an item beside the bomb
		pieces[10][12] = 4; // a source on the line, out of the bomb's reach
		pieces[13][9] = 7; // a bomb on no line
		call("PipeMazeCanvas", "updateWires");
		// Twelve fuse steps, run directly with the game paused, let the burning run its course.
		for (int i = 0; i < 12; i++) call("PipeMazeCanvas", "updateFuses");
		assertEquals(0, pieces[10][10]);
		assertEquals(0, pieces[11][11]);
		assertEquals(25, pieces[9][9]);
		assertEquals(0, pieces[10][12]);
		// The source feeding the line stays.
		assertEquals(1, pieces[10][7]);
		assertEquals(7, pieces[13][9]);
	}

	/**
	 * With no move set, moveCursor only works out targetValid for the cell set here.
	 */
	boolean validAt(int item, int row, int col) throws Exception {
		set("PipeMazeCanvas", "selectedItem", item);
		set("PipeMazeCanvas", "cursorY", row);
		set("PipeMazeCanvas", "cursorX", col);
		set("PipeMazeCanvas", "moveDx", 0);
		set("PipeMazeCanvas", "moveDy", 0);
		call("PipeMazeCanvas", "moveCursor");
		return (Boolean) get("PipeMazeCanvas", "targetValid");
	}

	@Test
	public void eachItemHasItsTargets() throws Exception {
		pieces[4][3] = 2;
		pieces[4][4] = 6;
		pieces[6][3] = 7;
		pieces[6][4] = 28;
		// Items 0 to 6 place pieces on empty floor only.
		for (int place = 0; place <= 6; place++) {
			assertTrue(validAt(place, 3, 3)); // empty floor
			assertFalse(validAt(place, 1, 1)); // the player
			assertFalse(validAt(place, 0, 3)); // wall
			assertFalse(validAt(place, 4, 3)); // a source
			assertFalse(validAt(place, 6, 4)); // an item
			assertFalse(validAt(place, 7, 12)); // a danger tile
		}
		// Items 7 and 8 rotate sources and turns, nothing else.
		for (int rotate = 7; rotate <= 8; rotate++) {
			assertTrue(validAt(rotate, 4, 3));
			assertTrue(validAt(rotate, 4, 4));
			assertFalse(validAt(rotate, 6, 3)); // a bomb
			assertFalse(validAt(rotate, 3, 3));
		}
		// Items 9 and 10 take a bomb or the player, but not a source.
		for (int fire = 9; fire <= 10; fire++) {
			assertTrue(validAt(fire, 6, 3));
			assertTrue(validAt(fire, 1, 1));
			assertFalse(validAt(fire, 4, 3));
		}
	}

	@Test
	public void rotationTurnsSourcesAndTurnsBothWays() throws Exception {
		set("PipeMazeCanvas", "cursorY", 4);
		set("PipeMazeCanvas", "cursorX", 3);
		// Item 7 turns a source right, down, left, up and right again (1, 4, 3, 2, 1); item 8 runs
		// the cycle backwards.
		byte[] sources = {1, 4, 3, 2, 1};
		pieces[4][3] = 1;
		for (int i = 1; i < sources.length; i++) {
			call("PipeMazeCanvas", "applyAction", 7);
			assertEquals(sources[i], pieces[4][3]);
		}
		for (int i = sources.length - 2; i >= 0; i--) {
			call("PipeMazeCanvas", "applyAction", 8);
			assertEquals(sources[i], pieces[4][3]);
		}
		pieces[4][3] = 5;
		call("PipeMazeCanvas", "applyAction", 7);
		assertEquals(6, pieces[4][3]);
		call("PipeMazeCanvas", "applyAction", 8);
		assertEquals(5, pieces[4][3]);
	}

	@Test
	public void aSpentShieldGivesTimeToLeaveTheLine() throws Exception {
		// The source at (11, 9) sends its line up column 9.
		pieces[11][9] = 2; // a line up column 9, across the corridor of row 8
		set("PipeMazeCanvas", "playerY", 8);
		set("PipeMazeCanvas", "playerX", 10);
		call("PipeMazeCanvas", "setPhaseShielded");
		set("PipeMazeCanvas", "mapDirty", true);
		// Resumes play from the pause entered in pausedLevelWithoutPieces.
		press(SOFT_RIGHT);
		walk(LEFT, 1);
		long stepped = System.currentTimeMillis();
		waitUntil(() -> get("PipeMazeCanvas", "phase").equals(0));
		Thread.sleep(500);
		// Half a second after the shield is spent, the player is still alive on the line.
		assertEquals(1, get("PipeMazeCanvas", "gameState"));
		waitUntil(() -> get("PipeMazeCanvas", "gameState").equals(3));
		// At least 1300 ms pass from the step onto the line to the loss.
		assertTrue(System.currentTimeMillis() - stepped >= 1300);
	}
}
