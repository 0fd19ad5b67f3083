/**
 * Help screen that passes TextScreen a fixed array of short names, text read from
 * /Text/ru/Help.txt, the score font with its height as line spacing and the standard line-break
 * length; all key handling is left to TextScreen.
 */
public final class HelpScreen extends TextScreen {

  public HelpScreen(MainMidlet midlet, int x,
		  int y, int w, int h) {
    super(midlet, x, y, w, h, 
	new String[] {
      "c01", "c02", "c03", "c04", "c05", "c06", "c07", "c21_2", "c22_2", "c23_2", "c24_2", 
      "c25_2", "c26_2", "c27_2", "c28_2", "c29_2", "c30_2", "c31_2", 
      "f01", "f04", "f07", "f09", 
      "b01_2", "b02_2", "b03", "b05"
    }, GameUtil.readText("/Text/ru/Help.txt"),
        Config.scoreFont,
        TextScreen.LINE_BREAK_LENGTH,
        Config.scoreFont.getHeight(),
        false,
        -1
	);
    caption = Texts.instance.getText("capHelp");
  }
  
  public final void keyPressed(int key) {
		super.keyPressed(key);
	}
  
  public final void keyReleased(int key) {
		super.keyReleased(key);
	}
}
