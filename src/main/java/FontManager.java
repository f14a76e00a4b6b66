/*
 * Lazily creates four shared fonts and draws letter tiles, each showing a letter with its
 * word-grid score in a corner, or for tile type 3 in drawGlyph a glyph image chosen by frame. Both
 * tile drawers map the letter through the grid first and turn a right anchor into a left shift of
 * one tile width. Tile widths and line heights fall back to measurements of font 1 when the image
 * fields are null. wrapText splits text on backslash tags and spaces to fit a pixel width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Provides shared font instances and text helpers.
 */
public final class FontManager {
	// fonts are created on first use
	private static Font2 smallFont;
	private static Font2 mediumFont;
	private static Font2 largeFont;
	private static Font2 hugeFont;

	// font names and sizes come from the strings table
	public static final Font2 getFont(final int type) {
		// Each type's font is built on its first request and the same instance is returned
		// afterwards; any type other than 1 to 4 returns null.
		switch (type) {
		case 1:
			if (smallFont == null) {
				smallFont = new Font2(Strings.getFontName(
					  27),
										   Strings.getFontSize(
											   45),
				null);
			}
			return smallFont;
		case 2:
			if (mediumFont == null) {
				mediumFont = new Font2(Strings.getFontName(
					  28),
										   Strings.getFontSize(
											   44),
				null);
			}
			return mediumFont;
		case 3:
			if (largeFont == null) {
				largeFont = new Font2(Strings.getFontName(
					  29),
										  Strings.getFontSize(
											  42),
				null);
			}
			return largeFont;
		case 4:
			if (hugeFont == null) {
				hugeFont = new Font2(Strings.getFontName(
					  30),
										 Strings.getFontSize(
											 43),
				null);
			}
			return hugeFont;
		default:
			return null;
		}
	}

