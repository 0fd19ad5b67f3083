/*
 * Main menu canvas: it paints the list through ListMenu, onto the shared offscreen image when the
 * platform does not double buffer, and turns up, down and fire game actions into selection moves
 * or MainMidlet navigation. While ImageLoader is loading it draws the progress bar in place of the
 * items and ignores keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends ListMenu {

	private final MainMidlet midlet;

	public MenuScreen(MainMidlet midlet, boolean wrapAround) {
		// Drawn at a fixed 176x220 size, with orange items.
		super(wrapAround, 176, 220, 0, 0xff7800, false);
		this.midlet = midlet;
		// Shows the list without the sound entry.
		items = Config.reducedMenuItems;
		layoutItems();
	}

	public final void paint(Graphics g) {
		Graphics gr = (!doubleBuffered)? BaseScreen.offscreenBuffer.getGraphics() : g;
		gr.setClip(0,0,176,220);
		super.paint(gr);
		if (!ImageLoader.loading) {
			paintItems(gr);
		} else {
			// The progress bar is drawn into the same frame as the rest, so the copy keeps it.
			ProgressBar.getInstance().draw(gr);
		}
		if(!doubleBuffered) {
			g.drawImage(BaseScreen.offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void keyPressed(int keyCode) {
		// while loading images menu doesn't respond
		if (ImageLoader.loading) {
			return;
		}

		int gameAction = getGameAction(keyCode);
		if (gameAction == Canvas.DOWN) {
			if (selectNext()) {
				layoutItems();
				repaint();
			}
		} else if (gameAction == Canvas.UP) {
			if (selectPrevious()) {
				layoutItems();
				repaint();
			}
		} else if (gameAction == Canvas.FIRE) {
			// The action is chosen by comparing the item text with fullMenuItems, so each label
			// keeps its full-menu meaning whatever list is shown.
			if (items[selectedIndex].equals(Config.fullMenuItems[0])) {
				midlet.startGame(0);
			} else if (items[selectedIndex].equals(Config.fullMenuItems[1])) {
				midlet.showContinue();
			} else if (items[selectedIndex].equals(Config.fullMenuItems[2])) {
				// The sound entry only lays the items out again and repaints.
				layoutItems();
				repaint();
			} else if (items[selectedIndex].equals(Config.fullMenuItems[3])) {
				midlet.showScores();
			} else if (items[selectedIndex].equals(Config.fullMenuItems[4])) {
				midlet.showHelp();
			} else if (items[selectedIndex].equals(Config.fullMenuItems[5])) {
				midlet.showAbout();
			} else if (items[selectedIndex].equals(Config.fullMenuItems[6])) {
				midlet.notifyDestroyed();
			}
		}
	}

}
