import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.util.MIDletTimer;

/**
 * Starts the packaged MIDlet in MicroEmulator, once per test class (each class runs in a JVM of
 * its own), and drives it with key presses. The game's classes live in the MIDlet's class
 * loader, so its fields are read by reflection.
 */
public abstract class GameHarness {
	/**
	 * Negative codes for the arrow, fire and soft keys, kept apart from MIDP's positive KEY_NUM
	 * and KEY_STAR codes.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
	/**
	 * Set once in startToMenu and shared by every test of the class.
	 */
	static MIDlet midlet;

	@BeforeClass
	public static void startToMenu() throws Exception {
		// Started before Headless.main, so the timers made during start-up are already woken.
		wakeWaitingTimers();
		Headless.main(new String[] {"--rms", "memory", "target/PipeMaze.jar"});
		// The assignment inside the condition keeps polling until a MIDlet exists before asking
		// for its display.
		waitUntil(() -> (midlet = MIDletBridge.getCurrentMIDlet()) != null && screenIs("SplashScreen"));
		waitUntil(() -> (Boolean) get(screen(), "titleShown"));
		press(Canvas.KEY_NUM5);
		// loading is set only once the loader's timer runs, so wait for it to have cached images too
		waitUntil(() -> screenIs("MenuScreen") && !(Boolean) get("ImageLoader", "loading")
				&& !((Hashtable<?, ?>) get("ImageLoader", "cache")).isEmpty());
	}

	/**
	 * MicroEmulator 2.0.4 runs the MIDlet's java.util.Timer as its own MIDletTimer, whose thread
	 * can miss the wake-up for a task scheduled just as that thread starts, and then waits for
	 * good: the splash, the menu's image loader or a text screen's layout would never run (about
	 * one start in fifty). Waking the timers' threads every 100 ms lets them find such a task.
	 */
	static void wakeWaitingTimers() throws Exception {
		// A static map from MIDlet to its timers, and each timer's task list, whose monitor the
		// timer thread waits on.
		Field timersByMidlet = field(MIDletTimer.class, "midlets"), tasks = field(MIDletTimer.class, "tasks");
		Thread waker = new Thread(() -> {
			while (true) {
				try {
					Thread.sleep(100);
					for (Object timers : ((Map<?, ?>) timersByMidlet.get(null)).values()) {
						for (Object timer : ((Map<?, ?>) timers).keySet()) {
							Object list = tasks.get(timer);
							// notifyAll needs the list's monitor, or it throws
							// IllegalMonitorStateException.
							synchronized (list) {
								list.notifyAll();
							}
						}
					}
				} catch (Exception e) {
					// a timer was added or removed meanwhile: look again
				}
			}
		});
		// A daemon thread, so the endless loop does not keep the test JVM alive.
		waker.setDaemon(true);
		waker.start();
	}

	/** A test that ends in a level leaves it for the menu, where the next test starts. */
	@After
	public void leaveLevel() throws Exception {
		// There is no level to leave once the MIDlet has exited or the test ended elsewhere.
		if (ended() || !screenIs("PipeMazeCanvas")) return;
		Object state = get("PipeMazeCanvas", "gameState");
		// States 3 and 4 are the lost-level screens; FIRE restarts the level at its info screen,
		// state 0.
		if (state.equals(3) || state.equals(4)) {
			press(FIRE); // a lost level starts again
			waitUntil(() -> get("PipeMazeCanvas", "gameState").equals(0));
		}
		// From state 0 the info screen is passed first, so leaveToMenu starts from play or the
		// pause.
		if (get("PipeMazeCanvas", "gameState").equals(0)) passInfoScreen();
		leaveToMenu();
	}

	static Displayable screen() {
		return Display.getDisplay(midlet).getCurrent();
	}

	static boolean screenIs(String name) {
		Displayable d = screen();
		// The plain class name is enough, since the game's classes are in the default package.
		return d != null && d.getClass().getName().equals(name);
	}

	/** Presses and releases a key, and returns once the MIDlet has handled both events. */
	static void press(int key) throws Exception {
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
		MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
		// callSerially runs after the key events queued before it, so the latch counting down
		// means both were handled.
		CountDownLatch handled = new CountDownLatch(1);
		Display.getDisplay(midlet).callSerially(handled::countDown);
		assertTrue(handled.await(10, TimeUnit.SECONDS));
	}

