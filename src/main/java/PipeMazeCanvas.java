/*
 * Runs one level of a tile puzzle on a 176x220 screen: a background thread ticks about every 150
 * ms, takes one queued key code, moves the player or a placement cursor, rebuilds the wire lines
 * when the map changed, advances fuse timers and the blink colour, then repaints. Key handlers on
 * the event thread turn keys into queue codes, switch between walking, inventory and cursor modes,
 * and hand a chosen item to applyAction, which marks the map and fuses dirty for the next tick.
 * All state is static and shared by both threads; the map-changing methods are synchronized with
 * each other. gameState picks what paint draws and what keys do: 0 start text, 1 play, 2 level
 * won, 3 and 4 lost, 5 game end, 6 pause, 8 a text screen, and 7 acts like play but holds the
 * player until resumeDelay runs out.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * Klasa ekranu gry. Znajduje się w niej pętla gry.
 *
 */
public final class PipeMazeCanvas extends BaseScreen implements Runnable {

	/**
	 * Per-phase lists of playerImages indexes; phase 0 loops 0,1,2,1, while phase 3 holds its last
	 * frame and then ends the game through advanceFrame.
	 */
	private final static int[][] animFrames =
	{
		{0,1,2,1},
		{3,4,5,4},
		{6},
		{7,7,7,8,8,8,9}
	};
    
    /**
     *
     * Pozycja aktywnego gracza - animowanego
     * 
     */
    private static int playerX, playerY;
    
    /**
     * Player state, 0 idle, 1 shielded, 2 caught on a danger tile, 3 exploding; it selects the
     * animFrames row and is set only by the setPhase helpers, which also reset frameIndex.
     */
    private static int phase;
    /**
     * Position inside animFrames[phase]; advanceFrame keeps it in range of that row.
     */
    private static int frameIndex;

    /**
     * Tile position of the placement cursor in mode 2; it is reset to the player's tile each time
     * an item is picked.
     */
    private static int cursorX, cursorY;
    
    // 1, 0 ,-1
    private static int moveDx, moveDy;
    
    // przesunięcie kamery
    private static int cameraX, cameraY;
    
    // czy mapa scrolluje się z uwagi na rozdzielczość
    private static boolean mapScrollsX, mapScrollsY;
        
    // kolejka naciśnięć, aby nie utracić szybkich naciśnięć (na przykład wiele kliknięć jednego kierunku)
    private static Vector keyQueue;
    /**
     * Repeated by processInput whenever the queue is empty, so a held direction keeps moving;
     * keyReleased sets it to 0, which stops the move.
     */
    private static int lastKey;
    
    /**
     * Terrain images, indexed by terrain value minus one in paint; the first two are loaded per
     * level variant.
     */
    private final static String[] tileFileNames =
    {"b01","b02","b03","b04","b05"};

    private final static Image[] tileImages = new Image[tileFileNames.length];

    /**
     * Piece values 1 to 7 on the map draw pipeImages[value - 1].
     */
    private final static String[] pipeFileNames =
    {"c01","c02","c03","c04","c05","c06","c07"};

    private final static Image[] pipeImages = new Image[pipeFileNames.length];
    
    /**
     * Map pieces above 20 draw itemImages[value - 21], and inventory entries hold the same index,
     * so eleven images match the eleven inventory slots.
     */
    private final static String[] itemFileNames =
    {"c21","c22","c23","c24","c25","c26","c27","c28","c29","c30","c31"};

    private final static Image[] itemImages = new Image[itemFileNames.length];
    
    private final static String[] playerFileNames =
    {"f01","f02","f03","f04","f05","f06","f07","f08","f09","f10"};

    private final static Image[] playerImages = new Image[playerFileNames.length];
    
    /**
     * markerImages[0] fills inventory slots that hold no item.
     */
    private final static String[] markerFileNames =
    {"g01","g02"};

    private final static Image[] markerImages = new Image[markerFileNames.length];
    
    /**
     * Cursor overlays in mode 2, indexed directly by selectedItem.
     */
    private final static String[] targetFileNames =
    {"h01","h02","h03","h04","h05","h06","h07","h08","h09","h10","h11"};

    private final static Image[] targetImages = new Image[targetFileNames.length];
    
    // obrazek w razie błędu pozycji
    private static Image blockedMark;
    
    /**
     * Explosion frames, reached through explosionFrames with the tile's fuse timer.
     */
    private final static String[] effectFileNames =
    {"e09","e10","e20","e30","e40"};

    private final static Image[] effectImages = new Image[effectFileNames.length];
    
    /**
     * Drawn at the bottom right in states 1, 3 and 4.
     */
    private static Image statusIcon;
    
    /**
     * Entries 0 to 2 are picked by levelVariant for the start screen; entry 3 is the level-won
     * background.
     */
    private final static String[] backgroundFileNames =
    {"m1","m2","m3","m4"};    
    
    // tło startu, wygranej etapu i końca gry
    private static Image startBackground, winBackground, clearBackground;
    
    // podłoże planszy
    private static byte[][] terrain;
    
    // kawałki rur/przedmioty
    private static byte[][] pieces;
    
    // wymiary planszy
    private static int rows, cols;
    
    // linie rażenia: 1 poziomo, 2 pionowo, 3 w obu kierunkach
    private static byte[][] wireState;
    
    // liczniki wybuchów na polach planszy
    private static byte[][] fuseTimers;
    
    // animacja wybuchu (kilka tykniec)
    private static final byte explosionFrames[] = {1,2,3,4,5};
    
    // ekwipunek (za pomocą cyfr które odpowiadają indeksom tablicy itemImages)
    private static Vector inventory;
    
    // zmienna kroczenia po ekwipunku
    private static int inventoryCursor;
    
    private static int selectedItem;
    
    // czy wybór umieszczenia przedmiotu poprawny
    private static boolean targetValid;
    
    // tryb działania
    private static int controlMode;
    
    // gamestate
    private static volatile int gameState;
    
    // gamestate z pauzy; pauza tylko w trakcie gry
    private static int pausedState;
    
    /**
     * Two colours that alternate with blinkOn for the wire lines.
     */
    private static int[] colorPairs;
    
    /**
     * Set once the level is being left; hideNotify stops pausing the clock after that.
     */
    public static boolean levelDone;
    private static String levelName;
    /**
     * Start-screen text; its first wrapped line is replaced by the level label.
     */
    private static String[] infoLines;
    /**
     * Random value from 1 to 3 that picks terrain art, item art set, line colours, name text and
     * start background.
     */
    private static int levelVariant;
    
