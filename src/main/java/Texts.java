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
			String str;
			int cr, prevcr;

			text = GameUtil.readText("/Text/ru/Text.txt");

			prevcr = cr = 0;

			// cycle thru all tags
			cr = text.indexOf("\n");
			while (cr != -1) {
				// cr - 1 drops the character before each newline, meant to be the CR of a CRLF
				// pair. A line ending in LF only loses its last character.
				line = text.substring(prevcr, cr - 1);
				int index = line.indexOf("=");
				if (index != -1) {
					str = line.substring(0, index);
					line = line.substring(index + 1, line.length());
					texts.put(str, line);
				}
				prevcr = cr + 1;
				cr = text.indexOf("\n", cr + 1);
			}

			cr = text.length();
			// if line was not read
			if ((cr - 1) > prevcr) {
				line = text.substring(prevcr, cr - 1);
				int index = line.indexOf("=");
				if (index != -1) {
					str = line.substring(0, index);
					line = line.substring(index + 1, line.length());
					texts.put(str, line);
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
