import javax.microedition.lcdui.Graphics;

public final class ContinueMenu extends ListMenu {
	private final MainMidlet midlet;

	public ContinueMenu(MainMidlet midlet) {
		super(true, 176, 220 - Config.titleHeight, Config.menuHeight, 0xFFFF00, true);
		this.midlet = midlet;
		caption = Texts.instance.getText("capContinue");
		setSoftKey(1, Texts.instance.getText("skBack"));
	}

	// подготовить список уровней
	public final void rebuildLevelItems() {
		// Only levels up to one past the last passed level are offered. With 3 passed there are 4
		// items; with all 25 passed the count is capped at 25, so the list never goes beyond
		// levelCount.
		int passedLevel = GameUtil.loadPassedLevel();
		
		// если игрок еще в процессе прохождения, разрешаем ему доступ
		// только к первым passedLevel + 1 уровням
		if (passedLevel < LevelSelectScreen.levelCount)
			passedLevel++;
		
		// но все будет не так, если он уже прошел игру
		if (passedLevel > LevelSelectScreen.levelCount)
			passedLevel = LevelSelectScreen.levelCount;
		
		items = new String[passedLevel];
		for (int i = 0; i < items.length; i++)
			items[i] = Texts.instance.getText("mgLevel") + " " + (i + 1);
		// The list is rebuilt from scratch, so the selection goes back to the first level and the
		// layout must be recomputed.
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
		// Both soft-key codes return to the menu before game actions are checked, so these keys
		// never count as navigation.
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

		case FIRE:
			// запускаем уровень на исполнение
			midlet.startGame(selectedIndex);
			break;
		}
	}
}