    /**
     * Set when item 9 rescues the player from a danger tile, so standing there does not trap them
     * again; cleared on the next real move.
     */
    private static boolean dangerImmune;
    /**
     * Ticks after a shield absorbed a wire hit during which standing still on the wire does not
     * explode; a new move zeroes it at once.
     */
    private static byte cooldown;
    /**
     * mapDirty asks run for a wire rebuild, fusesDirty forces one fuse pass, fuseRunning keeps
     * passes going while any timer counts.
     */
    private static boolean mapDirty, fusesDirty, fuseRunning;
    
    /**
     * run loops only while this field still names its own thread, so nulling it ends the loop
     * after the current frame.
     */
    private static volatile Thread loopThread = null;
    
    /**
     * During play elapsedTime holds the total paused time, subtracted from the clock; on reaching
     * the exit it is replaced by the net playing time.
     */
    private static long startTime, elapsedTime;
    
    public static volatile boolean paused;
    private static long pauseStart;
    
    private static String timeText;
    public static boolean newRecord;

    private static int frameCount;    
    private static long fpsWindowStart;
    private static final Random random = new Random();
    /**
     * Start of the current blink half; the on half lasts 1000 ms and the off half 500 ms.
     */
    private static long blinkTime;
    private static boolean blinkOn = true;
    private static MainMidlet midlet;
    
    /**
     * Ticks left in state 7 before play resumes; counted down by movePlayer.
     */
    private static int resumeDelay;

	/**
	 * When false, updateCamera leaves the camera where manual scrolling put it.
	 */
	public static boolean cameraFollows;
    
    public PipeMazeCanvas(MainMidlet midlet) {
    	
    	int i, itemSet;
    	
    	this.midlet = midlet;

    	// Board size comes from the selected level's arrays; the first row gives the width.
    	rows = LevelSelectScreen.tileTypes.length;
    	cols = LevelSelectScreen.tileTypes[0].length;

    	wireState = new byte[rows][cols];

    	fuseTimers = new byte[rows][cols];

    	inventory = new Vector();

    	keyQueue = new Vector();
    	
    	// An axis scrolls only when the board in pixels reaches the view: 176 wide, and 204 high
    	// because the bottom 16 pixels hold the inventory. For example 11 columns give 176 and
    	// turn scrolling on, with the camera clamped to 0.
    	mapScrollsX = (cols * 16 >= 176);
    	mapScrollsY = (rows * 16 >= 204);
    	inventoryCursor = 0;
    	mapDirty = true;
    	fusesDirty = true;
    	fuseRunning = false;
    	
    	// These arrays are the level screen's own, so pieces placed, picked up or blown away
    	// change them directly.
    	terrain = LevelSelectScreen.tileTypes;
    	pieces = LevelSelectScreen.tileAttributes;
    	
    	// The level header's first two values give the player's start column and row.
    	playerX = LevelSelectScreen.levelHeader[0];
    	playerY = LevelSelectScreen.levelHeader[1];
    	
    	moveDx = 0;
    	moveDy = 0;
    	
    	cameraX = 0;
    	cameraY = 0;
    	
    	setPhaseIdle();
    	// Mode 0 also centres the camera on the player's start tile.
    	setControlMode(0);

    	gameState = 0;

    	levelName = "";
    	// Variant 1 or 2 gives item set 1 or 2; variant 3 also uses set 2.
    	levelVariant = Math.abs(random.nextInt()) % 3 + 1;

		itemSet = levelVariant;
		if (itemSet > 1) itemSet = 2;
		
		// kolory linii zależne od wariantu:
		
    	switch (levelVariant) {
    		// Variants 1 and 2 blink red and yellow, variant 3 red and blue.
    		case 1:
    			colorPairs = new int[] {0xff0000, 0xffff00};
    			break;
    		case 2:
    			colorPairs = new int[] {0xff0000, 0xffff00};
    			break;
    		case 3:
    			colorPairs = new int[] {0xff0000, 0x0000ff};
    			break;
    		default:
    			colorPairs = new int[] {0xff0000, 0xffff00};
    			break;
    	}

    	levelName = Texts.instance.getText("levelName" + levelVariant);
    	
    	// Wrapped to 172 pixels, the view width less 4.
    	infoLines = GameUtil.wrapText(levelName, (176 - 4), Config.defaultFont, true);
    	
    	infoLines[0] = Texts.instance.getText("mgLevel") + " " + (LevelSelectScreen.currentLevel + 1);
    	
    	fpsWindowStart = System.currentTimeMillis();
		blinkTime = System.currentTimeMillis();

		frameCount = 0;


		// The first two terrain images carry the variant suffix, the others are shared.
		for (i = 0; i < tileFileNames.length; i++) {
			if (i < 2) {
		        tileImages[i] = ImageLoader.loadImage("/Image/16_16/" + tileFileNames[i] + "_" + levelVariant + ".png");
			} else {
		        tileImages[i] = ImageLoader.loadImage("/Image/16_16/" + tileFileNames[i] + ".png");
			}

		}

		for (i = 0; i < pipeFileNames.length; i++) {
			pipeImages[i] = ImageLoader.loadImage("/Image/16_16/" + pipeFileNames[i] + ".png");
		}
		
		for (i = 0; i < itemFileNames.length; i++) {
			itemImages[i] = ImageLoader.loadImage("/Image/16_16/" + itemFileNames[i] + "_" + itemSet + ".png");
		}
		
		for (i = 0; i < playerFileNames.length; i++) {
			playerImages[i] = ImageLoader.loadImage("/Image/16_16/" + playerFileNames[i] + ".png");
		}

		for (i = 0; i < markerFileNames.length; i++) {
			markerImages[i] = ImageLoader.loadImage("/Image/16_16/" + markerFileNames[i] + "_" + itemSet + ".png");
		}
	
		for (i = 0; i < targetFileNames.length; i++) {
			targetImages[i] = ImageLoader.loadImage("/Image/16_16/" + targetFileNames[i] + ".png");
		}
	
	    blockedMark = ImageLoader.loadImage("/Image/16_16/h99.png");
	
		for (i = 0; i < effectFileNames.length; i++) {
			effectImages[i] = ImageLoader.loadImage("/Image/16_16/" + effectFileNames[i] + ".png");
		}

	    statusIcon = ImageLoader.loadImage("/Image/16_16/s01.png");

	    // If the start background fails to load it stays null and the error is only printed.
	    try {
			startBackground = Image.createImage("/Image/176_220/" + backgroundFileNames[levelVariant - 1] + ".png");
		} catch (IOException exc) {
			exc.printStackTrace();
		}
		
	    elapsedTime = 0;
		levelDone = false;
		cameraFollows = true;

	    // Started last, so the first tick sees fully built state.
	    startLoop();
    }
    
