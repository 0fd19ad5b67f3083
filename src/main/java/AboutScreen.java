/**
 * Shows a fixed about text through the shared text-screen machinery in the about font, with its
 * caption taken from the text table; key events go straight to the base screen.
 */
public final class AboutScreen extends TextScreen {

	private static String aboutText = "<#o/> <~c/> Mobasta v1.0\n(c)2005 All rights reserved\nwww.gamestudio.example\n";

	public AboutScreen(MainMidlet midlet, int x, int y, int w, int h) {
		super(midlet, x, y, w, h, null, aboutText, Config.aboutFont, TextScreen.LINE_BREAK_LENGTH, Config.aboutFont.getHeight(), false, -1);
		caption = Texts.instance.getText("capAbout");
	}

	public final void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
	}
}
