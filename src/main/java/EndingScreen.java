/*
 * Plays the game-won sequence: a background, a three-frame animation and a text resource split
 * into pages that fit the text box. A worker thread started by the constructor advances the frame
 * every 200 ms; once the last frame is reached it waits 5 s, then shows the next page with the
 * frames restarted, or stops after the last page. The loop runs only while animThread still refers
 * to it, so clearing that field is how both the timeout and the soft key stop it. The state lives
 * in static fields read by both the thread and paint.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EndingScreen extends BaseScreen implements Runnable {
	private MainMidlet midlet;
	private static Image backgroundImage;
	private static Image[] frameImages;
	/**
	 * 0 to 2 select a frame image; 3 is the hold state in which no frame is drawn and the page
	 * waits.
	 */
	private static int frameIndex;
	private static int pageIndex;
	/**
	 * Each element is an int pair giving the first and last index into lines, inclusive, of one
	 * page.
	 */
	private static Vector pageRanges;

	private static final int[][] frameOffsets = Config.spriteOffsets;
	private static final int[] textPositions = Config.textPositions;
	private static Font textFont = Config.scoreFont;
	private static String[] lines;

	private volatile static Thread animThread = null;
	private static long lastTickTime;

	public EndingScreen(MainMidlet midlet) {
		this.midlet = midlet;

		captionColor = 0xff0000;
		caption = Texts.instance.getText("mgGameWin");

		setSoftKey(1, Texts.instance.getText("skMenu"));

		String text = GameUtil.readText("/Text/ru/Final.txt");
		// an empty item is put before the main text; paging skips it
		lines = GameUtil.wrapText(text, textPositions[2], textFont, true);

		// break text by pages
		pageRanges = new Vector();

		int currentHeight = 0;
		int currentLineHeight = textFont.getHeight();

		int pageStart = 1;
		for (int i = 1; i < lines.length; i++) {
			if ((currentHeight + currentLineHeight) >= textPositions[3]) {
				if (pageStart <= (i - 1)) {
					pageRanges.addElement(new int[]{ pageStart, (i - 1) });
				}
				pageStart = i;
				currentHeight = currentLineHeight;
			} else {
				currentHeight += currentLineHeight;
			}
		}
		// Adds the last, possibly partial, page.
		if (pageStart <= (lines.length - 1)) {
			pageRanges.addElement(new int[]{ pageStart, (lines.length - 1) });
		}

		frameIndex = 0;
		pageIndex = 0;

		try {
			backgroundImage = Image.createImage("/Image/176_220/final2/b1.png");

			// Four slots, but only indices 0 to 2 are loaded; paint never reads index 3 because
			// frame 3 draws no image.
			frameImages = new Image[4];
			for (int i = 0; i < (frameImages.length - 1); i++) {
				frameImages[i] = Image.createImage("/Image/176_220/final2/b" + (i + 2) + ".png");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		startAnimation();
	}

	public final void run() {
		final Thread currentThread = Thread.currentThread();

		long execTime;

		lastTickTime = System.currentTimeMillis();

		while (currentThread == animThread) {
			execTime = System.currentTimeMillis();

			// In the hold state, after 5 s it either moves to the next page with the frames
			// restarted at 0 or, on the last page, ends the loop.
			if (frameIndex == 3) {
				if ((System.currentTimeMillis() - lastTickTime) >= 5000) {
					lastTickTime = System.currentTimeMillis();

					if (pageIndex < (pageRanges.size() - 1)) {
						pageIndex++;
						frameIndex = 0;
					} else {
						stopAnimation();
					}
					repaint();
				}
			} else {
				if ((System.currentTimeMillis() - lastTickTime) >= 200) {
					lastTickTime = System.currentTimeMillis();
					frameIndex++;
					repaint();
				}
			}

			// Sleeps out the rest of a 200 ms tick, so the loop polls about five times a second; a
			// pass that took longer only yields.
			execTime = System.currentTimeMillis() - execTime;

			if (execTime < 200) {
				try {
					Thread.sleep(200 - execTime);
				} catch (InterruptedException e) {}
			} else {
				Thread.yield();
			}
		}
	}

	private void startAnimation() {
		// Clearing animThread first makes any running loop exit, because each pass checks that it
		// is still the current thread.
		stopAnimation();

		animThread = new Thread(this);
		animThread.start();
	}

	private void stopAnimation() {
		animThread = null;
	}

	public final void paint(final Graphics g) {
		// Without platform double buffering, everything is drawn into the shared offscreen image
		// and copied to the screen at the end.
		Graphics gfx = (!doubleBuffered) ? BaseScreen.offscreenBuffer.getGraphics() : g;

		gfx.setClip(0, 0, 176, 220);

		// draw background
		gfx.setColor(0x9fcef9);
		gfx.fillRect(0, 0, 176, 220);
		gfx.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);

		int dy, dx;

		// draw text
		gfx.setColor(0x0000ff);
		gfx.setFont(textFont);

		dx = textPositions[0];
		dy = textPositions[1];

		int textStep = textFont.getHeight();
		// Draws only the current page's lines, one font height apart, starting from the text box
		// origin.
		int[] pageRange = (int[]) pageRanges.elementAt(pageIndex);
		for (int i = pageRange[0]; i <= pageRange[1]; i++) {
			gfx.drawString(lines[i], dx, dy, Graphics.TOP | Graphics.LEFT);
			dy += textStep;
		}

		if (frameIndex < 3) {
			gfx.drawImage(frameImages[frameIndex], frameOffsets[frameIndex][0], frameOffsets[frameIndex][1], Graphics.TOP | Graphics.LEFT);
		}

		if (!caption.equals("")) {
			gfx.setFont(Config.titleFont);
			dx = (176 - Config.titleFont.stringWidth(caption)) / 2;
			dy = 2;

			gfx.setColor(0x000000);
			gfx.drawString(caption, dx + 1, dy + 1, Graphics.TOP | Graphics.LEFT);

			gfx.setColor(captionColor);
			gfx.drawString(caption, dx, dy, Graphics.TOP | Graphics.LEFT);
		}   
		gfx.setFont(Config.menuFont);
		if (softKeys[1] != "") {
			gfx.setColor(0xffffff);
			gfx.drawString(softKeys[1], 175, 219 + 1, Graphics.BOTTOM | Graphics.RIGHT);

			gfx.setColor(softKeyColor);
			gfx.drawString(softKeys[1], 174, 219, Graphics.BOTTOM | Graphics.RIGHT);
		}

		if (!doubleBuffered) {
			g.drawImage(BaseScreen.offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void keyPressed(int keyCode) {
		// Only key codes 7 and -7 leave the screen; every other key is ignored.
		if ((keyCode != 7) && (keyCode != -7)) {
			return;
		}

		stopAnimation();
		midlet.showMenu();
	}
}