    /**
     * Game loop run on loopThread; state 6 skips all updates and repaints and only keeps the frame
     * timing.
     */
    public final void run() {
    	
    	Thread thread;
    	long frameStart, sleepDiff;
    	
    	thread = Thread.currentThread();
		while (thread == loopThread) {
			
			frameStart = System.currentTimeMillis();
			
			frameCount++;
			if (System.currentTimeMillis() - fpsWindowStart >= 1000) {
				fpsWindowStart = System.currentTimeMillis();
				frameCount = 0;
			} 
			
			if (gameState != 6) {
				// Input and animation come first; wires are rebuilt before fuses run so a bomb lit
				// by a new line is seen in the same tick.
				processInput();
				advanceFrame();
				if (mapDirty) {
					mapDirty = false;
					updateWires();
				} 
				// Fuses keep ticking every frame while any timer runs; fusesDirty forces at
				// least one pass after a change.
				if (fusesDirty || fuseRunning) {
					fusesDirty = false;
					updateFuses();
				}
				
				// The colour toggles after 1000 ms shown and 500 ms hidden.
				if ((blinkOn && (System.currentTimeMillis() - blinkTime >= 1000)) 
						|| (!blinkOn && (System.currentTimeMillis() - blinkTime >= 500))) {
					blinkTime = System.currentTimeMillis();
					blinkOn = !blinkOn;
				} 
				if (gameState == 1 || gameState == 7) {
					// Shown time is wall time since start less the paused time held in
					// elapsedTime.
					timeText = formatTime(System.currentTimeMillis() - startTime - elapsedTime);
				}
				repaint();
			} 
			
			// Pads each frame to 150 ms: work taking 40 ms sleeps 110 ms; a frame already over 150
			// ms only yields.
			sleepDiff = System.currentTimeMillis() - frameStart;
        	if (sleepDiff < 150) {
        		try {Thread.sleep(150 - sleepDiff);} catch (InterruptedException ie) {}
        	} else Thread.yield();
		}    	
    }
	
    /**
     * Calls stopLoop first so any earlier thread sees it is no longer loopThread and quits.
     */
    private void startLoop() {
    	
    	// uruchom kolejny wątek
    	stopLoop();
    	loopThread = new Thread(this);
    	loopThread.start();
    }
    
	private static void stopLoop() {
		
		loopThread = null;
	}
    
	/**
	 * Called once per tick. In phase 0 the index runs 0..3 and wraps; in phase 3 it stops at 6,
	 * the last of seven frames, and sets the lost state on every tick from then on.
	 */
	private static void advanceFrame() {
		
		// przesuwa indeks klatki animacji
    	int[] indexes;
    	indexes = animFrames[phase];
	    if (++frameIndex > (indexes.length - 1)) {
	      if (phase != 3) {
	        frameIndex = 0;
	      } else {
	        frameIndex = indexes.length - 1;
	        gameState = 3;  // przegrana
	      }
	    }	
	}
	
	/**
	 * Ta metoda zawiera cała obsługe sterowania rozgrywki. Aktualizuje korektę kamery, ruch gracza i kursora.
	 * Kody w kolejce: 1 góra, 2 dół, 3 prawo, 4 lewo, 5-8 przesuwanie mapy.
	 */
	private static void processInput() {
		
		int key;

		// Only play (1) and resume delay (7) take input; queued keys wait otherwise.
		if (gameState != 1 && gameState != 7) return;
		
		// pobierz pierwszą wartość naciśnięć
		if (keyQueue.size() == 0) key = lastKey;
		else {
			key = ((Integer) keyQueue.elementAt(0)).intValue();
			keyQueue.removeElementAt(0);
		}
		
		// załatw notyfikacje z klawiatury
		if (controlMode == 0 || controlMode == 2) {
			// czy poruszył się?
			if (gameState != 7) {
				// A code outside this switch, or any code in state 7, leaves moveDx and moveDy at
				// their last values.
				switch (key) {
					case 1: moveDx = 0; moveDy = -1; 
					cameraFollows = true;
					break;
					case 2: moveDx = 0; moveDy = 1; 
					cameraFollows = true;
					break;
					case 3: moveDx = 1; moveDy = 0;
					// wymuś przesunięcie mapy
					cameraFollows = true; 
					break;
					case 4: moveDx = -1; moveDy = 0; 
					cameraFollows = true;
					break;
					case 0: moveDx = 0; moveDy = 0; 
					break;					
					case 5: 
					case 6: 
					case 7: 
					case 8: 
						scrollCamera(key);
						// Manual map scrolling clears cameraFollows so the following move does not
						// snap the camera back to the player.
						cameraFollows = false;
						break;
					default: 
						break;
				}
			}
			// jak zaczął się poruszać lub nie, ruszy się
			if (controlMode == 0) movePlayer();
			else moveCursor(); 
		} else if (controlMode == 1) {
			
			// poruszaj się po ekwipunku
			if (key == 3) {
				// The inventory cursor wraps across the eleven slots, 0 to 10.
				if (++inventoryCursor > 10) inventoryCursor = 0;
			} else if (key == 4) {
				if (--inventoryCursor < 0) inventoryCursor = 10;
			}
		}
	}
	
	/**
	 * Runs every play tick even with no direction, so the tile under the player is re-checked each
	 * tick; a shielded player standing on a wire therefore explodes once cooldown, 10 ticks or
	 * about 1.5 s, runs out.
	 */
	private static void movePlayer() {
		
		byte tile;
		
		// Post-decrement: with resumeDelay 2 the player stays held two ticks and is released on
		// the third, which makes no move.
		if (gameState == 7 && resumeDelay-- == 0) {
			gameState = 1;
			return;
		}
		if (gameState != 1 && gameState != 7 ) return;
		
		// czy trwają animacje i nie można ruszyc się
		if (phase == 2) return;
		// Danger and explosion phases freeze the player.
		if (phase == 3) return;
		
		// jak zaczął się poruszać to skasuj blokadę pola zagrożenia
		if (moveDx != 0 || moveDy != 0) {
			dangerImmune = false;
			// natychmiast wyłącz przerwę między ruchami
			cooldown = 0;
		}
		
		if (cooldown > 0) cooldown--;
		
		// With no direction the target is the current tile, so the checks below repeat in place.
		int nx, ny;
		nx = playerX + moveDx;
		ny = playerY + moveDy;
		// wejdź na pole, jeśli nie jest ścianą ani elementem rury
		if (terrain[ny][nx] != 2 && (pieces[ny][nx] < 1 || pieces[ny][nx] > 7)) {
			
			playerX = nx;
			playerY = ny;

			updateCamera(playerX, playerY);
			
			// jak wszedł w wejście do następnego etapu
			if (terrain[playerY][playerX] == 5) {
				// Turns the stored pause total into net play time: now − start − paused.
				elapsedTime = System.currentTimeMillis() - startTime - elapsedTime;
				newRecord = GameUtil.saveTimeRecord(LevelSelectScreen.currentLevel + 1, elapsedTime);
				GameUtil.savePassedLevel((byte) (LevelSelectScreen.currentLevel + 1));
				
				// The last level leads to the ending; any other shows the level-won screen, whose
				// key press starts the next level.
				if (LevelSelectScreen.currentLevel == LevelSelectScreen.levelCount - 1) {
					/**
					 *
					 * Obsługa końca gry
					 * 
					 */
					stopLoop();

					gameState = 5;
					levelDone = true;
					
					// koniec gry 
					midlet.showEnding();
				} else {
					/**
					 *
					 * Obsługa przejścia do następnego etapu
					 * 
					 */
					try {
						winBackground = Image.createImage("/Image/176_220/" + backgroundFileNames[3] + ".png");
					} catch (IOException exc) {
						exc.printStackTrace();
					}
					gameState = 2;
					levelDone = true;
				}
			}
			
			// jak stanął na linii rażenia
			if (wireState[playerY][playerX] > 0) {
				if (phase == 0) {
					// bez osłony - zaczyna się animacja przegranej
					if (cooldown == 0) setPhaseExploding();
				} else if (phase == 1) {
					// osłona zużyta
					setPhaseIdle();
					// chwilowa odporność na kolejne ruchy
					cooldown = 10;
				}
				return;
			} else if (terrain[playerY][playerX] >= 3 && terrain[playerY][playerX] <= 4) {
				// pole zagrożenia
				if (!dangerImmune) enterDangerPhase();
				// Terrain 3 and 4 are danger tiles.
				return;
			} else if ((tile = pieces[playerY][playerX]) > 20) {
				// jak trafił na przedmiot to uzbieraj go
				pieces[playerY][playerX] = 0;
				// Map value 21 becomes inventory item 0, matching itemImages.
				addItem(tile);
			}
		}
	}
	
