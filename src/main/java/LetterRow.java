import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Manages the letter tiles shown next to a unit.
 */
public final class LetterRow {

	private Unit unit;
	private Vector letters;
	private int delay;

	// true while the reveal animation is running
	public boolean busy;

	/**
	 * Creates an empty letter row for the given unit.
	 * @param unit the unit that owns these tiles.
	 */
	public LetterRow(final Unit unit) {
		this.unit = unit;
		letters = new Vector();
	}

	/**
	 * Returns the horizontal step from the given tile to the next one.
	 * @param  l a tile in the row.
	 * @return  the pixel step, signed by the unit's direction.
	 */
	public final int widthOf(final Tile l) {
		// Tiles overlap by a quarter of a type-1 symbol width, and the direction sign makes the
		// row grow left or right. A tile measure of 20 with a symbol width of 16 gives a step of
		// 16, or -16.
		return (l.measure()
						- FontManager.getSymbolWidth(1) / 4)
					   * unit.getDirection();
	}

	/**
	 * Appends a tile after the last one, or at the unit's position if the row is empty.
	 * @param letter  the letter shown on the tile.
	 * @param type  the tile type.
	 */
	public final void addLetter(final char letter, final char type) {
		// Folded units get no new tiles.
		if (unit.folded) {
			return;
		}
		Actor l = new Tile(type, false, letter, unit.getAnchor ());
		if (letters.size() == 0) {
			l.posX = unit.getX();
			l.posY = unit.getY();
		} else {
			Tile prev = (Tile)letters.elementAt (letters.size() - 1);
			l.posX = prev.posX + widthOf(prev);
			l.posY = prev.posY;
		}
		letters.addElement(l);
	}

	/**
	 * Sets the active flag on every tile.
	 */
	public final void showAll() {
		for (int i = 0; i < letters.size(); i++) {
			((Tile)letters.elementAt (i)).active = true;
		}
	}

	/**
	 * Clears the active flag on every tile.
	 */
	public final void hideAll() {
		for (int i = 0; i < letters.size(); i++) {
			((Tile)letters.elementAt (i)).active = false;
		}
	}

	/**
	 * Removes all tiles.
	 */
	public final void clear() {
		letters.removeAllElements();
	}

	/**
	 * Picks a random count and queues a step-up and step-down animation
	 * on that many tiles, one after another.
	 * @return  the picked count.
	 */
	public final int startBounce() {
		if (unit.folded) {
			return 0;
		}
		byte[] rest = new byte[] { 5, 25, 10, 40 };
		int total = Engine.pickWeighted(rest);
		// The loop stops at the last tile even when the picked count is larger, but the full count
		// is still returned.
		for (int i = 0; i < letters.size() && i < total; i++) {
			Actor l = (Actor)letters.elementAt (i);
			// Tile i rises i*100 ms after tile 0. The delays on both sides of the hold add up to
			// 500 + total*100 ms, so with total 3 each tile stays up 800 ms and the tiles drop in
			// the order they rose.
			l.addTask(new Delay(i * 100));
			l.addTask(new CountSetter(1));
			l.addTask(new Delay(100));
			l.addTask(new CountSetter(2));
			l.addTask(new Delay(100));
			l.addTask(new CountSetter(3));
			l.addTask(new Delay(500
					+ (total - i) * 100));
			l.addTask(new Delay(i * 100));
			l.addTask(new CountSetter(2));
			l.addTask(new Delay(100));
			l.addTask(new CountSetter(1));
			l.addTask(new Delay(100));
			l.addTask(new CountSetter(0));
		}
		return total;
	}

	/**
	 * Returns whether no tile has queued tasks left.
	 * @return true when all animations are done.
	 */
	public final boolean allFinished() {
		for (int i = 0; i < letters.size(); i++) {
			if (((Actor)letters.elementAt (i)).hasTasks()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Moves every tile back to the unit's position.
	 */
	public final void resetPositions() {
		if (unit.folded) {
			return;
		}
		for (int i = 0; i < letters.size(); i++) {
			Actor l = (Actor)letters.elementAt (i);
			l.addTask(new Move(unit.getX(), unit.getY(),
																1000));
		}
	}

	/**
	 * Adds tiles spelling the unit's last message that fan out, wait and
	 * fade back into the unit. The message is reversed from seat 3 on.
	 */
	public final void startReveal() {
		if (unit.folded) {
			return;
		}
		// busy stays true until finishReveal sees every tile with no tasks left.
		busy = true;
		String toShow = unit.word;
		if (unit.seat >= 3) {
			toShow = (new StringBuffer (toShow).reverse()).toString();
		}
		// Each tile starts hidden at the unit, fades in, and moves i type-2 widths along the
		// unit's direction. It then waits 1 s, returns and fades out.
		for (int i = 0; i < toShow.length(); i++) {
			int baseX = unit.getX();
			int baseY = unit.getY();
			Tile l = new Tile(2, true,
										toShow.charAt(i),
										unit.getAnchor ());
			l.posX = baseX;
			l.posY = baseY;
			l.visible = false;
			l.addTask(new Fade(true));
			l.addTask(new Move(baseX
							+ FontManager.getSymbolWidth(2)
							* i * unit.getDirection(),
							baseY, 1000));
			l.addTask(new Delay(1000));
			l.addTask(new Move(baseX, baseY, 1000));
			l.addTask(new Fade(false));
			letters.addElement(l);
		}
	}

	/**
	 * Returns whether all tiles are done and, if so, ends the reveal.
	 * @return true when all animations are done.
	 */
	public final boolean finishReveal() {
		for (int i = 0; i < letters.size(); i++) {
			if (((Actor)letters.elementAt (i)).hasTasks()) {
				return false;
			}
		}
		busy = false;
		return true;
	}

	/**
	 * Drops all queued tasks and hides every tile.
	 */
	public final void stopAnimations() {
		for (int i = 0; i < letters.size(); i++) {
			Actor l = (Actor)letters.elementAt (i);
			// Tiles stop where they are and stay in the row until clear() is called.
			l.clearTasks();
			l.visible = false;
		}
	}

	/**
	 * Draws every tile.
	 * @param g the graphics surface to draw onto.
	 */
	public final void paint(final Graphics g) {
		for (int i = 0; i < letters.size(); i++) {
			((Tile)letters.elementAt (i)).paintTile(g);
		}
	}

	/**
	 * Advances the tile animations.
	 * @param elapsed the time passed since the last frame.
	 */
	public final void update(final int elapsed) {
		for (int i = 0; i < letters.size(); i++) {
			((Tile)letters.elementAt (i)).runTasks(elapsed);
		}
		if (delay > 0) {
			delay -= elapsed;
		}
	}
}
