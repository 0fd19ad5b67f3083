/*
 * Shows a centred logo on white, then switches to a title image with a blinking prompt to press 5.
 * startAnimation cancels any earlier timer, then schedules a blink toggle every 500 ms and a
 * one-shot task at 2000 ms that sets titleShown, drops the logo and loads the title image. These
 * tasks run on the timer thread, while paint and keyPressed are called by the canvas. Key 5 or
 * code 8 takes effect only after the title is shown: it stops the timer, releases the title image
 * and shows the menu.
 */
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {
	// ссылка на основной класс
	private final MainMidlet midlet;
	private Image logoImage;	
	private Image titleImage;

	private Timer timer;
	// флаг заставки
	private boolean titleShown = false;
	// задержка до показа заставки
	private long titleDelay = 2000;
	private long blinkInterval = 500;
	// флаг мигания
	private boolean blinkOn = false;
	
	public SplashScreen(MainMidlet midlet) {
		this.midlet = midlet;

		try {
			logoImage = Image.createImage("/Image/176_220/Logo.png");		
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	// аниматор
	public final void startAnimation() {
		// создаем таймер для анимации
		if (timer != null)
			timer.cancel();
		timer = new Timer();

		// задаем мелькание через каждые 500 миллисекунд после
		// завершения предыдущего
		timer.schedule(new TimerTask() {
			// The blink toggles from the start, but paint ignores it until the title is shown.
			public final void run() {
				blinkOn = !blinkOn;
				repaint();
			}
		}, 0, blinkInterval);
		
		timer.schedule(new TimerTask() {
			public final void run() {
				titleShown = true;
				logoImage = null;
				try {
					titleImage = Image.createImage("/Image/176_220/ru/Title.png");
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}				
				repaint();
			}
		}, titleDelay);
	}

	// Отрисовка

	public final void paint(Graphics g) {
		Graphics g2D;
		if (!doubleBuffered)
			g2D = offscreenBuffer.getGraphics();
		else
			g2D = g;

		g2D.setClip(0, 0, 176, 220);

		g2D.setColor(0xFFFFFF);
		g2D.fillRect(0, 0, 176, 220);
		
		if (!titleShown) {
			// Read once, as the title task may drop the logo meanwhile.
			Image logo = logoImage;
			if (logo != null)
				g2D.drawImage(logo,
					(176 - logo.getWidth()) / 2,
					(220 - logo.getHeight()) / 2,
					Graphics.TOP | Graphics.LEFT);
		}
		else {
			if (titleImage != null)
				g2D.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			if (blinkOn) {
				g2D.setColor(0xFF);
				// x = 88 is half of the 176-pixel width; the text's bottom sits two pixels above
				// the screen edge.
				g2D.drawString(Texts.instance.getText("mgPress") 
						+ "\"5\"", 88, 218, Graphics.BOTTOM | Graphics.HCENTER);
			}
		}

		if (!doubleBuffered)
			g.drawImage(offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	// обработка нажатий
	public final void keyPressed(int key) {
		switch (key) {
		case KEY_NUM5:
		case 8:
			if (titleShown) {
				// timer is never null here, because titleShown is set only by a task scheduled on
				// the timer that startAnimation creates.
				timer.cancel();
				titleImage = null;				
				midlet.showMenu();
			}
			break;
		}
	}
}