	/**
	 * Moves the cursor within the board and works out targetValid for selectedItem; run every
	 * tick, so targetValid is refreshed even with no move.
	 */
	private static void moveCursor() {
		
		int nx, ny;
		
		nx = cursorX + moveDx;
		ny = cursorY + moveDy;
		if (!(nx < 0 || nx > (cols - 1) || ny < 0 || ny > (rows - 1))) {
			cursorX = nx;
			cursorY = ny;
			
			updateCamera(cursorX, cursorY);
			
			// sprawdz czy mogles umiescic
			if (selectedItem >= 0 && selectedItem <= 6) {
				// umiesc rure
				if (pieces[cursorY][cursorX] == 0 && terrain[cursorY][cursorX] == 1) {
					if (cursorY == playerY && cursorX == playerX) targetValid = false;
					else targetValid = true;
				} else targetValid = false;
			} else if (selectedItem == 7 || selectedItem == 8) {
				// obróć rure
				if (pieces[cursorY][cursorX] >= 1 && pieces[cursorY][cursorX] <= 6) targetValid = true;
				else targetValid = false;
			} else if (selectedItem == 9 || selectedItem == 10) {
				// bomba lub pole gracza
				if (pieces[cursorY][cursorX] == 7 || (cursorY == playerY && cursorX == playerX)) targetValid = true;
				else targetValid = false;
			}
		}
	}
	
	/**
	 * Centres the tile on the scrolling axes and clamps to the board. With 20 columns, tile 10
	 * gives 160 − 96 = 64; tile 19 gives 208, which shows only 112 pixels, so it is clamped to 320
	 * − 176 = 144. Vertically tile 10 gives 160 − 118 = 42.
	 */
	private static void updateCamera(int tileX, int tileY) {
		
		int offsetx, offsety;
		
		// The camera follows only while cameraFollows is set, so a manual scroll is kept until
		// the next real move or key press.
		if (cameraFollows) {
			// wyznacz aktualne położenie kamery w zależności od rozdzielczosci
			if (mapScrollsX) {
				offsetx = -8;
				cameraX = tileX * 16 - (176 / 2 - offsetx);
				if (cameraX < 0) cameraX = 0;
				if (cols * 16 - cameraX < 176) cameraX = cols * 16 - 176;
			}
			if (mapScrollsY) {
				offsety = 0;
				cameraY = tileY * 16 - (204 / 2 + 16 - offsety);
				if (cameraY < 0) cameraY = 0;
				if (rows * 16 - cameraY < 204) cameraY = rows * 16 - 204;
			}
		}
	}
	
	/**
	 * Codes 5 and 6 move the view one tile left or right, 7 and 8 one tile up or down.
	 */
	private static void scrollCamera(int dir) {
		
		if (dir == 5) cameraX = cameraX - 16;
		else if (dir == 6) cameraX = cameraX + 16;
		else if (dir == 7) cameraY = cameraY - 16;
		else if (dir == 8) cameraY = cameraY + 16;

	     // Clamping runs after the step so a scroll never shows beyond the map edge; an axis
	     // shorter than the play area stays at 0.
	     if (cols * 16 - cameraX < 176) cameraX = cols * 16 - 176;
	     if (cameraX < 0) cameraX = 0;
	     if (rows * 16 - cameraY < 204) cameraY = rows * 16 - 204;	
	     if (cameraY < 0) cameraY = 0;
	}
	
	/**
	 *
	 * Konstruuje instrukcje co do zasięgu działania wybuchu
	 * 
	 */
	private static synchronized void updateWires() {
		
		int[] source;
		int row, col, i, drow, dcol;
		int startRow, startCol, startDrow, startDcol;
		Vector wires;
		byte sq;
		boolean leavingSource = true;
		
		// A fresh array, so lines from moved or removed sources vanish.
		wireState = new byte[rows][cols];
		
		// znajdź wszystkie źródła linii
		wires = new Vector();
		for (row = 0; row < rows; row++) {
			for (col = 0; col < cols; col++) {
				if ((sq = pieces[row][col]) < 1 || sq > 4) continue;
				switch (sq) {
					case 1: wires.addElement(new int[] {row,col,0,1}); break;
					case 2: wires.addElement(new int[] {row,col,-1,0}); break;
					case 3: wires.addElement(new int[] {row,col,0,-1}); break;
					case 4: wires.addElement(new int[] {row,col,1,0}); break;
				}
			}
		}
		
		// testuj kazde zrodlo osobno
		for (i = 0; i < wires.size(); i++) {
			
			source = (int[]) wires.elementAt(i);
			// The trace starts on its own source tile, which already matches the stop test;
			// leavingSource lets that first match pass so the trace stops only on a full return in
			// the same direction.
			leavingSource = true;
			// poczatkowe zmienne dla danej linii
			dcol = source[3];
			drow = source[2];
			col = source[1];
			row = source[0];
			startDcol = dcol;
			startDrow = drow;
			startCol = col;
			startRow = row;
			
			// generuj zasieg linii
	loop:	while (true) {
				// zakończ po powrocie do źródła w tym samym kierunku
				if ((sq = pieces[row][col]) >= 1 && sq <= 4
					&& (row == startRow) && (col == startCol) && (dcol == startDcol) && (drow == startDrow)
					&& (sq == pieces[startRow][startCol])) {
						if (leavingSource) leavingSource = false;
						else break loop;
				}
				// The wall tile itself has already been marked; paint never draws lines on walls.
				if (terrain[row][col] == 2) break loop;
				// przesuń dcol, drow
				if ((sq = pieces[row][col]) == 5) {
					if (dcol == 1 && drow == 0) {dcol = 0; drow = -1;}
					else if (dcol == 0 && drow == -1) {dcol = 1; drow = 0;}
					else if (dcol == -1 && drow == 0) {dcol = 0; drow = 1;}
					else if (dcol == 0 && drow == 1) {dcol = -1; drow = 0;}
					col += dcol;
					row += drow; 
					markWire(row, col, drow);
					continue;
				} else if (sq == 6) {
					// Corner 6 turns right to down, up to left, left to up and down to right.
					if (dcol == 1 && drow == 0) {dcol = 0; drow = 1;}
					else if (dcol == 0 && drow == -1) {dcol = -1; drow = 0;}
					else if (dcol == -1 && drow == 0) {dcol = 0; drow = -1;}
					else if (dcol == 0 && drow == 1) {dcol = 1; drow = 0;}
					col += dcol;
					row += drow; 
					markWire(row, col, drow);
					continue;
				}
				// bez zakrętu - prosto
				col += dcol;
				row += drow; 
				markWire(row, col, drow);
			}
			
		}
	}
	
