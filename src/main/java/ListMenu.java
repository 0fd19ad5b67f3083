import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Centred, vertically scrolling list drawn in the lower listHeight pixels of the 176x220 screen.
 * layoutItems must run after items or selectedIndex change, before the next paintItems call.
 */
public abstract class ListMenu extends BaseScreen {
	public String items[];
	private final int listWidth;	// ширина списка элеметов
	private final int listHeight;	// высота списка элеметов
	private final int titleHeight;	// высота
										// заголовка
										// меню
	public int selectedIndex = 0; // текущий выбранный элемент
	public Font font; // шрифт
	// координаты начала вывода каждого элемента списка
	public int itemX[], itemY[];
	public int firstVisible, lastVisible; // индексы первого и последнего
										// видимых элементов
	public final int itemColor;
	public boolean wrapAround;
	
	private boolean scrollVisible;
	private static int scrollTrackColor = 0xFFFF00;
	private static int scrollThumbColor = 0xFF;
	private static int scrollBorderColor = 0x0;

	private int scrollBarWidth, scrollBarHeight, scrollBarX, scrollBarY;

	public ListMenu(boolean wrapAround, int width, int height, 
			int titleHeight, int color, boolean scrollVisible) {
		this.wrapAround = wrapAround;
		listWidth = width;
		listHeight = height;
		this.titleHeight = titleHeight;
		this.itemColor = color;
		this.scrollVisible = scrollVisible;
		font = Config.titleFont;
		
		// скроллбар а поле
		scrollBarWidth = 5;
		// The scroll bar runs the full list area below the title, along the right edge of the
		// screen.
		scrollBarHeight = listHeight - titleHeight;
		scrollBarX = 176 - scrollBarWidth;
		scrollBarY = 0;
	}

	// отрисовывает список элементов на графическом контексте
	public final void paintItems(Graphics g) {

		// переносим точку отчета в нижнюю часть экрана и
		// устанавливаем шрифт
		g.translate(0, 220 - listHeight);
		g.setFont(font);

		// рисуем все элементы списка
		for (int i = firstVisible; i <= lastVisible; i++) {
			// рисуем тень
			g.setColor(0);
			// The shadow is drawn one pixel down and right before the item text.
			g.drawString(items[i], itemX[i] + 1, itemY[i] + 1, Graphics.TOP | Graphics.LEFT);
			// выбираем цвет для шрифта в зависимости от того,
			// выбран ли этот пункт меню
			if (i != selectedIndex)
				g.setColor(itemColor);
			else
				g.setColor(0xFF);

			// и выводим надпись на экран
			g.drawString(items[i], itemX[i], itemY[i], Graphics.TOP | Graphics.LEFT);
		}

		// если список элементов включает только один пункт,
		// то скроллинг недоступен
		if (scrollVisible && items.length > 1) {
			// рисуем скроллинг
			// трек
			g.setColor(scrollTrackColor);
			g.fillRect(scrollBarX + 1, scrollBarY + 1, scrollBarWidth - 1, scrollBarHeight - 1);

			// граница
			g.setColor(scrollBorderColor);
			g.drawRect(scrollBarX, scrollBarY, scrollBarWidth - 1, scrollBarHeight - 1);

			// ползунок
			int thumbHeight = scrollBarHeight / items.length;
			// Thumb position is proportional to the selection. With height 160, 10 items and index
			// 9, this gives 144 and a thumb height of 16, which is then clamped to stay inside the
			// border.
			int thumbY = scrollBarHeight * selectedIndex / items.length;

			// избегаем вылезания за край
			if (thumbY + scrollBarY + 1 + thumbHeight > scrollBarHeight - 2)
				thumbY = scrollBarHeight - 2 - thumbHeight;

			// рисуем ползунок
			g.setColor(scrollThumbColor);
			g.fillRect(scrollBarX + 1, thumbY + scrollBarY + 1, scrollBarWidth - 2, thumbHeight);
		}
	}

	// выбрать следующий элемент 
	public final boolean selectNext() {
		// At either end of the list, the selection wraps only when wrapAround is set; otherwise it
		// returns false so the caller skips layout and repaint.
		if (selectedIndex < items.length - 1) {
			selectedIndex++;
			return true;
		}
		if (wrapAround) {
			selectedIndex = 0;
			return true;
		}
		
		return false;
	}

	// выбрать предыдущий элемент 
	public final boolean selectPrevious() {
		if (selectedIndex > 0) {
			selectedIndex--;
			return true;
		}
		if (wrapAround) {
			selectedIndex = items.length - 1;
			return true;
		}
		
		return false;
	}

	// подготовить список элементов к выводу
	public final void layoutItems() {
		itemX = new int[items.length];
		itemY = new int[items.length];

		// выравниваем все элементы по центру, за счет
		// вычисления координаты X каждого
		for (int i = 0; i < items.length; i++)
			itemX[i] = (listWidth - font
					.stringWidth(items[i])) / 2;

		int blockHeight;

		// пункты меню влезут на экран
		if ((blockHeight = (font.getHeight() + 3)
				* items.length + 3) <= listHeight
				- titleHeight) {
			// устанавливаем, что виден весь список
			firstVisible = 0;
			lastVisible = items.length - 1;
		} else { // не все пункты влезают на экран
			int visibleCount = (listHeight - titleHeight)
					/ (font.getHeight() + 3);
			// выбираем первый и последний видимые элементы
			firstVisible = selectedIndex - ((visibleCount - 1) / 2);

			if (firstVisible < 0)
				firstVisible = 0;

			lastVisible = firstVisible + visibleCount - 1;

			if (lastVisible > (items.length - 1)) {
				lastVisible = items.length - 1;
				firstVisible = lastVisible - visibleCount
						+ 1;
			}

			blockHeight = (font.getHeight() + 3)
					* visibleCount + 3;
		}

		// определяем начальную координату Y блока,
		// в котором будет выводиться список
		int currentY = (listHeight - titleHeight - blockHeight) / 2;

		// устанавливаем положение всех элементов списка
		for (int i = firstVisible; i <= lastVisible; i++) {
			itemY[i] = currentY;

			currentY += font.getHeight() + 3;
		}
	}
}
