import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends GameHarness {

	@Test
	public void exitEndsTheMidlet() throws Exception {
		chooseMenu(text("mmExit"));
		waitUntil(() -> MIDletBridge.getCurrentMIDlet() != midlet);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