	/**
	 * Merges one step into the tile's line state: no vertical motion means a horizontal line. A
	 * tile marked 1 and then crossed vertically becomes 3; repeats change nothing.
	 */
	private static void markWire(int row, int col, int drow) {
		
		// pole ma już linie w obu kierunkach
		if (wireState[row][col] == 3) return;
		
		if (drow == 0) {
			// linia pozioma
			if (wireState[row][col] == 0) wireState[row][col] = 1;
			// pozioma i pionowa naraz
			else if (wireState[row][col] == 2) wireState[row][col] = 3;
		} else {
			// linia pionowa
			if (wireState[row][col] == 0) wireState[row][col] = 2;
			// pozioma i pionowa naraz
			else if (wireState[row][col] == 1) wireState[row][col] = 3;
		}
	}
	
	private static void setPhaseIdle() {
	      phase = 0;
	      frameIndex = 0;	
	}

	private static void setPhaseShielded() {
	      phase = 1;
	      frameIndex = 0;
	}
	
	private static void enterDangerPhase() {
	      phase = 2;
	      frameIndex = 0;
	      
  			// Without item 9 in the inventory the player cannot be freed and the game goes to lost
  			// state 4; with it, the player waits frozen until item 9 is used on them.
  			if (indexOfItem(9) == -1) gameState = 4;		      
	}
	
	private static void setPhaseExploding() {
	      phase = 3;
	      frameIndex = 0;	
	}
	
	/**
	 * Returns the first inventory position holding the item, or -1.
	 */
	private static int indexOfItem(int item) {
		
		int i, res = -1;
		
		if (inventory.size() == 0) return -1;
		
		for (i = 0; i < inventory.size(); i++) {
			if (item == ((Integer) inventory.elementAt(i)).intValue()) {
				res = i;
				break;
			}
		}
		return res;
	}
	
	private static void addItem(int item) {
		// konwersja indeksu z mapy do ekwipunku
		inventory.addElement(new Integer(item - 20 - 1));
	}
	
	/**
	 * Mode 0 walks, 1 browses the inventory, 2 moves the placement cursor; modes 0 and 2 recentre
	 * the camera on their tile.
	 */
	private static void setControlMode(int mode) {
		
		if (mode < 0 || mode > 2) throw new IllegalArgumentException("Incorrect game state!");
		
		controlMode = mode;
		switch (controlMode) {
			case 0: updateCamera(playerX, playerY); break;
			case 1: inventoryCursor = 0; break;
			case 2: updateCamera(cursorX, cursorY); break;
		}
	}
	
	/**
	 *
	 * Umieszczenie przedmiotu na polu - uruchamia również update mechanizmu wybuchu
	 * 
	 */
	private static synchronized void applyAction(int code) {
		
		byte sq;
		
		sq = pieces[cursorY][cursorX];
		switch (code) {
			case 0:
				pieces[cursorY][cursorX] = 1;
				break;
			case 1:
				pieces[cursorY][cursorX] = 2;
				break;
			case 2:
				pieces[cursorY][cursorX] = 3;
				break;
			case 3:
				pieces[cursorY][cursorX] = 4;
				break;
			case 4:
				pieces[cursorY][cursorX] = 5;
				break;
			case 5:
				pieces[cursorY][cursorX] = 6;
				break;
			case 6:
				pieces[cursorY][cursorX] = 7;
				break;
			// Sources rotate 4→3→2→1→4 and corners swap; 8 goes the other way round the sources.
			case 7:
				// obróć w jedną stronę
				if (sq >= 1 && sq <= 4) {
					sq--;
					if (sq < 1) sq = 4;
				} else if (sq == 5) sq = 6;
				else if (sq == 6) sq = 5;
				pieces[cursorY][cursorX] = sq;
				break;
			case 8:
				// obróć w drugą stronę
				if (sq >= 1 && sq <= 4) {
					sq++;
					if (sq > 4) sq = 1;
				} else if (sq == 5) sq = 6;
				else if (sq == 6) sq = 5;
				pieces[cursorY][cursorX] = sq;
				break;
			case 9:
				// Item 9 on the player blows up an idle player, frees one caught in danger with a
				// shield and immunity, or removes a shield; on a bomb it lights its fuse.
				if (cursorX == playerX && cursorY == playerY) {
					if (phase == 0) setPhaseExploding();
					else if (phase == 2) {setPhaseShielded(); dangerImmune = true;}
					else if (phase == 1) setPhaseIdle();
				} else {
					if (sq == 7) 
						fuseTimers[cursorY][cursorX] = 1;
				}
				break;
			case 10:
				if (cursorX == playerX && cursorY == playerY) {
					if (phase == 0) setPhaseShielded();
				}
				break;
		}
		// Every code except 10 marks the map and fuses dirty.
		if (code != 10 || (code == 9 && sq == 7)) {
			mapDirty = true;
			fusesDirty = true;
		}
	}
	
