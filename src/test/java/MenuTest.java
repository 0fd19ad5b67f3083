/*
 * Checks the main menu and the screens it opens, each test starting from the menu the harness
 * reaches once for the class. Some tests go past key presses: they build a text screen directly,
 * paint the menu with double buffering switched off, or read a text file through a swapped
 * resource loader. The loading flags and the resource loader are put back in finally blocks, so
 * later tests in the same JVM see the game as started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.app.util.MIDletResourceLoader;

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
		// From index 0, UP wraps to the last item, 5, and DOWN wraps back.
		press(UP);
		assertEquals(5, get(screen(), "selectedIndex"));
		press(DOWN);
		assertEquals(0, get(screen(), "selectedIndex"));
	}

	@Test
	public void helpScrollsAndGoesBack() throws Exception {
		chooseMenu(text("mmHelp"));
		// The screen is waited on until its parsing flag clears, before its items are checked.
		waitUntil(() -> screenIs("HelpScreen") && !(Boolean) get(screen(), "parsing"));
		assertEquals(text("capHelp"), get(screen(), "caption"));
		assertTrue(((Vector<?>) get(screen(), "items")).size() > 0);
		press(DOWN);
		// A negative scrollY means the text moved up; UP brings it back to 0.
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
		pressAndWait(DOWN); // the text is shorter than the screen: it stays put
		assertEquals(0, get(screen(), "scrollY"));
		press(SOFT_RIGHT);
		waitUntil(() -> screenIs("MenuScreen"));
	}

	@Test
	public void aTextStartingWithAWordWiderThanTheScreenIsLaidOut() throws Exception {
		Object screen = gameClass("TextScreen").getConstructors()[0].newInstance(midlet, 2, 20, 174, 180, null,
				"https://www.example.com/a/rather/long/address/on/its/own fits", get("Config", "aboutFont"), 1, 10, false, -1);
		// The test passes once the layout ends with items and parsing cleared, even though the
		// first word is wider than the screen.
		waitUntil(() -> !((Vector<?>) get(screen, "items")).isEmpty() && !(Boolean) get(screen, "parsing"));
	}

	@Test
	public void theLoadingBarShowsWithoutPlatformDoubleBuffering() throws Exception {
		Image frame = Image.createImage(176, 220);
		if (get("BaseScreen", "offscreenBuffer") == null) set("BaseScreen", "offscreenBuffer", Image.createImage(176, 220));
		// The current flag is kept to restore it after the paint.
		Object doubleBuffered = get("BaseScreen", "doubleBuffered");
		set("BaseScreen", "doubleBuffered", false);
		set("ImageLoader", "loading", true);
		try {
			screen().getClass().getMethod("paint", Graphics.class).invoke(screen(), frame.getGraphics());
		} finally {
			set("ImageLoader", "loading", false);
			set("BaseScreen", "doubleBuffered", doubleBuffered);
		}
		int[] corner = new int[1];
		// Reads the one pixel at x 8, y 204; masking off alpha leaves only the colour to compare.
		frame.getRGB(corner, 0, 1, 8, 204, 1, 1); // the bar's blue frame
		assertEquals(0x0000ff, corner[0] & 0xffffff);
	}

	@Test
	public void textsReadLinesEndedByLfOrCrlfEmptyLinesAndAnUnendedLastLine() throws Exception {
		// The emulator's static resource loader is wrapped so only Text/ru/Text.txt comes from
		// memory and everything else still from the jar.
		ClassLoader jar = MIDletResourceLoader.classLoader;
		MIDletResourceLoader.classLoader = new ClassLoader(jar) {
			@Override
			public InputStream getResourceAsStream(String name) {
				// This text has an empty first line, an empty line between entries, a CRLF ending
				// and a last line with no ending.
				return name.equals("Text/ru/Text.txt") ? new ByteArrayInputStream("\na=1\n\nb=2\r\nc=3".getBytes())
						: jar.getResourceAsStream(name);
			}
		};
		Object texts;
		try {
			Constructor<?> read = gameClass("Texts").getDeclaredConstructor();
			read.setAccessible(true);
			texts = read.newInstance();
		} finally {
			// The jar's loader is restored before any assertion can fail.
			MIDletResourceLoader.classLoader = jar;
		}
		Method getText = texts.getClass().getMethod("getText", String.class);
		assertEquals("1", getText.invoke(texts, "a"));
		assertEquals("2", getText.invoke(texts, "b"));
		assertEquals("3", getText.invoke(texts, "c"));
	}

	@Test
	public void scoresAreEmptyBeforeAnyLevelIsPassed() throws Exception {
		chooseMenu(text("mmScore"));
		waitUntil(() -> screenIs("ScoreScreen"));
		// The harness starts the emulator with in-memory record storage, and this class never
		// passes a level, so no time is saved.
		assertEquals(0, ((String[]) get(screen(), "items")).length);
		press(SOFT_RIGHT);
		waitUntil(() -> screenIs("MenuScreen"));
	}

}
