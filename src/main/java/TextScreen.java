/*
 * Shows text with inline tags inside a clip rectangle and scrolls it by key or on its own. A
 * one-shot background thread splits the text into words and tags and fills `items` with int
 * arrays. A type 0 entry is a word {0, start, length, x, y}, type 1 is a color {1, rgb}, type 2 is
 * an image {2, index, 0, x, y}, and type 3 is a line marker {3, alignment, x offset, row height}.
 * While that runs, paint shows the progress bar and key handlers return at once. Afterwards paint
 * walks `items`, shifting each y by scrollY. A 150 ms timer started by startScrolling turns queued
 * or held keys into scroll steps.
 */
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextScreen extends BaseScreen
{
	/**
	 * Action codes kept in keyQueue and lastKey; 0 means no action.
	 */
	public static int ACTION_UP = 1;
	public static int ACTION_DOWN = 2;
	// lineBreakLength for the text screens: drops the line break that ends a line
	public static int LINE_BREAK_LENGTH = 1;
	
	
	// Clip info
	private int clipX, clipY, clipWidth, clipHeight;
	
	// Text info
	public String text;
	/**
	 * Paint draws a word entry only if its start plus length fits within this length.
	 */
	private int textLength;
	private Font font;
	private int lineHeight;
	private int lineBreakLength;
	public Vector items = new Vector();
	
	/**
	 * Set to the final layout y, which started at clipY.
	 */
	private int contentHeight;
	/**
	 * Zero or negative; added to every item y in paint, so lowering it moves the text up.
	 */
	private int scrollY;
	private int scrollStep;
	/**
	 * Only used when the content is shorter than the clip height.
	 */
	private int centerOffset = 0;
	
	// image data
	private Image[] images;
	
	// Key handling
	private static Vector keyQueue;
	/**
	 * Static, so all instances share it; it holds the last pressed action until a key release sets
	 * it to 0.
	 */
	private static int lastKey;
	
	// Timer
	private Timer timer;
	private TimerTask timerTask;
	
	// Misc. data
	private MainMidlet midlet;
	/**
	 * Time of the last automatic scroll step.
	 */
	private long lastTime;
	private boolean autoScroll;
	private int shadowColor;
	
	// Parsing flag
	private boolean parsing;
	
	/**
	 * Images must be loaded before scheduleLayout, because layout reads their widths and heights.
	 * keyQueue is static and is replaced here, which drops keys queued for an earlier instance.
	 */
	public TextScreen(MainMidlet midlet, int clipX, int clipY, int clipWidth, int clipHeight, String[] imageFilenames, String text, Font font, int lineBreakLength, int scrollStep, boolean autoScroll, int shadowColor)
	{		
		this.midlet = midlet;
		this.clipX = clipX;
		this.clipY = clipY;
		this.clipWidth = clipWidth;
		this.clipHeight = clipHeight;
		
		this.text = text;
		this.textLength = this.text.length();
		
		this.font = font;
		this.lineHeight = this.font.getHeight();
		
		this.lineBreakLength = lineBreakLength;
		this.scrollStep = scrollStep;
		this.autoScroll = autoScroll;
		this.shadowColor = shadowColor;
		
		keyQueue = new Vector();
		
		if (imageFilenames != null)
		{
			images = new Image[imageFilenames.length];
			for (int i = 0; i < imageFilenames.length; i++)
			{
				images[i] = ImageLoader.loadImage("/Image/16_16/" + imageFilenames[i] + ".png");
			}
		}
		
		init();
		setupSoftKeys();
		scheduleLayout();
	}
	
	public final void init()
	{
		scrollY = 0;
	}
	
	public final void startScrolling()
	{
		// Each call creates a new timer that ticks at once and then every 150 ms.
		timer = new Timer();
		lastTime = System.currentTimeMillis();
		timer.schedule(timerTask = new TimerTask()
		{
			public final void run()
			{
				if (parsing) return;
				
				int action;
				// Queued presses are used first, one per tick; with an empty queue a held key
				// repeats each tick through lastKey.
				if (keyQueue.size() == 0)
				{
					action = lastKey;
				}
				else
				{
					action = ((Integer) keyQueue.elementAt(0)).intValue();
					keyQueue.removeElementAt(0);
				}
				
				if (action == ACTION_UP)
				{
					if (scrollUp()) repaint();
				}
				else if (action == ACTION_DOWN)
				{
					if (scrollDown()) repaint();
				}
				else
				{
					if (!autoScroll) return;
					
					// Checked on each 150 ms tick, so an automatic step comes 5 seconds or up to
					// one tick more after the last one.
					if ((System.currentTimeMillis() - lastTime) >= 5000)
					{
						lastTime = System.currentTimeMillis();
						if (scrollDown()) repaint();
					}
				}
			}
		}, 0, 150);
	}
	
	private void stopTimers()
	{
		// Clearing both fields lets stopTimers run more than once.
		if (timerTask != null)
		{
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}
	
	public final void setupSoftKeys()
	{
		setSoftKey(1, Texts.instance.getText("skBack"));
	}
	
	public final void scheduleLayout()
	{
		// The layout runs off the calling thread; the timer cancels itself after one run.
		final Timer timer = new Timer();
		
		timer.schedule(new TimerTask()
		{
			public final void run()
			{
				layoutText();
				timer.cancel();
			}
		}, 0);
	}
	
	private void layoutText()
	{
		ProgressBar.getInstance().value = 0;
		// The bar's value is set to the end index of each token, so it reaches max at the last
		// token.
		ProgressBar.getInstance().max = text.length();
		
		// Dont allow to go back until finished
		setSoftKey(1, "");
		// The caption is blanked while parsing and put back at the end.
		String oldCaption = super.caption;
		super.caption = "";
		
		parsing = true;
		
		int nextTab, nextReturn;
		int currentX = this.clipX;
		int currentY = this.clipY;
		int lineWidth = 0;
		int wordWidth = 0;
		int rowHeight = 0;
		int imageID = -1;
		boolean newline = false;
		// Marker entries: {3, alignment, x offset, line height}
		int lastMarker[] = new int[] { 3, 0, 0, 0 };
		
		int prevIndex = 0;
		int wordEnd;
		// A token ends after the first space, tab or newline, and that character is part of the
		// token; for "Hi there" the first token is "Hi ". A newline also sets the flag that ends
		// the row after this token.
		wordEnd = text.indexOf(" ");
		if (wordEnd == -1) wordEnd = text.length();
		nextTab = text.indexOf("\t");
		if (nextTab == -1) nextTab = text.length();
		if (wordEnd >= nextTab)
		{
			wordEnd = nextTab;
		}
		nextReturn = text.indexOf("\n");
		if (nextReturn == -1) nextReturn = text.length();
		if (wordEnd >= nextReturn)
		{
			wordEnd = nextReturn;
			newline = true;
		}
		if (wordEnd < text.length())
		{
			wordEnd++;
		}
		else
		{
			wordEnd = text.length();
		}
		
		while (true)
		{
			ProgressBar.getInstance().value = wordEnd;
			repaint();
			
			int itemType = -1;
			String word = text.substring(prevIndex, wordEnd);
			
			// A tag must be followed by a space to match. 'n' breaks the line without adding an
			// item, '#' adds a color, '~' starts an aligned line and '@' places an image.
			if (word.startsWith("<") && word.endsWith("/> "))
			{
				if (word.charAt(1) == 'n')
				{
					newline = true;
				}
				else if (word.charAt(1) == '#')
				{
					items.addElement(new int[] {1, colorForCode(word.charAt(2))});
				}
				else if (word.charAt(1) == '~')
				{
					items.addElement(lastMarker = new int[] {3, alignForCode(word.charAt(2)), 0, lineHeight});
				}
				else if (word.charAt(1) == '@')
				{
					try
					{
						// The number is read between "<@" and the first '/'; "<@3/> " gives "3".
						imageID = Integer.valueOf(word.substring(2, word.indexOf("/"))).intValue();
					}
					catch (Exception e)
					{
						throw new RuntimeException(this.getClass().getName() + ": Image number not correct!");
					}
					
					if ((imageID < 0) || (imageID > images.length - 1))
					{
						throw new RuntimeException(this.getClass().getName() + ": Image number out of bounds!");
					}
					
					// An image takes its own width plus one space.
					wordWidth = images[imageID].getWidth() + font.stringWidth(" ");
					
					if (rowHeight < images[imageID].getHeight())
					{
						rowHeight = images[imageID].getHeight();
					}
					itemType = 2;
				}
			}
			else
			{
				wordWidth = font.stringWidth(word);
				if (rowHeight < lineHeight) rowHeight = lineHeight;
				itemType = 0;
			}
			// Color, alignment and line break tags leave itemType at -1, so they take no space.
			if ((itemType == 0) || (itemType == 2))
			{
				// Wrap before a word or image that would reach or pass the right edge, unless the
				// last item is already a line marker. This keeps a wide word at a line start from
				// producing an empty line, as does having no items yet.
				if ((currentX + wordWidth) >= (this.clipX + clipWidth) && items.size() > 0 && (((int[]) items.elementAt(items.size() - 1))[0] != 3))
				{
					currentX = this.clipX;
					currentY += rowHeight;
					// The trailing space of the finished line is not counted. With clipWidth 100
					// and lineWidth 35, right alignment gives an offset of 65 and centering gives
					// 32.
					lineWidth -= font.stringWidth(" ");
					if (lastMarker[1] == 2)
					{
						lastMarker[2] = clipWidth - lineWidth;
					}
					else if (lastMarker[1] == 1)
					{
						lastMarker[2] = (clipWidth - lineWidth) / 2;
					}
					lastMarker[3] = rowHeight;
					lineWidth = 0;
					rowHeight = lineHeight;
					// The new marker keeps the current alignment; its offset and height are filled
					// in when its line ends.
					items.addElement(lastMarker = new int[] {3, lastMarker[1], 0, 0});
				}
				if (itemType == 0)
				{
					// A word that ends a line and has at least lineBreakLength characters is
					// stored shorter by lineBreakLength. Paint skips entries whose length is not
					// positive.
					if ((newline) && ((wordEnd - prevIndex) > lineBreakLength - 1))
					{
						items.addElement(new int[] {0, prevIndex, (wordEnd - prevIndex) - this.lineBreakLength, currentX, currentY});
					}
					else
					{
						items.addElement(new int[] {0, prevIndex, wordEnd - prevIndex, currentX, currentY});
					}
				}
				else if (itemType == 2)
				{
					items.addElement(new int[] {2, imageID, 0, currentX, currentY});
				}
				
				// A newline token ends the row after it is placed. rowHeight restarts at 0, and
				// the next word raises it to at least lineHeight.
				if (newline)
				{
					newline = false;
					currentX = this.clipX;
					currentY += rowHeight;
					lineWidth += wordWidth;
					if (lastMarker[1] == 2)
					{
						lastMarker[2] = clipWidth - lineWidth;
					}
					else if (lastMarker[1] == 1)
					{
						lastMarker[2] = (clipWidth - lineWidth) / 2;
					}
					lastMarker[3] = rowHeight;
					lineWidth = 0;
					rowHeight = 0;
					items.addElement(lastMarker = new int[] {3, lastMarker[1], 0, 0});
				}
				else
				{
					currentX += wordWidth;
					lineWidth += wordWidth;
				}
			}
			prevIndex = wordEnd;
			if (wordEnd >= text.length()) break;
			// Same token search as before the loop, starting at the end of the last token.
			wordEnd = text.indexOf(" ", prevIndex);
			if (wordEnd == -1)
			{
				wordEnd = text.length();
			}
			nextTab = text.indexOf("\t", prevIndex);
			if (nextTab == -1)
			{
				nextTab = text.length();
			}
			if (wordEnd >= nextTab)
			{
				wordEnd = nextTab;
			}
			nextReturn = text.indexOf("\n", prevIndex);
			if (nextReturn == -1)
			{
				nextReturn = text.length();
			}
			if (wordEnd >= nextReturn)
			{
				wordEnd = nextReturn;
				newline = true;
			}
			if (wordEnd < text.length())
			{
				wordEnd++;
			}
			else
			{
				wordEnd = text.length();
			}
		}
		
		contentHeight = currentY;
		if (contentHeight < clipHeight)
		{
			// With clipHeight 200 and contentHeight 120, the text is moved down 40.
			this.centerOffset = (clipHeight - contentHeight) / 2;
		}
		setSoftKey(1, Texts.instance.getText("skBack"));
		// A caption set by a subclass constructor while this ran is kept.
		if (super.caption.equals("")) super.caption = oldCaption;
		
		parsing = false;
		repaint();
	}
	
	public final void paint(Graphics g)
	{
		Graphics workingOn = g;
		// Without double buffering, drawing goes to the shared offscreen image, which is copied to
		// the screen at the end.
		if (!doubleBuffered)
		{
			workingOn = BaseScreen.offscreenBuffer.getGraphics();
		}
		
		workingOn.setColor(0x00000000);
		
		super.paint(workingOn);
		if (parsing)
		{
			ProgressBar.getInstance().draw(workingOn);
		}
		else
		{
			if (contentHeight < clipHeight) workingOn.translate(0, centerOffset);
			workingOn.setClip(clipX, clipY, clipWidth, clipHeight);
			workingOn.setFont(font);
			workingOn.setColor(0x00FFFFFF);
			int translateX = 0;
			int translateY = 0;
			int itemEntry[];
			if (text != null)
			{
				for (int i = 0; i < items.size(); i++)
				{
					itemEntry = (int[]) items.elementAt(i);
					if ((itemEntry[0] == 0) || (itemEntry[0] == 2))
					{
						// Only words and images are culled. Rows are laid out top to bottom, so
						// the first entry below the clip ends the loop.
						if ((itemEntry[4] + translateY + scrollY) < clipX)
						{
							continue;
						}
						if ((itemEntry[4] + scrollY - lineHeight) > (clipX + clipHeight))
						{
							break;
						}
					}
					if (itemEntry[0] == 0)
					{
						int offset = itemEntry[1];
						int len = itemEntry[2];
						if ((len > 0) && ((offset + len) <= textLength))
						{
							// A shadowColor of -1 turns off the copy drawn one pixel right and
							// down under the text.
							if (shadowColor != -1)
							{
								int oldColor = workingOn.getColor();
								workingOn.setColor(shadowColor);
								workingOn.drawSubstring(text, offset, len, itemEntry[3] + translateX + 1, itemEntry[4] + scrollY + 1, Graphics.TOP | Graphics.LEFT);
								workingOn.setColor(oldColor);
							}
							workingOn.drawSubstring(text, offset, len, itemEntry[3] + translateX, itemEntry[4] + scrollY, Graphics.TOP | Graphics.LEFT);
						}
					}
					else
					{
						if (itemEntry[0] == 1)
						{
							workingOn.setColor(itemEntry[1]);
						}
						else if (itemEntry[0] == 2)
						{
							workingOn.drawImage(images[itemEntry[1]], itemEntry[3] + translateX, itemEntry[4] + scrollY, Graphics.TOP | Graphics.LEFT);
						}
						else if (itemEntry[0] == 3)
						{
							// A marker sets the x offset for the items after it on its line.
							translateX = itemEntry[2];
							translateY = itemEntry[3];
						}
					}
				}
			}
		}
		
		if (!doubleBuffered)
		{
			g.drawImage(BaseScreen.offscreenBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}
	
	public void keyPressed(int keyCode)
	{
		if (parsing) return;
		
		// Key code -7 or 7 stops scrolling and returns to the menu.
		if ((keyCode == -7) || (keyCode == 7))
		{
			stopTimers();
			midlet.showMenu();
			return;
		}
		int action = getGameAction(keyCode);
		switch (action)
		{
			case Canvas.UP:
				queueKey(ACTION_UP);
				return;
			case Canvas.DOWN:
				queueKey(ACTION_DOWN);
				return;
		}
	}
	
	public void keyReleased(int keyCode)
	{
		if (parsing) return;
		
		lastKey = 0;
	}
	
	private void queueKey(int key)
	{
		lastKey = key;
		// At most five presses wait in the queue; past that a press only updates lastKey.
		if (keyQueue.size() < 5)
		{
			keyQueue.addElement(new Integer(key));
		}
	}
	
	private boolean scrollDown()
	{
		boolean result = true;
		// The result is decided from the position before this step.
		if ((scrollY + contentHeight) < (clipX + clipHeight))
		{
			result = false;
		}
		// scrollY is zero or negative. The bottom clamp keeps the content end at clipX +
		// clipHeight, so contentHeight 400 with a limit of 200 gives a minimum of -200; shorter
		// content stays at 0. The result is false only if scrollY was already past that limit.
		scrollY -= scrollStep;
		if ((scrollY + contentHeight) < (clipX + clipHeight))
		{
			scrollY = Math.min(0, clipX + clipHeight - contentHeight);
		}
		
		return result;
	}
	
	private boolean scrollUp()
	{
		boolean result = true;
		// The top clamp is 0; the result is false only if scrollY was already above 0.
		if (scrollY > 0)
		{
			result = false;
		}
		scrollY += scrollStep;
		if (scrollY > 0)
		{
			scrollY = 0;
		}
		
		return result;
	}
	
	private int colorForCode(char code)
	{
		// Returns RGB values for setColor; unknown codes give white.
		switch (code)
		{
			case 'm':
				return 0x00800000;
			case 'o':
				return 0x00FF7800;
			case 'y':
				return 0x00FFFF00;
			case 'g':
				return 0x0000FF00;
			case 'c':
				return 0x0000FFFF;
			case 'b':
				return 0x000000FF;
			case 'l':
				return 0x00101010;
			case 'r':
				return 0x00F906E5;
			case 'w':
				return 0x00FFFFFF;
			default:
				return 0x00FFFFFF;
		}
	}
	
	// 0 = left, 1 = center, 2 = right
	private byte alignForCode(char code)
	{
		// Unknown codes give left alignment.
		switch (code)
		{
			case 'l':
				return 0;
			case 'c':
				return 1;
			case 'r':
				return 2;
			default:
				return 0;
		}
	}
}