	/**
	 * One fuse step per tick. A lit timer rises by one each pass; a bomb whose timer is 3 at the
	 * start of a pass lights its eight neighbours still at 0, and a timer that passes 5 is
	 * cleared, removing any piece below 20. So a bomb lit at 1 reads 2, then 3, spreads with 3,
	 * then reads 4, 5, and is gone on the next pass; neighbours later in the scan are raised in
	 * that same pass.
	 */
	private static synchronized void updateFuses() {
		
		byte row, col, drow, dcol;
		
		fuseRunning = false;
		// postęp wybuchów; zakończone usuwają element z planszy
 		for (row = 0; row < rows; row++) {
			for (col = 0; col < cols; col++) {
				// Any lit tile under the player starts the explosion.
				if (fuseTimers[row][col] > 0 && row == playerY && col == playerX && phase != 3) {setPhaseExploding();}
				if (pieces[row][col] == 7 && fuseTimers[row][col] == explosionFrames.length - 2) {
					for (drow = -1; drow <= 1; drow++) {
						for (dcol = -1; dcol <= 1; dcol++) {
							if (fuseTimers[row + drow][col + dcol] == 0) 
								fuseTimers[row + drow][col + dcol] = 1;
						}
					}
				}
				// jeśli zaczal tykac to tyka 
				if (fuseTimers[row][col] > 0) fuseTimers[row][col]++;
				// jeśli zakończył animacje to go wymaż (przedmioty do zebrania zostają)
				if (fuseTimers[row][col] > explosionFrames.length) {
					fuseTimers[row][col] = 0;
					if (pieces[row][col] < 20) {
						pieces[row][col] = 0;
						mapDirty = true;
		    			fusesDirty = true;
					}
				// jeśli coś tyka to uruchom animacje
				} else if (fuseTimers[row][col] > 0) fuseRunning = true;
				// bomba na linii rażenia zaczyna wybuchać
				if (wireState[row][col] > 0 && pieces[row][col] == 7 && fuseTimers[row][col] == 0) {
					fuseRunning = true;
					fuseTimers[row][col] = 1;
				}
				// źródło linii na linii rażenia również wybucha
				if (wireState[row][col] > 0 && fuseTimers[row][col] == 0 && pieces[row][col] >= 1 && pieces[row][col] <= 4) {
					fuseRunning = true;
					fuseTimers[row][col] = 1;
				}
			}
			
		}
	}