	// draws the letter, then its symbol value at the offset corner
	private static void drawChar(final Graphics g, final Font2 font, final char ch,
					  final int x, final int y) {
		// The letter is drawn top-left at (x, y), while its score is anchored bottom-right at the
		// offset point, so the two offsets decide where inside the tile the score sits.
		font.drawString(g, String.valueOf(ch), x, y,
							  Graphics.LEFT | Graphics.TOP);
		String index = String.valueOf(Engine.wordGrid.letterScore(ch));
		Images.symbolFont.drawString(g, index,
										 x + Images.symbolOffsetX, y
										 + Images.symbolOffsetY,
										 Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Draws a letter tile with the symbol font of the given type.
	 */
	public static final void drawSymbol(final Graphics g, final int symbolType,
						   final boolean active, final char ch, int x,
						   final int y, final int anchor) {
		final char sym = Engine.wordGrid.mapChar(ch);
		// A right anchor moves x left by one tile width so the tile ends at the given x; no other
		// anchor bit is read, and drawing stays top-left.
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= getSymbolWidth(symbolType);
		}
		// Types 1 and 2 share one pair of sheets, with active choosing symbolsA over symbolsB; a
		// type outside 1 to 3 draws nothing.
		switch (symbolType) {
		case 1:
		case 2:
			{
				final Font2 sheet = active ? Images.symbolsA
												  : Images.symbolsB;
				drawChar(g, sheet, sym, x, y);
			}
			break;
		case 3:
			{
				final Font2 block = active ? Images.symbolsC
												 : Images.symbolsD;
				drawChar(g, block, sym, x, y);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a letter tile, or for type 3 the glyph image chosen by frame.
	 */
	public static final void drawGlyph(final Graphics g, final int symbolType, final int frame,
					   final boolean active, final char ch, int x,
					   final int y, final int anchor) {
		final char sym = Engine.wordGrid.mapChar(ch);
		if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= getSymbolWidth(symbolType);
		}
		switch (symbolType) {
		case 1:
		case 2:
			{
				final Font2 face = active ? Images.symbolsA
												  : Images.symbolsB;
				drawChar(g, face, sym, x, y);
			}
			break;
		case 3:
			{
				// Frame 0 picks glyphB when active and glyphA otherwise, frames 1 and 2 ignore
				// active, and any other frame draws nothing; anchor 0 places the image top-left in
				// MIDP.
				if (frame == 0) {
					g.drawImage(active ? Images.glyphB : Images.glyphA,
											x, y,
							  0);
				} else if (frame == 1) {
					g.drawImage(Images.glyphC, x, y,
								0);
				} else if (frame == 2) {
					g.drawImage(Images.glyphD, x, y,
								0);
				}
			}
			break;
		}
	}

	/**
	 * Wraps text to the given width. "\n" in the text starts a new line and
	 * "\p" a new page; only the lines of the first page are returned.
	 */
	public static final String[] wrapText(final String text, final int width,
								  final Font2 font) {
		final int maxlen = text.length();
		Vector linelist = new Vector();
		Vector currLine = null;
		int start = 0, runningWidth = 0;
		String word = null;
		font.getHeight();
		int exitCondition;
		int nextNewLine = 0, nextNewPage = 0;
		boolean breakPage, breakLine, noFit;
		// The tags are two-character sequences, a backslash followed by n or p, not control
		// characters.
		final String nlTag = "\\n", pgTag = "\\p";
		int nltaglen = nlTag.length(), pgtaglen = pgTag.length();
		do {
			breakLine = false;
			breakPage = false;
			noFit = false;
			if (currLine == null) {
				currLine = new Vector ();
			}
			// A tag position is searched again only once start has passed it, so the same tag is
			// not looked up on every line.
			if (nextNewLine <= start) {
				nextNewLine = text.indexOf(nlTag, start);
				if (nextNewLine == -1) {
					nextNewLine = maxlen;
				}
			}
			if (nextNewPage <= start) {
				nextNewPage = text.indexOf(pgTag, start);
				if (nextNewPage == -1) {
					nextNewPage = maxlen;
				}
			}
			int end;
			// The nearer tag ends this segment and exitCondition skips past it; when neither tag
			// remains, both equal maxlen and the segment runs to the end of the text.
			if (nextNewPage < nextNewLine) {
				breakPage = true;
				breakLine = true;
				end = nextNewPage;
				exitCondition = end + pgtaglen;
			} else if (nextNewLine < nextNewPage) {
				breakLine = true;
				end = nextNewLine;
				exitCondition = end + nltaglen;
			} else {
				end = maxlen;
				exitCondition = end;
			}
			int endOfWord = text.indexOf(' ', start);
			if (endOfWord == -1) {
				endOfWord = maxlen;
			}
			endOfWord = Math.min(endOfWord, end);
			int currWidth = font.stringWidth(text.substring(start, endOfWord))
								+ runningWidth;
			int oldEnd = -1;
			// Words are added while the width stays below the limit, and oldEnd keeps the end of
			// the longest run that fit; for "one two" where only "one" fits, oldEnd stops at 3.
			while (currWidth < width && endOfWord != -1) {
				oldEnd = endOfWord;
				if (endOfWord == end) {
					break;
				}
				endOfWord = text.indexOf(' ', endOfWord + 1);
				if (endOfWord > end || endOfWord == -1) {
					endOfWord = end;
				}
				currWidth = font.stringWidth(text.substring(start, endOfWord))
									+ runningWidth;
			}
			if (oldEnd == -1) {
				// not even the first word fits; it is cut inside below
				noFit = true;
			} else if (oldEnd < end) {
				// The line is cut after the last fitting word and the next pass starts past its
				// space, so "one" becomes a line and the pass at 4 takes "two"; a pending page tag
				// waits, since its cached position is still ahead.
				end = oldEnd;
				exitCondition = oldEnd + 1;
				breakLine = true;
				breakPage = false;
			}
			final int tempWidth = runningWidth
							  + font.stringWidth(text.substring(start,
										  end));
			word = text.substring(start, end);
			if (noFit) {
				// Characters are added one at a time, and the longest prefix narrower than width
				// becomes the line.
				exitCondition = start;
				while (true) {
					exitCondition++;
					String thisWord = text.substring(start, exitCondition);
					if (font.stringWidth(thisWord) < width) {
						word = thisWord;
						if (exitCondition < maxlen) {
							continue;
						}
					} else {
						exitCondition--;
					}
					breakLine = true;
					break;
				}
			}
			// Width carries over only when nothing broke, which happens when the rest of the text
			// fits; the loop then ends and the leftover word is added after it.
			runningWidth = tempWidth;
			if (breakLine) {
				currLine.addElement(word);
				word = null;
				runningWidth = 0;
			}
			if (breakPage) {
				linelist.addElement(currLine);
				currLine = null;
			}
			start = exitCondition;
		} while (exitCondition < maxlen);
		if (currLine != null) {
			if (word != null) {
				currLine.addElement(word);
			}
			linelist.addElement(currLine);
		}
		// Every page is converted to arrays, but only the first page's lines are returned.
		final String[][] strLines = new String[linelist.size()][];
		for (int i = 0; i < linelist.size(); i++) {
			currLine = (Vector) linelist.elementAt(i);
			int count = currLine.size();
			strLines[i] = new String[count];
			for (int j = 0; j < count; j++) {
				strLines[i][j] = (String) currLine.elementAt(j);
			}
		}
		return strLines[0];
	}

	/**
	 * Returns the width of a symbol tile of the given type.
	 */
	public static final int getSymbolWidth(final int type) {
		// If "QU" measures 12 pixels in font 1, type 3 falls back to 8 and types 1 and 2 to 12.
		final Font2 small = getFont(1);
		final int defaultWidth = small.stringWidth("QU");
		if (type != 1 && type != 2) {
			if (Images.glyphA != null) {
				return Images.glyphA.getWidth();
			}
			return defaultWidth * 2 / 3;
		}
		if (Images.symbolsA != null) {
			return Images.symbolsA.stringWidth("A");
		}
		return defaultWidth;
	}

	/**
	 * Returns the height of a symbol tile row.
	 */
	public static final int getLineHeight() {
		int defaultAmount;
		if (Images.symbolsA != null) {
			defaultAmount = Images.symbolsA.getHeight();
		} else {
			final Font2 small = getFont(1);
			// The fallback is one and a half heights of font 1, for example 10 + 5 = 15.
			defaultAmount = small.getHeight() + small.getHeight() / 2;
		}
		return defaultAmount;
	}

	/**
	 * Returns the height of the status icon, or 4 when it is not loaded.
	 */
	public static final int getIconHeight() {
		if (Images.statusIcon != null) {
			return Images.statusIcon.getHeight();
		}
		return 4;
	}
}
