import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font of the game: an lcdui Font chosen by name and size that draws
 * white text, or, where a tile is given, draws each letter dark on the tile.
 */
public final class Font2 {
	private Font font;
	private Image tile;

	/**
	 * @param name the face ("system", "monospace", "proportional"), with "bold" or "italic" for the style.
	 * @param size an lcdui font size.
	 * @param tile the picture under each letter, or null.
	 */
	public Font2(final String name, final int size, final Image tile) {
		int face = Font.FACE_SYSTEM;
		if (name.indexOf("monospace") >= 0) {
			face = Font.FACE_MONOSPACE;
		} else if (name.indexOf("proportional") >= 0) {
			face = Font.FACE_PROPORTIONAL;
		}
		int style = Font.STYLE_PLAIN;
		if (name.indexOf("bold") >= 0) {
			style |= Font.STYLE_BOLD;
		}
		if (name.indexOf("italic") >= 0) {
			style |= Font.STYLE_ITALIC;
		}
		this.font = Font.getFont(face, style, size);
		this.tile = tile;
	}

	public final int getHeight() {
		return this.tile != null ? this.tile.getHeight() : this.font.getHeight();
	}

	public final int stringWidth(final String text) {
		return this.tile != null ? this.tile.getWidth() * text.length() : this.font.stringWidth(text);
	}

	/**
	 * Draws the text; an anchor without a vertical part is drawn as TOP.
	 */
	public final void drawString(final Graphics g, final String text, int x, int y, int anchor) {
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
			anchor |= Graphics.TOP;
		}
		g.setFont(this.font);
		if (this.tile == null) {
			g.setColor(0xffffff);
			g.drawString(text, x, y, anchor);
			return;
		}
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= this.stringWidth(text) / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= this.stringWidth(text);
		}
		if ((anchor & Graphics.TOP) == 0) {
			y -= this.getHeight();
		}
		int width = this.tile.getWidth();
		g.setColor(0x202020);
		for (int i = 0; i < text.length(); i++) {
			g.drawImage(this.tile, x + i * width, y, Graphics.TOP | Graphics.LEFT);
			g.drawChar(text.charAt(i), x + i * width + width / 2, y + (this.getHeight() - this.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