	/**
	 * Draws to the offscreen buffer unless the base screen is double-buffered, and blits it at the
	 * end. The board, inventory and cursor are drawn in every state except 0, 2 and 5, then the
	 * state's text screen and the timer.
	 */
	public final void paint(Graphics g1) {

		Graphics g;
		int row, col, rowY, slot; 
		byte sq;
		int tileX, invX;
		int kind;
		Image img;

		if (!doubleBuffered) g = offscreenBuffer.getGraphics();
		else g = g1;

		// This colour is used for all wire lines below.
		if (blinkOn) g.setColor(colorPairs[0]);
		else g.setColor(colorPairs[1]);
		
    	if (gameState != 0 && gameState != 2 && gameState != 5) {
    		
        	img = null;

			kind = 0;
			tileX = 0;
			rowY = 0; 
			// Tiles use BOTTOM anchors, so rowY is the bottom edge of the row: 16 less the camera
			// offset.
			rowY = rowY + 16 - cameraY;
        	// plansza gry
	        for (row = 0; row < rows; row++) {
	        	tileX = -cameraX;
	        	for (col = 0; col < cols; col++) {
	        		
	        		// nie rysuj co nie ekran
    				if (!(tileX + 16 - 1 < 0 || rowY + 16 - 1 < 0 || tileX > 175 || rowY > 219)) {
				        sq = terrain[row][col];
		    			kind = sq;	    			
	    				// Collectibles, above 20, are drawn without the terrain image under them;
	    				// the exit tile (5) gets terrain 1 painted beneath it.
	    				if ((sq = pieces[row][col]) <= 20) {
	    					// to co pod przedmiotem
		    				img = tileImages[kind - 1];
		    				if (kind == 5) g.drawImage(tileImages[0], tileX, rowY, Graphics.BOTTOM | Graphics.LEFT);
		    				g.drawImage(img, tileX, rowY, Graphics.BOTTOM | Graphics.LEFT);
	    				}
	    				// elementy na planszy
	    				if (sq > 0) {
	    					if (sq <= 20) img = pipeImages[sq - 1];
	    					else img = itemImages[sq - 1 - 20];
				    		// element 3 jest szerszy, przesuń go w lewo
							if (sq == 3) 
					    		g.drawImage(img, tileX - (img.getWidth() - 16), rowY, Graphics.BOTTOM | Graphics.LEFT);
				    		else
					    		g.drawImage(img, tileX, rowY, Graphics.BOTTOM | Graphics.LEFT);
					    	
					    	// linie rażenia przez zakręty
					    	if (sq == 5) {
								// A corner draws half segments from its centre toward neighbours
								// carrying a matching line, since corners are skipped by the
								// straight-line drawing below: corner 5 toward right and down,
								// corner 6 toward left and down.
								if ((wireState[row][col+1] == 1 || wireState[row][col+1] == 3) && terrain[row][col+1] != 2)
	    		            		g.drawLine(tileX + 16 - 8, rowY - (13), tileX + 16, rowY - (13));
	    		            
								if ((wireState[row+1][col] == 2 || wireState[row+1][col] == 3) && terrain[row+1][col] != 2)
	    		            		g.drawLine(tileX + 16 - 8, rowY - (16) + 16 - 12, tileX + 16 - 8, rowY);
								
							} else if (sq == 6) {
								if ((wireState[row][col-1] == 1 || wireState[row][col-1] == 3) && terrain[row][col-1] != 2)
	    		            		g.drawLine(tileX, rowY - (13), tileX + 16 - 8, rowY - (13));
	    		            	
								if ((wireState[row+1][col] == 2 || wireState[row+1][col] == 3) && terrain[row+1][col] != 2)
	    		            		g.drawLine(tileX + 16 - 8, rowY - (16) + 16 - 12, tileX + 16 - 8, rowY);
							}
						}
		    			// odpowiednia pozycja i klatka animacji
		    			if (col == playerX && row == playerY)
		    				g.drawImage(playerImages[animFrames[phase][frameIndex]], tileX, rowY - (12 / 3), Graphics.BOTTOM | Graphics.LEFT);
		    			// linie rażenia
	    		        if (wireState[row][col] > 0 && terrain[row][col] != 2 && pieces[row][col] != 5 && pieces[row][col] != 6) {
	    		            if (wireState[row][col] == 1) {
	    		            	g.drawLine(tileX, rowY - (13), tileX + 16, rowY - (13));
	    		            } else if (wireState[row][col] == 2) {
	    		            	g.drawLine(tileX + 16 - 8, rowY - (16), tileX + 16 - 8, rowY);
	    		            } else {
	    		            	g.drawLine(tileX, rowY - (13), tileX + 16, rowY - (13));
	    		            	g.drawLine(tileX + 16 - 8, rowY - (16), tileX + 16 - 8, rowY);
	    		            }
	    		        }
	    		        // element 1 z lewej rysowany ponownie, by przykrył bieżące pole
	    		        if (col > 0  && (sq = pieces[row][col - 1]) == 1 && fuseTimers[row][col - 1] == 0) 
		    				g.drawImage(pipeImages[sq - 1], tileX - 16, rowY, Graphics.BOTTOM | Graphics.LEFT);
		        		// animacja wybuchu
		        		if (fuseTimers[row][col] > 0)
		        			g.drawImage(effectImages[explosionFrames[fuseTimers[row][col] - 1] - 1], tileX, rowY, Graphics.BOTTOM | Graphics.LEFT);	    				
    				}
			        	tileX += 16;
	        	}
				rowY += 16;
	        }
	        // ekwipunek
	        invX = 0;
	        // Eleven 16-pixel slots along the bottom row; slots beyond the inventory size show the
	        // empty marker.
	        for (slot = 0; slot < 11; slot++) {
		        if (slot > inventory.size() - 1) g.drawImage(markerImages[0], invX, 220, Graphics.BOTTOM | Graphics.LEFT);
		        else {
		        	kind = ((Integer) inventory.elementAt(slot)).intValue();
		        	g.drawImage(itemImages[kind], invX, 220, Graphics.BOTTOM | Graphics.LEFT);
		        }
		        invX += 16;
	        }
	        
	        // kursor ekwipunku
	   		if (controlMode == 1) {
	   	        g.setColor(0xff7800);
	   	        g.drawRect(inventoryCursor * 16, 204, 16, 15);
	   	        g.drawRect(inventoryCursor * 16 + 2, 206, 12, 11);
	   	        g.setColor(0xff0000);
	   	        g.drawRect(inventoryCursor * 16 + 1, 205, 14, 13);
	   		// kursor poziomu
	   		} else if (controlMode == 2) {
	   	        // Cursor drawn with a TOP anchor at its tile's top-left corner; blockedMark covers
	   	        // it when the target is invalid.
	   	        g.drawImage(targetImages[selectedItem], cursorX * 16 - cameraX, cursorY * 16 - cameraY, Graphics.TOP | Graphics.LEFT);
	   	        if (!targetValid) g.drawImage(blockedMark, cursorX * 16 - cameraX, cursorY * 16 - cameraY, Graphics.TOP | Graphics.LEFT);
	   		}
	}

	g.setColor(0xff);
	
	if (gameState == 0) {
	      /**
	       *
	       * Informacje ogólne
	       * 
	       */
		  	g.setFont(Config.defaultFont);
		  	GameUtil.drawCenteredText(g, infoLines, 0xffffff, 0xff, true, startBackground);
	  	}
  	else if (gameState == 2) {
	      g.setFont(Config.defaultFont);

		  // Minutes and seconds of the net play time, each padded to two digits.
		  String[] winLines = new String[]{Texts.instance.getText("mgWin1"), 
		  		(new StringBuffer().append(elapsedTime / 60000 < 10 ? "0": "")
				.append(elapsedTime / 60000).append(" ")
				.append(Texts.instance.getText("mgWin2"))).toString(),
				(new StringBuffer().append(elapsedTime / 1000 % 60 < 10 ? "0": "")
				.append(elapsedTime / 1000 % 60).append(" ")
				.append(Texts.instance.getText("mgWin3"))).toString(),				
				newRecord ? Texts.instance.getText("mgWin4") : Texts.instance.getText("mgWin5")};
				  		    	
		  	GameUtil.drawCenteredText(g, winLines, 0xff, 0xffffffff, true, winBackground);
  	}
  	else if (gameState == 8) {
	      g.setFont(Config.defaultFont);
		  	GameUtil.drawCenteredText(g, GameUtil.wrapText(Texts.instance.getText("demoText"), 176,
		  			Config.defaultFont, false), 0xff, 0xffffff, true, winBackground);		
  	}
      else if (gameState == 3) {
	      g.setFont(Config.smallFont);
		  	GameUtil.drawCenteredText(g, new String[]{Texts.instance.getText("mgLose1"), 
		  		Texts.instance.getText("mgLose2")}, 0xff0000, 0xffffffff, false, null);
      } else if (gameState == 4) {
	      g.setFont(Config.smallFont);
		  	GameUtil.drawCenteredText(g, new String[]{Texts.instance.getText("mgLoseF1"), 
		  		Texts.instance.getText("mgLoseF2"),
		  		Texts.instance.getText("mgLoseF3")}, 0xff0000, 0xffffffff, false, null);        	
        	
      } else if (gameState == 5) {
	      g.setFont(Config.defaultFont);
	      // tło
	      if (clearBackground != null)
	    	  g.drawImage(clearBackground, 0, 0,
	    			  Graphics.TOP | Graphics.LEFT);
	      
          g.setFont(Config.titleFont);
          g.setColor(0xff);
          String text = Texts.instance.getText("mgGameWin");
          int x = (176 - g.getFont().stringWidth(text)) / 2;
          g.drawString(text, x, 16, Graphics.TOP | Graphics.LEFT);
      } else if (gameState == 6) {
	      // pausa
	      g.setFont(Config.menuFont);
	      // Each pause text is drawn in black one pixel down and right, then in orange on top, for
	      // a shadow.
	      String text = Texts.instance.getText("mgPause1");
	      g.setColor(0x00);
	      g.drawString(text,
	    			  (176 - Config.menuFont.stringWidth(text)) / 2 + 1,
	    			  (220 - Config.menuFont.getHeight()) / 2 + 1,
	    			  Graphics.LEFT | Graphics.TOP);
	      
	      g.drawString(Texts.instance.getText("mgPause3"),
					  3, 205,
	    			  Graphics.LEFT | Graphics.BOTTOM);
	      
	      g.drawString(Texts.instance.getText("mgPause4"),
					  175, 205,
	    			  Graphics.RIGHT | Graphics.BOTTOM);	      
	      
	      g.setColor(0xff7800);
	      g.drawString(text,
	    			  (176 - Config.menuFont.stringWidth(text)) / 2,
	    			  (220 - Config.menuFont.getHeight()) / 2,
	    			  Graphics.LEFT | Graphics.TOP);
	      
	      g.drawString(Texts.instance.getText("mgPause3"),
					  2, 204,
	    			  Graphics.LEFT | Graphics.BOTTOM);
	      
	      g.drawString(Texts.instance.getText("mgPause4"),
					  174, 204,
	    			  Graphics.RIGHT | Graphics.BOTTOM);	      	      	      
      } 

		if (gameState == 1
				|| gameState == 3
				|| gameState == 4)
			g.drawImage(statusIcon, 176, 204, Graphics.RIGHT | Graphics.BOTTOM);

		if (gameState == 1 || gameState == 7) {

			g.setFont(Config.menuFont);
			g.setColor(0);
			// Same shadow: black one pixel down, orange at the right edge.
			g.drawString(timeText, 176,
					1,
					Graphics.RIGHT | Graphics.TOP);
			g.setColor(0xff7800);
			g.drawString(timeText, 176 - 1,
					0,
					Graphics.RIGHT | Graphics.TOP);
		}

	g.setColor(0xff0000);

	if (!doubleBuffered) g1.drawImage(offscreenBuffer, 0, 0,
			Graphics.TOP | Graphics.LEFT);	        
  }
    
