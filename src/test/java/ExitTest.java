/*
 * Selects Exit on the main menu, presses FIRE and waits for the MIDlet to end.
 */
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		selectMenu(text("mmExit"));
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(FIRE);
		waitUntil(() -> ended());
	}
}
