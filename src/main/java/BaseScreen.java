/*
 * Draws the shared frame of a screen on a 176x220 display: a background image, a centred caption
 * with a dark shadow, and up to three soft-key labels along the bottom edge. The first constructor
 * call records whether the canvas is double buffered and, if it is not, creates one static 176x220
 * offscreen image that every subclass paints into before copying it to the screen.
 * loadMenuBackground loads the shared menu background once, and clearMenuBackground releases it.
 * paint uses that shared image only when the screen has no background of its own.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen extends FullScreenCanvas {

	public int captionColor = 0xFF7800;
	public String caption = "";
	public String softKeys[] = { "", "", "" };
	public static int softKeyColor = 0x800000;
	public Image background;

	// общий фон меню
	public static Image menuBackground;
	
	/**
	 * Static, so the buffering check and buffer creation run for the first screen constructed, not
	 * once per instance.
	 */
	private static boolean initialized = false;
	public static Image offscreenBuffer;
	public static boolean doubleBuffered;

	public BaseScreen() {
		if (!initialized) {
			initialized = true;
			doubleBuffered = isDoubleBuffered();
			// The buffer size matches the fixed 176x220 layout used by every paint method below.
			if (!doubleBuffered && offscreenBuffer == null)
				offscreenBuffer = Image.createImage(176, 
						220);
		}
	}

	// загрузить фон
	public final static void loadMenuBackground() {
		if (menuBackground == null)
			try {
				menuBackground = Image
						.createImage("/Image/176_220/MainMenu.png");
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
	}

	// очистить фон
	public final static void clearMenuBackground() {
		menuBackground = null;
	}

	// инициализация
	public void init() {	
	}

	// отрисовка
	public void paint(Graphics g) {
		int captionWidth, captionX, captionY;
		
		// рисуем фон
		if (background != null)
			g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		else
			if (menuBackground != null)
				g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

		// рисуем заголовок
		if (!caption.equals("")) {
			g.setFont(Config.titleFont);
			captionWidth = Config.titleFont.stringWidth(caption);
			// Centres the caption across the 176-pixel width; a 100-pixel caption gives x = 38.
			captionX = ((176 - captionWidth) / 2);
			captionY = 0;

			// рисуем тень
			g.setColor(0x0);
			// The shadow sits one pixel right of and one pixel below the caption text, which is
			// drawn at y = 2.
			g.drawString(caption, captionX + 1, captionY + 3, Graphics.TOP | Graphics.LEFT);

			// рисуем текст надписи
			g.setColor(captionColor);
			g.drawString(caption, captionX, captionY + 2, Graphics.TOP | Graphics.LEFT);
		}

		Font softKeyFont = Config.menuFont;
		
		// рисуем программируемые клавиши
		g.setFont(softKeyFont);
		g.setColor(softKeyColor);

		// левая
		if (softKeys[0] != "")
			g.drawString(softKeys[0], 2, 219, Graphics.BOTTOM | Graphics.LEFT);
		// правая
		if (softKeys[1] != "") {
			// Right soft key is anchored by its bottom-right corner, so its width does not have to
			// be computed.
			g.drawString(softKeys[1], 174, 219,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
		// центральная
		if (softKeys[2] != "") {
			// Centres the middle label; a 40-pixel label gives x = 68.
			int softKeyX = (176 - softKeyFont
					.stringWidth(softKeys[2])) / 2;
			g.drawString(softKeys[2], softKeyX, 220,
					Graphics.BOTTOM | Graphics.LEFT);
		}
	}

	public final void setSoftKey(int index, String text) {
		// Index 0 is the left key, 1 the right and 2 the centre; any other index is ignored.
		if (index < 0 || index > 2)
			return;
		softKeys[index] = text;
	}
}