	static boolean ended() {
		// Ended once the MIDlet has lost its context or another MIDlet is current.
		return MIDletBridge.getMIDletContext(midlet) == null || MIDletBridge.getCurrentMIDlet() != midlet;
	}

	static Class<?> gameClass(String name) throws Exception {
		// The game's classes must come from the MIDlet's loader, not the test's own.
		return midlet.getClass().getClassLoader().loadClass(name);
	}

	private static Field field(Class<?> c, String name) throws Exception {
		// Walks up the superclasses, so a field declared in a base screen class is found from a
		// subclass instance.
		for (; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** A field of a screen object, or a static field of the game class so named. */
	static Object get(Object target, String name) throws Exception {
		if (target instanceof String) return field(gameClass((String) target), name).get(null);
		return field(target.getClass(), name).get(target);
	}

	static void set(Object target, String name, Object value) throws Exception {
		if (target instanceof String) field(gameClass((String) target), name).set(null, value);
		else field(target.getClass(), name).set(target, value);
	}

	/** Calls a static method of a game class, private or not. */
	static Object call(String className, String name, Object... args) throws Exception {
		for (Method m : gameClass(className).getDeclaredMethods()) {
			// Matched by name and argument count only, so the first such declared method wins.
			// Boxed arguments such as a Byte are unboxed by invoke.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	static String text(String key) throws Exception {
		Object texts = get("Texts", "instance");
		return (String) texts.getClass().getMethod("getText", String.class).invoke(texts, key);
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Moves the main menu's selection to the item with the given label and presses FIRE. */
	static void chooseMenu(String label) throws Exception {
		selectMenu(label);
		press(FIRE);
	}

	static void selectMenu(String label) throws Exception {
		waitUntil(() -> screenIs("MenuScreen"));
		String[] items = (String[]) get(screen(), "items");
		// At most one full turn of the wrapping menu; if the label is never reached, the assert
		// below fails.
		for (int i = 0; i < items.length && !items[(Integer) get(screen(), "selectedIndex")].equals(label); i++) press(DOWN);
		assertEquals(label, items[(Integer) get(screen(), "selectedIndex")]);
	}

	/** Starts level 1 from the menu and passes its info screen with a key. */
	static void newGame() throws Exception {
		chooseMenu(text("mmNewgame"));
		waitUntil(() -> screenIs("PipeMazeCanvas"));
		passInfoScreen();
	}

	static void passInfoScreen() throws Exception {
		assertEquals(0, get("PipeMazeCanvas", "gameState"));
		press(Canvas.KEY_NUM5);
		assertEquals(1, get("PipeMazeCanvas", "gameState"));
	}

	/** Presses a direction key steps times, each time waiting for the player to move. */
	static void walk(int key, int steps) throws Exception {
		for (int i = 0; i < steps; i++) {
			int x = (Integer) get("PipeMazeCanvas", "playerX"), y = (Integer) get("PipeMazeCanvas", "playerY");
			press(key);
			waitUntil(() -> x != (Integer) get("PipeMazeCanvas", "playerX") || y != (Integer) get("PipeMazeCanvas", "playerY"));
		}
	}

	/** Presses a key and gives the game loop (150 ms a frame) time to act on it. */
	static void pressAndWait(int key) throws Exception {
		press(key);
		// 400 ms covers more than two 150 ms frames.
		Thread.sleep(400);
	}

	static void assertPlayerAt(int row, int col) throws Exception {
		assertEquals(col, get("PipeMazeCanvas", "playerX"));
		assertEquals(row, get("PipeMazeCanvas", "playerY"));
	}

	/** Leaves a level being played through the pause screen's left soft key. */
	static void leaveToMenu() throws Exception {
		// State 6 is the pause. SOFT_RIGHT from the pause would resume play, so it is pressed only
		// when not already paused.
		if (!get("PipeMazeCanvas", "gameState").equals(6)) press(SOFT_RIGHT);
		press(SOFT_LEFT);
		waitUntil(() -> screenIs("MenuScreen"));
	}
}
