/*
 * Shows the stored time records as a wrapping, scrollable list under the score caption.
 * rebuildScores must run before painting so that items and positions exist. Up and down move the
 * selection and repaint only when it actually changed.
 */
import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends ListMenu {
	private final MainMidlet midlet;

	public ScoreScreen(MainMidlet midlet) {
		super(true, 176, 220 - Config.titleHeight, Config.menuHeight, 0xFFFF00, true);
		this.midlet = midlet;
		caption = Texts.instance.getText("capScore");
		setSoftKey(1, Texts.instance.getText("skBack"));
	}

	// подготовить таблицу рекордов
	public final void rebuildScores() {
		items = GameUtil.loadTimeRecords();
		selectedIndex = 0;
		layoutItems();
	}

	// отрисовка
	public final void paint(Graphics g) {
		Graphics g2D;
		if (!doubleBuffered)
			g2D = offscreenBuffer.getGraphics();
		else
			g2D = g;

		g2D.setClip(0, 0, 176, 220);
		super.paint(g2D);
		super.paintItems(g2D);
		
		if (!doubleBuffered)
			g.drawImage(offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	// обработка нажатий
	public final void keyPressed(int key) {
		switch (key) {
		// Raw key codes 7 and -7 are checked before game actions, so they always return to the
		// menu.
		case -7:
		case 7:
			midlet.showMenu();
			return;
		}

		switch (getGameAction(key)) {

		case DOWN:
			// выбираем следующий пункт меню
			if (selectNext()) {
				layoutItems();
				repaint();
			}
			break;

		case UP:
			// выбираем предыдущий пункт меню
			if (selectPrevious()) {
				layoutItems();
				repaint();
			}
			break;
		}
	}
}
