/*
 * Entry point and navigator: it keeps one instance of each menu-side screen, creating it on first
 * use and reusing it, and switches the display between them. Each show method loads or clears the
 * shared menu background, refreshes the screen's data, then calls init before making the screen
 * current. The splash screen appears at first start and is dropped the first time the menu is
 * shown.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class MainMidlet extends MIDlet {

	private SplashScreen splashScreen;
	private MenuScreen menuScreen;
	private ContinueMenu continueScreen;
	private ScoreScreen scoresScreen;
	private HelpScreen helpScreen;
	private AboutScreen aboutScreen;
	public PipeMazeCanvas gameScreen = null;
	private LevelSelectScreen levelSelectScreen;

	public MainMidlet() {
		// Must come before any record store is opened; the text table is also created before the
		// next line first touches Config.
		GameUtil.recordPrefix = getAppProperty("MIDlet-Name");
		Texts.ensureInstance();
		Config.soundOn = !Config.soundOn;
	}

	public final void startApp() {
		// A resume after pauseApp finds a current screen and keeps it.
		if (Display.getDisplay(this).getCurrent() == null) {
			splashScreen = new SplashScreen(this);
			Display.getDisplay(this).setCurrent(splashScreen);
			splashScreen.startAnimation();
		}
	}

	public final void pauseApp() {}

	public final void destroyApp(boolean unconditional) {}

	private void showScreen(BaseScreen screen) {
		screen.init();
		Display.getDisplay(this).setCurrent(screen);
	}

	public final void showMenu() {
		BaseScreen.loadMenuBackground();
		// Only on the first visit after the splash: builds the menu and starts loading its icons,
		// during which MenuScreen shows a progress bar and ignores keys.
		if (splashScreen != null) {
			splashScreen = null;
			if (menuScreen == null) {
				menuScreen = new MenuScreen(this, true);
			}
			// load menu images
			ImageLoader.load("/Image/16_16/", "/Image/16_16/16_16", menuScreen);
		}
		showScreen(menuScreen);
	}

	public final void showContinue() {
		BaseScreen.loadMenuBackground();
		if (continueScreen == null) {
			continueScreen = new ContinueMenu(this);
		}
		continueScreen.rebuildLevelItems();
		showScreen(continueScreen);
	}

	public final void showScores() {
		BaseScreen.loadMenuBackground();
		if (scoresScreen == null) {
			scoresScreen = new ScoreScreen(this);
		}
		scoresScreen.rebuildScores();
		showScreen(scoresScreen);
	}

	public final void showHelp() {
		BaseScreen.loadMenuBackground();
		if (helpScreen == null) {
			helpScreen = new HelpScreen(this, 2, Config.titleHeight, 174, Config.bottomY - Config.titleHeight);
		}
		helpScreen.startScrolling();
		showScreen(helpScreen);
	}

	public final void showAbout() {
		BaseScreen.loadMenuBackground();
		if (aboutScreen == null) {
			aboutScreen = new AboutScreen(this, 2, Config.titleHeight, 174, Config.bottomY - Config.titleHeight);
		}
		aboutScreen.startScrolling();
		showScreen(aboutScreen);
	}

	/**
	 * The ending and game screens are built anew on each call and run without the menu background.
	 */
	public final void showEnding() {
		BaseScreen.clearMenuBackground();
		showScreen(new EndingScreen(this));
	}

	public final void startGame(int level) {
		BaseScreen.clearMenuBackground();
		if (levelSelectScreen == null) {
			levelSelectScreen = new LevelSelectScreen(this);
		}
		// The level is set before loadLevel runs and before the game canvas is built.
		LevelSelectScreen.currentLevel = level;
		levelSelectScreen.loadLevel();
		gameScreen = new PipeMazeCanvas(this);
		showScreen(gameScreen);
	}
}
