/*
 * Single shared progress bar drawn near the bottom of a 176x220 screen; callers set value against
 * max and call draw each frame.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
	private static ProgressBar instance = null;
	private int min = 0;
	public int max = 100;
	public int value = 0;
	private int y, x, height, width;
	private int bgColor = 0xffffff;
	private int fillColor = 0xff7800;
	private int borderColor = 0x0000ff;

	private ProgressBar() {
		height = 8;
		width = 176 - height * 2;
		x = (176 - width) /2;
		y = 220 - height * 2;
	}

	public static final ProgressBar getInstance() {
		if (instance == null) {
			instance = new ProgressBar();
		}
		return instance;
	}

	public final void draw(Graphics g) {
		g.setColor(borderColor);
		g.drawRect(x, y, width, height);
		g.setColor(bgColor);
		g.fillRect(x + 1, y + 1, width - 1, height - 1);
		g.setColor(fillColor);
		// Fill width is width * (value - min) / (max - min) - 1; for example, value 50 of 100 on
		// the 160 px bar gives 79 px.
		g.fillRect(x + 1, y + 1, width * (value - min) / (max - min) - 1, height - 1);
	}
}
