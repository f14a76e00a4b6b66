import javax.microedition.lcdui.Image;

/**
 * The game's pictures and letter tiles, loaded once at the start. The art
 * is missing: the files are blank placeholders, and the pictures that every
 * caller checks for null (frame, barTile, bubbleIcon, statusIcon and the
 * backgrounds) stay null.
 */
public final class Images {
	public static Image armyImage;
	public static Image unitImage;
	public static Image lostUnitImage;
	public static Image groundTile;
	public static Image marker;
	public static Image empty;
	public static Image glyphA;
	public static Image glyphB;
	public static Image glyphC;
	public static Image glyphD;
	public static Image frame;
	public static Image barTile;
	public static Image bubbleIcon;
	public static Image statusIcon;
	public static Image background0;
	public static Image background1;
	public static Image background2;
	// letter scores, then the letter tiles: A/B word and free letters, C/D the same face down
	public static Font2 symbolFont;
	public static Font2 symbolsA;
	public static Font2 symbolsB;
	public static Font2 symbolsC;
	public static Font2 symbolsD;
	// the size of a letter tile
	public static int symbolOffsetX;
	public static int symbolOffsetY;

	static void load() {
		try {
			armyImage = Image.createImage("/army.png");
			unitImage = Image.createImage("/unit.png");
			lostUnitImage = Image.createImage("/lostunit.png");
			groundTile = Image.createImage("/ground.png");
			marker = Image.createImage("/marker.png");
			empty = Image.createImage("/empty.png");
			glyphA = Image.createImage("/glyphA.png");
			glyphB = Image.createImage("/glyphB.png");
			glyphC = Image.createImage("/glyphC.png");
			glyphD = Image.createImage("/glyphD.png");
			symbolFont = FontManager.getFont(1);
			symbolsA = tiles("/tileA.png");
			symbolsB = tiles("/tileB.png");
			symbolsC = tiles("/tileC.png");
			symbolsD = tiles("/tileD.png");
			symbolOffsetX = symbolsA.stringWidth("A");
			symbolOffsetY = symbolsA.getHeight();
		} catch (Exception e) {
		}
	}

	private static Font2 tiles(final String name) throws Exception {
		return new Font2(Strings.getFontName(28), Strings.getFontSize(44), Image.createImage(name));
	}
}