    /**
     * Runs on the event thread. Text screens take any key; during play the soft keys pause, resume
     * or quit, direction and number keys go to the queue, and FIRE picks or uses inventory items.
     */
    public final void keyPressed(int keyCode) {

  		if (gameState == 7) return;

    	// The clock starts on the first key after the start screen.
    	if (gameState == 0) {
    			startBackground = null;
		      gameState = 1;
		      startTime = System.currentTimeMillis(); 
		      elapsedTime = 0;
		      timeText = formatTime(0);
    	} else if (gameState == 3 || gameState == 4) {
    		/**
    		 *
    		 * Powtórz etap
    		 * 
    		 */
    		
    		// zakończ
    		stopLoop();
    		levelDone = true;
    		// uruchom etap ponownie
    		midlet.startGame(LevelSelectScreen.currentLevel);
    	} else if (gameState == 5) {
    		clearBackground = null;
    		// zakończ
    		stopLoop();
    		levelDone = true;
    		// wróć do menu
    		midlet.showMenu();
    	} else if (gameState == 2) {
    		winBackground = null;
    		// zakończ
    		stopLoop();
    		levelDone = true;
    		// następny etap
    		midlet.startGame(LevelSelectScreen.currentLevel + 1);
    	} else if (gameState == 8) {
    			clearBackground = null;
    			startBackground = null;
    			winBackground = null;
        		// zakończ
        		stopLoop();
        		levelDone = true;
        		// wróć do menu
        		midlet.showMenu();    		
    	} else {
	        // obsługa sterowania klawiatury
		   	if ((keyCode == -6 || keyCode == 6 || keyCode == -7 || keyCode == 7) && !(gameState == 0 || gameState == 2)) {
		   		if (gameState != 6) {

		   			/**
		   			 *
		   			 * Wejście do pauzy
		   			 * 
		   			 */

		   			if (keyCode == -7 || keyCode == 7) {
		   				pausedState = gameState;
			   			gameState = 6;
			   			// Keeps the pause time so it is later subtracted from the clock.
			   			pauseGame();
			   			repaint();
		   			}
		   			return;
		   		} else {

		   			if (keyCode == -6 || keyCode == 6) {
		   				// wyjdź do menu głównego
						clearBackground = null;
						startBackground = null;
						winBackground = null;
		    			stopLoop();
						levelDone = true;
		    			midlet.showMenu();
					} else if (keyCode == -7 || keyCode == 7) {
			   			gameState = pausedState;
			   			resumeGame();
					}
		   			return;
		   		}
		   	}
		   	// The pause screen takes only the soft keys above.
		   	if (gameState == 6) return;
		   	switch (keyCode) {
		   		// Star and keys 1, 3 and 7 scroll the map; key 0 toggles between walking and the
		   		// inventory, and leaves cursor mode back to walking.
		   		case Canvas.KEY_STAR: queueKey(8); break;
		   		case Canvas.KEY_NUM1: queueKey(5); break;
		   		case Canvas.KEY_NUM3: queueKey(6); break;
		   		case Canvas.KEY_NUM7: queueKey(7); break;
		   		case Canvas.KEY_NUM0:
		   			if (controlMode == 0) setControlMode(1);
		   			else if (controlMode == 1 || controlMode == 2) setControlMode(0);
		   			break;
		   	}
	    	
	    	switch (getGameAction(keyCode)) {
		    	case Canvas.UP: queueKey(1); break;
		    	case Canvas.DOWN: queueKey(2); break;
		    	case Canvas.LEFT: queueKey(4); break;
		    	case Canvas.RIGHT: queueKey(3); break;
		        case Canvas.FIRE:
					
		        	cameraFollows = true;
					// wybór z ekwipunku
		        	if (controlMode == 1) {
		        		// FIRE on an empty slot just returns to walking.
		        		if (inventoryCursor < inventory.size()) {
				        	selectedItem = ((Integer) inventory.elementAt(inventoryCursor)).intValue();
				        	// na wstepna pozycje kursor
				        	cursorX = playerX; cursorY = playerY;
				        	// worked out again for this item by the next frame
				        	targetValid = false;
				        	// w trybie kursora
				        	setControlMode(2);
		        		} else {
							setControlMode(0);
		        		}
		        	// zatwierdzenie użycia przedmiotu
		        	} else if (controlMode == 2 && targetValid) {
		        		// inventoryCursor still points at the picked slot, because mode 2 does not
		        		// move it. Mode 0 is set before applying the item so the camera returns to
		        		// the player, while cursorX and cursorY still mark the target.
		        		inventory.removeElementAt(inventoryCursor);
		        		setControlMode(0);
		        		applyAction(selectedItem);
		        	}
		        	break;
	    	}
    	}
    }

	public final void keyReleased(int keyCode) {
    	
    	lastKey = 0;

    } 
    
    private void queueKey(int keyCode) {
    	lastKey = keyCode;

    	// At most 10 presses wait; later ones are dropped but still become lastKey.
    	if (keyQueue.size() < 10)
    		keyQueue.addElement(new Integer(keyCode));
    }
    
	/**
	 * Turns milliseconds into minutes:seconds, each padded to two digits; 125000 gives "02:05",
	 * and minutes are not capped, so 100 minutes give three digits.
	 */
	public static final String formatTime(long time) {

		StringBuffer secBuff;
		secBuff = new StringBuffer();

		secBuff.append(time / 60000 < 10 ? "0" : "").append(time / 60000)
				.append(":")
				.append(time / 1000 % 60 < 10 ? "0" : "").append(time / 1000 % 60);

		return new String(secBuff);
	}

	public final void showNotify() {
		
		// On the pause screen the clock stays stopped until the player resumes.
		if (paused) 
			if (gameState != 6) resumeGame();
	}

	public final void hideNotify() {

		// A hidden screen stops the clock unless the level is over or the pause screen already did
		// so.
		if (!levelDone) 
			if (gameState != 6) pauseGame();
	}
	
	private void pauseGame() {
		
		paused = true;
		pauseStart = System.currentTimeMillis();
	}
	
	private void resumeGame() {
		
		paused = false;
		// Adds the pause length to the paused total that the clock subtracts.
		elapsedTime += System.currentTimeMillis() - pauseStart;
	}
	
}
