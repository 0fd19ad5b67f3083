/*
 * Holds settings shared across screens: the sound flag, the ending screen's sprite offsets and
 * text box, menu labels looked up from the text table, fonts and derived row heights. Its static
 * initializers call Texts.instance.getText, so the text table must exist before this class is
 * first used; the MainMidlet constructor creates it first.
 */
import javax.microedition.lcdui.Font;

public final class Config {

	/**
	 * Starts false; the MainMidlet constructor flips it, so a run starts with it true.
	 */
	public static boolean soundOn = false;

	/**
	 *  Sprite prefrences
	 */

	public static final int[][] spriteOffsets = {{39,5}, {41, 0}, {0, 0}};
	/**
	 * Ending-screen text box: x and y of the first line, the wrap width, and the height at which a
	 * page counts as full.
	 */
	public static final int[] textPositions = {48, 31, 94, 160};

	/**
	 *  Text Node IDs
	 */

	// on/off texts for bool menus, looked up but not kept
	static {
		Texts.instance.getText("switchOn");
		Texts.instance.getText("switchOff");
	}

	// Main menu string array
	public static String[] fullMenuItems =
	{Texts.instance.getText("mmNewgame"),
	 Texts.instance.getText("mmContinue"),
	 Texts.instance.getText("mmSound"),
	 Texts.instance.getText("mmScore"),
	 Texts.instance.getText("mmHelp"),
	 Texts.instance.getText("mmAbout"),
	 Texts.instance.getText("mmExit")};

	/**
	 * Same labels as fullMenuItems without the sound entry; MenuScreen shows this list but matches
	 * selections against fullMenuItems by text.
	 */
	public static String[] reducedMenuItems =
	{Texts.instance.getText("mmNewgame"),
	 Texts.instance.getText("mmContinue"),
	 Texts.instance.getText("mmScore"),
	 Texts.instance.getText("mmHelp"),
	 Texts.instance.getText("mmAbout"),
	 Texts.instance.getText("mmExit")};

	/**
	 *  Font preferences
	 */

	// title font
	public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_LARGE);

	// about font
	public static final Font aboutFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);

	// Main menu items
	public static final Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 * titleHeight is the top offset MainMidlet gives the help and about screens; both heights add
	 * a few pixels of padding to the font height.
	 */
	public static final int titleHeight = titleFont.getHeight() + 4;
    public static final int menuHeight = menuFont.getHeight() + 6;

	public static final Font scoreFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	/**
	 *  Other things
	 */
	// bottom text position
	public static final int bottomY = 220 - menuFont.getHeight() - 6;
}
