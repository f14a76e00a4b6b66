import javax.microedition.lcdui.Graphics;

/**
 * An actor that draws a line of text.
 */
final class FloatingLabel extends Actor {

	/**
	 * font type and text to draw.
	 */
	private int fontId;
	private String text;

	/**
	 * @param fontType font type passed to {@link FontManager#getFont}.
	 * @param msg the text to draw.
	 */
	public FloatingLabel(final int fontType, final String msg) {
		this.fontId = fontType;
		this.text = msg;
	}

	/**
	 * Draws the text while visible.
	 * @param g the graphics surface to draw onto.
	 */
	public final void paint(final Graphics g) {
		if (visible) {
			// The font is looked up on every paint. FontManager creates it on first use and
			// returns the same instance afterwards.
			Font2 font = FontManager.getFont(fontId);
			font.drawString(g, text, posX, posY, Graphics.HCENTER);
		}
	}

}
