/*
 * Static helpers: reading a bundled text resource into a string, keeping per-level best times and
 * the highest passed level in two record stores named from recordPrefix, wrapping text to a pixel
 * width, and drawing a centered text box. A time record is an int level followed by a long
 * millisecond count; the passed level is a single byte record. loadTimeRecords sizes its result
 * from loadPassedLevel, and recordPrefix must be set before any store is opened.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class GameUtil {

	/**
	 * Maps each byte to one char: bytes above 0xbf are shifted up by 0x350, so 0xc0 becomes 0x410,
	 * two single bytes are remapped and the rest are kept. Throws if the resource is missing;
	 * returns null if reading fails.
	 */
	public static final String readText(String fileName) {
		String result = null;
		InputStream is = null;
		is = fileName.getClass().getResourceAsStream(fileName);
		if (is == null)
		{
			throw new RuntimeException("File"+fileName+" not found!");
		}
		try {
			StringBuffer sb = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				if (ch > 0xbf) { // windows-1251 Cyrillic letters
					ch += 0x350;
				} else if (ch >= 0x80) {
					switch (ch) {
					case 0xb8: ch = 0x451; break; // CYRILLIC SMALL LETTER IO
					case 0xa8: ch = 0x401; break; // CYRILLIC CAPITAL LETTER IO
					default: break;
					}
				}
				sb.append((char) ch);
			}
			result = new String(sb);
			is.close();
		}
		catch(IOException e) {
			e.printStackTrace();
		}

		return (result);
	}

	/**
	 * holds MIDlet-Name property which we use as a record store name prefix.
	 * initialized in the MIDlet constructor
	 */
	public static String recordPrefix;

	/**
	 * Finds the record for level and writes ms when none exists or the stored time is larger,
	 * returning true exactly then. Example: with 65000 stored for level 2, a call with 60000
	 * replaces it and returns true, while 70000 leaves it and returns false.
	 */
	public static final boolean saveTimeRecord(int level, long ms) {
		boolean result = false;
		try {
			RecordStore rstore = RecordStore.openRecordStore(recordPrefix + "Time", true);
			
			RecordEnumeration re = rstore.enumerateRecords(null, null, true);

			int recordLevel = -1;
			long recordMS = -1L;
			int recordId = -1;
			boolean found = false;

			while (re.hasNextElement()) {
				recordId = re.nextRecordId();
				byte[] d = rstore.getRecord(recordId);
				ByteArrayInputStream b = new ByteArrayInputStream(d);
				DataInputStream c = new DataInputStream(b);
				recordLevel = c.readInt();
				recordMS = c.readLong();

				if (level == recordLevel) {
					found = true;
					break;
				}
			}

			// An equal time keeps the stored record and returns false.
			if ((found && (recordMS > ms)) || !found) {
				result = true;

				final ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
				final DataOutputStream dataOutput = new DataOutputStream(outputBytes);

				dataOutput.writeInt(level);
				dataOutput.writeLong(ms);

				final byte[] data = outputBytes.toByteArray();
				if (!found) {
					rstore.addRecord( data, 0, data.length );
				} else {
					// recordId still names the matching record because the loop broke on it.
					rstore.setRecord(recordId, data, 0, data.length);
				}
			}

			rstore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns one label per passed level at index level - 1, left as "NULL" for levels with no
	 * stored time; an empty array when no level has been passed.
	 */
	public static final String[] loadTimeRecords() {
		final int passedCount = loadPassedLevel();
		String[] result = new String[passedCount];

		if (result.length == 0) {
			return result;
		}

		for (int i = 0; i < result.length; i++) {
			result[i] = "NULL";
		}

		try {
			RecordStore rstore = RecordStore.openRecordStore(recordPrefix + "Time", true);

			RecordEnumeration re = rstore.enumerateRecords(null, null, true);
			int level;
			long ms;

			while (re.hasNextElement()) {
				byte[] d = rstore.getRecord(re.nextRecordId());
				ByteArrayInputStream b = new ByteArrayInputStream(d);
				DataInputStream c = new DataInputStream(b);
				level = c.readInt();
				ms = c.readLong();

				// Records for levels above the passed count are skipped.
				if ((level - 1) < result.length) {
					result[level - 1] = "" + Texts.instance.getText("mgLevel") + " " + level + " - " + PipeMazeCanvas.formatTime(ms);
				}
			}

			rstore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Only raises the stored level; any value not above the current one is ignored. The store
	 * holds one record, added the first time and overwritten after that.
	 */
	public static final void savePassedLevel(byte level) {
		if (loadPassedLevel() >= level) {
			return;
		}

		try {
			RecordStore rstore = RecordStore.openRecordStore(recordPrefix + "Passed", true);

			final ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
			final DataOutputStream dataOutput = new DataOutputStream(outputBytes);

			dataOutput.writeByte(level);

			final byte[] data = outputBytes.toByteArray();
			RecordEnumeration re = rstore.enumerateRecords(null, null, true);
			if (!re.hasNextElement()) {
				rstore.addRecord( data, 0, data.length );
			} else {
				rstore.setRecord(re.nextRecordId(), data, 0, data.length);
			}

			rstore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the single byte record, giving 0 when none exists or reading fails, and caps it at
	 * LevelSelectScreen.levelCount.
	 */
	public static final byte loadPassedLevel() {
		byte result = 0;

		try {
			RecordStore rstore = RecordStore.openRecordStore(recordPrefix + "Passed", true);
			RecordEnumeration re = rstore.enumerateRecords(null, null, true);

			if (re.hasNextElement()) {
				byte[] d = rstore.getRecord(re.nextRecordId());
				ByteArrayInputStream b = new ByteArrayInputStream(d);
				DataInputStream c = new DataInputStream(b);
				result = c.readByte();
			}

			rstore.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (result > LevelSelectScreen.levelCount) {
			result = (byte) LevelSelectScreen.levelCount;
		}

		return (result);
	}

	/**
	 * Splits m on single spaces and greedily joins words while the joined width stays within w; a
	 * word wider than w still gets a line of its own. Example: for "aa bb cc" with room for two
	 * words the result is "aa bb", "cc". With addEmpty an empty entry is put first and the lines
	 * follow from index 1.
	 */
	public static final String[] wrapText(String m, int w, Font f, boolean addEmpty) {
		Vector v=new Vector();//create new Vector
		String rest = "";//rest = the rest of the wrapped string
		int i = 0;//i = first index of the substring
		int j = 0;//j = last index of the substring

		if((j = m.indexOf(" ")) == -1) j = m.length();
		while(true) {
			String temp = m.substring(i,j);
			//gets the substring to be measured

			String joined = (rest == "") ? temp : rest + " " + temp;
			if (f.stringWidth(joined)<= w ){//short enough
				rest = joined;
				//sets the short enough substring to the rest
			} else {
				v.addElement(rest);//add rest to Vector
				rest = temp;
				//sets a new rest with the substring not added to the previous rest
			}

			// The last pending line is flushed here, once j has reached the end of m.
			if(j==m.length()) {
				if (rest!="")	v.addElement(rest);//add rest to Vector
				break;//substring has reached the last index, end process
			}
			else {
				i = j + 1;
				//index of first letter is set to the previous second index
				if((j = m.indexOf(" ", i)) == -1) j = m.length();
			}
		}

		int size = v.size();

		String[] rv;

		if (addEmpty) {
			rv = new String[size + 1];
			rv[0] = "";
			for(int k=0; k<size ;k++) {
				rv[k+1]=(String)v.elementAt(k);
			}
		} else {
			rv = new String[size];
			for(int k=0; k<size ;k++) {
				rv[k]=(String)v.elementAt(k);
			}
		}
		return (rv);
	}

	/**
	 * Centers the lines on a 176x220 screen in the graphics' current font: x comes from the widest
	 * line, y from line count times font height, and each line is centered within the widest.
	 * Example: widest 100 px and 3 lines of 15 px give x 38 and y 87. A color of -1 means blue
	 * 0x0000FF and a shadow of -1 means none; the previous color is restored at the end.
	 */
	public final static void drawCenteredText(Graphics g, String[] lines, int color, int shadow, boolean transparent, Image backImg) {
		Font f = g.getFont();

		int lineSize = 0;
		int lineCount = 0;

		int xPos;
		int yPos;

		int maxWidth = 0;

		for(int i = 0; i < lines.length; i++) {
			int width = f.stringWidth(lines[i]);	
			
			if (maxWidth < width) {
				maxWidth = width;
			}
		}

		xPos = (176 - maxWidth) / 2;

		lineSize = f.getHeight();

		lineCount = lines.length;

		yPos = (220 - (lineSize * lineCount)) / 2;

		int prevColor = g.getColor();

		// Unless transparent, a white box with a 4 px margin is filled and then outlined in the
		// text color.
		if (!transparent) {
			g.setColor(0xFFFFFF);

			g.fillRect(xPos - 4, yPos - 4, maxWidth + 8, lineSize * lineCount + 8);
		}

		if (color == -1) {
			g.setColor(0x0000FF);
		} else {
			g.setColor(color);
		}

		if (!transparent) {
			g.drawRect(xPos - 4, yPos - 4, maxWidth + 8, lineSize * lineCount + 8);
		}

		if (backImg != null) {
			g.drawImage(backImg, 0, 0, Graphics.TOP | Graphics.LEFT);
		}

		int indent;

		for(int i = 0; i < lines.length; i++, yPos += lineSize) {
			indent = (maxWidth - f.stringWidth(lines[i])) / 2;

			// Shadows are drawn only when a back image is given, and the text color is set again
			// after each one.
			if (backImg != null) {
				if (shadow != -1) {
					g.setColor(shadow);
					g.drawString(lines[i], xPos + indent + 1, yPos + 1, Graphics.TOP|Graphics.LEFT);
				}
				if (color == -1) {
					g.setColor(0x0000FF);
				} else {
					g.setColor(color);
				}
			}
			g.drawString(lines[i], xPos + indent, yPos, Graphics.TOP|Graphics.LEFT);
		}
		g.setColor(prevColor);
	}
}
