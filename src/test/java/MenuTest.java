import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

public class MenuTest extends GameHarness {

	@Test
	public void startReachesTheMenuWithAllImagesLoaded() throws Exception {
		// 40 packed images and the 30 tiles cut from the sheet
		assertEquals(70, ((Hashtable<?, ?>) get("ImageLoader", "cache")).size());
		Object bar = get("ProgressBar", "instance");
		assertEquals(get(bar, "max"), get(bar, "value"));
		assertEquals(6, ((String[]) get(screen(), "items")).length);
	}

	@Test
	public void upAndDownWrapAroundTheMenu() throws Exception {
		set(screen(), "selectedIndex", 0);
		press(UP);
		assertEquals(5, get(screen(), "selectedIndex"));
		press(DOWN);
		assertEquals(0, get(screen(), "selectedIndex"));
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		chooseMenu(text("mmHelp"));
		waitUntil(() -> screenIs("HelpScreen") && !(Boolean) get(screen(), "parsing"));
		assertEquals(text("capHelp"), get(screen(), "caption"));
		assertTrue(((Vector<?>) get(screen(), "items")).size() > 0);
		press(DOWN);
		waitUntil(() -> (Integer) get(screen(), "scrollY") < 0);
		press(UP);
		waitUntil(() -> (Integer) get(screen(), "scrollY") == 0);
		press(SOFT_RIGHT);
		waitUntil(() -> screenIs("MenuScreen"));
	}

	@Test
	public void aboutShowsItsCaptionAndGoesBack() throws Exception {
		chooseMenu(text("mmAbout"));
		waitUntil(() -> screenIs("AboutScreen") && !(Boolean) get(screen(), "parsing"));
		assertEquals(text("capAbout"), get(screen(), "caption"));
		press(SOFT_RIGHT);
		waitUntil(() -> screenIs("MenuScreen"));
	}

	@Test
	public void scoresAreEmptyBeforeAnyLevelIsPassed() throws Exception {
		chooseMenu(text("mmScore"));
		waitUntil(() -> screenIs("ScoreScreen"));
		assertEquals(0, ((String[]) get(screen(), "items")).length);
		press(SOFT_RIGHT);
		waitUntil(() -> screenIs("MenuScreen"));
	}

}
