import java.util.Hashtable;

/**
 * Key=value text table loaded once from Text.txt. Missing keys read as "***NULL***".
 */
public final class Texts  {
		// translated texts from Texts.txt filename
		public static Texts instance = null;

		// hot word -> translated text
		private Hashtable texts = new Hashtable();

		public final static void ensureInstance() {
			if (instance == null) instance = new Texts();
		}

		private Texts() {
			String line;
			String text;
			String key;
			int cr, prevcr;

			text = GameUtil.readText("/Text/ru/Text.txt");

			prevcr = cr = 0;

			// cycle thru all tags
			cr = text.indexOf("\n");
			while (cr != -1) {
				// The CR of a CRLF pair is dropped with the newline; an empty line reads as no entry.
				line = text.substring(prevcr, (cr > prevcr && text.charAt(cr - 1) == '\r') ? cr - 1 : cr);
				int index = line.indexOf("=");
				if (index != -1) {
					key = line.substring(0, index);
					line = line.substring(index + 1, line.length());
					texts.put(key, line);
				}
				prevcr = cr + 1;
				cr = text.indexOf("\n", cr + 1);
			}

			cr = text.length();
			// if line was not read
			if (cr > prevcr) {
				line = text.substring(prevcr, (text.charAt(cr - 1) == '\r') ? cr - 1 : cr);
				int index = line.indexOf("=");
				if (index != -1) {
					key = line.substring(0, index);
					line = line.substring(index + 1, line.length());
					texts.put(key, line);
				}
			}
		}

		public final String getText(String key) {
			String ret;
			if ((ret = (String)texts.get(key)) == null) {
				ret = "***NULL***";
			}
			return ret;
		}
}
