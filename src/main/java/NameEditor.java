/*
 * Keeps a row of letter tiles from which the player builds a word, and draws that row at the
 * bottom of the screen. Three parallel buffers hold each tile's character, type and raised flag,
 * and every move, insert, swap or delete is applied to all three at the same index so they stay
 * aligned. The first wordLength tiles form the word being built and the rest are free tiles;
 * handleKey dispatches each key by state to the editing helpers and then recomputes the score text
 * that paint shows beside the tiles. The owner GameScreen receives finished words through
 * submitWord and supplies new letters during an exchange, while the static layout is computed
 * lazily on the first paint or getTopY call.
 */
import javax.microedition.lcdui.Graphics;

final class NameEditor {
    private GameScreen owner;
    // 0 = editing, 1 = choosing letters to exchange, 2 = confirming an empty entry, 3 = entering a word, 4 = done
    private int state = 0;
    /**
     * Tile characters: indexes 0 to wordLength-1 are the word and the rest are free tiles; must
     * stay the same length as types and flags.
     */
    private StringBuffer chars = new StringBuffer();
    /**
     * Per-tile type code passed to FontManager.drawSymbol, moved in step with chars.
     */
    private StringBuffer types = new StringBuffer();
    // one flag per letter: 'U' = raised (selected), 'D' = lowered
    private StringBuffer flags = new StringBuffer();
    /**
     * Score of the current word as text, rebuilt by refreshScore after each handled key in states
     * 0, 1 and 3.
     */
    private String scoreText = "0";
    /**
     * Index of the tile under the cursor, over the whole buffer, so it can point at a word tile or
     * a free tile.
     */
    private int cursor = 0;
    /**
     * Count of leading tiles that make up the word; tiles from this index on are free.
     */
    private int wordLength = 0;
    private String[] helpLines;
    /**
     * Static layout: _ylock is the line above the icon row, _yfree sits one text line and 4 pixels
     * higher where the tiles are drawn, and _xstart is the width of the score column on the left.
     */
    private static int _ylock;
    private static int _yfree;
    private static int _xstart;

    public NameEditor(GameScreen owner) {
        this.owner = owner;
    }

    /**
     * A zero field is what triggers this, so it runs again whenever the computed value is itself
     * zero.
     */
    private static void initLayout() {
        _ylock = Engine.getScreenHeight() - FontManager.getIconHeight();
        _yfree = _ylock - FontManager.getLineHeight() - 4;
        Font2 font = FontManager.getFont(1);
        _xstart = font.stringWidth("S") * 3;
    }

    /**
     * Computes the layout first if needed, so callers can use it before any paint.
     */
    public static final int getTopY() {
        if (_yfree == 0) {
            initLayout();
        }
        return _yfree;
    }

    public final char charAt(int i) {
        return this.chars.charAt(i);
    }

    /**
     * New tiles join the free area, lowered, and all three buffers grow by one.
     */
    public final void addChar(char ch, char type) {
        this.chars.append(ch);
        this.types.append(type);
        this.flags.append('D');
    }

    /**
     * The message depends on whether the owner has a non-empty bestLabel; state 3 is the only
     * state where confirmEntry submits a word.
     */
    public final void promptWord() {
        Engine.getInstance().setSoftKeys(2);
        if (this.owner.bestLabel != null && this.owner.bestLabel.length() > 0) {
            this.wrapHelp(Strings.get(85));
        } else {
            this.wrapHelp(Strings.get(88));
        }

        this.state = 3;
    }

    /**
     * In state 1 toggled tiles are marked for replacement instead of being moved.
     */
    public final void promptExchange() {
        Engine.getInstance().setSoftKeys(3);
        this.wrapHelp(Strings.get(86));
        this.state = 1;
    }

    public final boolean isDone() {

        return this.state == 4;
    }

    public final boolean isEditable() {

        return this.state != 1;
    }

    private boolean isRaised(int index) {

        return this.flags.charAt(index) == 'U';
    }

    private String getWord() {
        return this.chars.toString().substring(0, this.wordLength);
    }

    private void refreshScore() {
        this.scoreText = Integer.toString(Engine.wordGrid.wordScore(this.getWord()));
    }

    public final void handleKey(int key) {
        // No key is handled while the owner is inactive or busy or while there are no tiles,
        // because the helpers read the buffers at cursor.
        if (!this.owner.isActive() || this.owner.busy || this.chars.length() == 0) {
            return;
        }

        // Any handled key dismisses the help box.
        if (this.helpLines != null) {
            this.helpLines = null;
        }

        switch (this.state) {

            case 0:
            case 1:
            case 3:
                if (key == 0) {
                    this.moveCursor(-1);
                } else if (key == 1) {
                    this.moveCursor(1);
                } else if (key == 2) {
                    this.toggleLetter();
                } else if (key == 3) {
                    this.reset();
                } else if (key == 4) {
                    this.moveCharBack();
                } else if (key == 5) {
                    this.shuffle();
                } else if (key == 6) {
                    this.confirmEntry();
                } else if (key == 13) {
                    Engine.getInstance().showMenu();
                }

                // The score is recomputed after every key in these states, even one that changed
                // nothing.
                this.refreshScore();
                break;

            // Confirming an empty word: key 3 submits an empty word with score 0 and finishes; any
            // other key returns to word entry.
            case 2:
                if (key == 3) {
                    this.owner.submitWord("", 0);
                    this.state = 4;
                } else {
                    this.state = 3;
                }
        }

    }

    /**
     * With a raised tile outside exchange mode the cursor carries that tile; with a lowered tile
     * it only moves.
     */
    private void moveCursor(int step) {
        if (this.isRaised(this.cursor) && this.state != 1) {
            // Example: wordLength 3, raised tile at cursor 2, step +1: 2+1 equals 3, so wordLength
            // drops to 2 and the tile, still at index 2, becomes the first free tile. Stepping
            // left from the first free tile pulls it into the word the same way.
            if (step > 0 && this.cursor + step == this.wordLength) {
                --this.wordLength;
            } else if (step < 0 && this.cursor == this.wordLength) {
                ++this.wordLength;
            } else {
                // A carried tile stops at the buffer ends instead of wrapping.
                if (step < 0 && this.cursor == 0) {
                    return;
                }

                if (step > 0 && this.cursor == this.chars.length() - 1) {
                    return;
                }

                // Shifts the tile one place in all three buffers and keeps the cursor on it.
                char ch = this.chars.charAt(this.cursor);
                this.chars.deleteCharAt(this.cursor);
                this.chars.insert(this.cursor + step, ch);
                char type = this.types.charAt(this.cursor);
                this.types.deleteCharAt(this.cursor);
                this.types.insert(this.cursor + step, type);
                char flag = this.flags.charAt(this.cursor);
                this.flags.deleteCharAt(this.cursor);
                this.flags.insert(this.cursor + step, flag);
                this.cursor += step;
            }
        } else if (step < 0 && this.cursor == 0) {
            this.cursor = this.chars.length() - 1;
        } else if (step > 0 && this.cursor == this.chars.length() - 1) {
            this.cursor = 0;
        } else {
            this.cursor += step;
        }
    }

    /**
     * A lowered free tile outside exchange mode moves to the end of the word while the word is
     * shorter than maxLength; every other case flips the tile's raised flag.
     */
    private void toggleLetter() {
        if (!this.isRaised(this.cursor) && this.cursor >= this.wordLength && this.state != 1) {
            if (this.wordLength < Engine.wordGrid.maxLength) {
                char ch = this.chars.charAt(this.cursor);
                this.chars.deleteCharAt(this.cursor);
                this.chars.insert(this.wordLength, ch);
                char type = this.types.charAt(this.cursor);
                this.types.deleteCharAt(this.cursor);
                this.types.insert(this.wordLength, type);
                char flag = this.flags.charAt(this.cursor);
                this.flags.deleteCharAt(this.cursor);
                this.flags.insert(this.wordLength, flag);
                // Removing the tile at cursor and inserting it at wordLength shifts the free tiles
                // in between one place right, so cursor+1 lands on the tile that followed it.
                // Example: 7 tiles, wordLength 2, cursor 4: tile 4 goes to index 2, old tiles 2
                // and 3 become 3 and 4, and the cursor becomes 5; min keeps it on the last tile.
                this.cursor = Math.min(this.cursor + 1, this.chars.length() - 1);
                ++this.wordLength;
            }
        } else {
            // In exchange mode at most 4 tiles may be raised; raising a fifth is ignored, while
            // lowering a raised tile is still allowed.
            if (this.state == 1 && !this.isRaised(this.cursor)) {
                int raised = 0;

                for (int i = 0; i < this.chars.length(); ++i) {
                    if (this.isRaised(i)) {
                        ++raised;
                    }
                }

                if (raised == 4) {
                    return;
                }
            }

            this.flags.setCharAt(this.cursor, this.isRaised(this.cursor) ? 'D' : 'U');
        }
    }

    /**
     * Returns every tile to the free area and lowers it; buffer order is kept, and only wordLength
     * goes back to 0.
     */
    private void reset() {
        this.cursor = 0;

        for (int i = 0; i < this.flags.length(); ++i) {
            this.flags.setCharAt(i, 'D');
        }

        this.wordLength = 0;
    }

    /**
     * A raised word tile is first moved to the word's last slot, so shrinking wordLength drops
     * that tile out; otherwise the last word tile drops out. The cursor ends on the first free
     * tile, and at wordLength 0 only the cursor moves, to 0.
     */
    private void moveCharBack() {
        if (this.isRaised(this.cursor) && this.cursor < this.wordLength) {
            char ch = this.chars.charAt(this.cursor);
            this.chars.deleteCharAt(this.cursor);
            this.chars.insert(this.wordLength - 1, ch);
            char type = this.types.charAt(this.cursor);
            this.types.deleteCharAt(this.cursor);
            this.types.insert(this.wordLength - 1, type);
            char flag = this.flags.charAt(this.cursor);
            this.flags.deleteCharAt(this.cursor);
            this.flags.insert(this.wordLength - 1, flag);
        }

        this.wordLength = Math.max(this.wordLength - 1, 0);
        this.cursor = this.wordLength;
    }

    /**
     * Reorders only the free tiles with 30 random pairwise swaps; word tiles keep their places,
     * and all flags are lowered first so no tile stays raised.
     */
    private void shuffle() {
        if (this.wordLength == this.chars.length()) {
            return;
        }

        for (int i = 0; i < this.flags.length(); ++i) {
            this.flags.setCharAt(i, 'D');
        }

        for (int n = 0; n < 30; ++n) {
            // Each index is a random value over the count of free tiles offset by wordLength, so
            // swaps stay in the free area; equal picks are skipped.
            int first = Engine.random(this.chars.length() - this.wordLength) + this.wordLength;
            int second = Engine.random(this.chars.length() - this.wordLength) + this.wordLength;
            if (first != second) {
                char tmp = this.chars.charAt(first);
                this.chars.setCharAt(first, this.chars.charAt(second));
                this.chars.setCharAt(second, tmp);
                tmp = this.types.charAt(first);
                this.types.setCharAt(first, this.types.charAt(second));
                this.types.setCharAt(second, tmp);
                tmp = this.flags.charAt(first);
                this.flags.setCharAt(first, this.flags.charAt(second));
                this.flags.setCharAt(second, tmp);
            }
        }

    }

    private void confirmEntry() {
        // Exchange: each raised tile gets a new character from owner.drawLetter at its index, then
        // all tiles are lowered and editing resumes in state 0.
        if (this.state == 1) {
            for (int i = 0; i < this.chars.length(); ++i) {
                if (this.flags.charAt(i) == 'U') {
                    this.chars.setCharAt(i, this.owner.drawLetter(i));
                }
            }

            for (int i = 0; i < this.flags.length(); ++i) {
                this.flags.setCharAt(i, 'D');
            }

            Engine.getInstance().setSoftKeys(1);
            this.state = 0;
        } else if (this.wordLength == 0 && this.state == 3) {
            this.wrapHelp(Strings.get(87));
            this.state = 2;
        } else if (this.wordLength != 0 && this.wordLength <= Engine.wordGrid.maxLength) {
            // wordGrid is reset before the lookup; only state 3 submits a valid word, while in
            // state 0 a valid word only shows a message.
            String word = this.getWord();
            Engine.wordGrid.reset();
            if (Engine.wordGrid.isWord(word)) {
                if (this.state == 3) {
                    this.owner.submitWord(word, Engine.wordGrid.wordScore(word));
                    Engine.playSound(36);
                    this.state = 4;
                    Engine.getInstance().setSoftKeys(0);
                } else {
                    this.wrapHelp(Strings.get(89));
                }
            } else {
                this.wrapHelp(Strings.get(90));
            }
        }

    }

    public final void paint(Graphics g) {
        if (_ylock == 0) {
            initLayout();
        }

        // Raised tiles are drawn a fifth of a line higher; a line height of 15 gives -3.
        int raiseOffset = -(FontManager.getLineHeight() / 5);
        Font2 smallFont = FontManager.getFont(1);
        Font2 bigFont = FontManager.getFont(2);
        // + binds tighter than >>, so labelX is (2 + _xstart) / 2, the middle of the score column.
        int labelX = 2 + _xstart >> 1;
        String label = Strings.get(91);
        int labelStep = smallFont.getHeight() * 4 / 5;
        // The label takes one step per character plus a spare step, and the big-font score below
        // it ends one step above _ylock.
        int labelHeight = labelStep * (label.length() + 1);
        int labelY = _ylock - (labelHeight + bigFont.getHeight() + labelStep);
        // the label is drawn vertically, one character per line
        for (int i = 0; i < label.length(); ++i) {
            smallFont.drawString(g, label.substring(i, i + 1), labelX, labelY + i * labelStep, Graphics.TOP | Graphics.HCENTER);
        }

        int scoreY = labelY + labelHeight;
        g.setColor(9201719);
        // Two vertical lines and a top line frame the score column from one step above the label
        // down to _ylock.
        g.drawLine(2, labelY - labelStep, 2, _ylock);
        g.drawLine(2 + _xstart, labelY - labelStep, 2 + _xstart, _ylock);
        g.drawLine(2, labelY - labelStep, 2 + _xstart, labelY - labelStep);
        bigFont.drawString(g, this.scoreText, labelX, scoreY, Graphics.TOP | Graphics.HCENTER);
        g.setColor(9201719);
        g.drawLine(2, _ylock, GameMIDlet.screenWidth, _ylock);
        g.drawLine(2 + _xstart, _yfree, GameMIDlet.screenWidth, _yfree);

        int x;
        // Word tiles run left to right from just right of the score column.
        for (int i = 0; i < this.wordLength; ++i) {
            x = 4 + _xstart + i * FontManager.getSymbolWidth(2);
            FontManager.drawSymbol(g, this.types.charAt(i), true, this.chars.charAt(i), x, _yfree + 2 + (this.isRaised(i) ? raiseOffset : 0), Graphics.TOP | Graphics.LEFT);
        }

        int symbolWidth = FontManager.getSymbolWidth(2);
        // Free tiles keep a fixed slot per buffer index, right-aligned so the last tile ends one
        // pixel from the right edge, and slots of tiles moved into the word stay empty. Example:
        // width 176 and 7 tiles of 16 pixels give freeX = 176 - 112 - 1 = 63, so tile 6 is drawn
        // at 159.
        int freeX = GameMIDlet.screenWidth - this.chars.length() * symbolWidth - 1;

        for (int i = this.wordLength; i < this.chars.length(); ++i) {
            x = freeX + i * symbolWidth;
            FontManager.drawSymbol(g, this.types.charAt(i), false, this.chars.charAt(i), x, _yfree + 2 + (this.isRaised(i) ? raiseOffset : 0), Graphics.TOP | Graphics.LEFT);
        }

        if (this.chars.length() > 0 && this.owner.isActive()) {
            // Centres the 7-pixel-wide arrow over the tile; a symbol width of 16 gives an offset
            // of 5.
            int cursorOffset = symbolWidth - 6 >> 1;
            int cursorX;
            if (this.cursor < this.wordLength) {
                cursorX = cursorOffset + (4 + _xstart + this.cursor * symbolWidth);
            } else {
                cursorX = cursorOffset + (freeX + this.cursor * symbolWidth);
            }

            // The arrow sits 3 pixels above the tile row and rises with a raised tile; it gets a
            // yellow fill first, then a black outline.
            int cursorY = _yfree - 3 + (this.isRaised(this.cursor) ? raiseOffset : 0);
            g.setColor(16776960);
            g.drawLine(cursorX + 1, cursorY + 1, cursorX + 5, cursorY + 1);
            g.drawLine(cursorX + 2, cursorY + 2, cursorX + 4, cursorY + 2);
            g.setColor(0);
            g.drawLine(cursorX, cursorY, cursorX + 6, cursorY);
            g.drawLine(cursorX + 6, cursorY, cursorX + 3, cursorY + 3);
            g.drawLine(cursorX + 3, cursorY + 3, cursorX, cursorY);
        }

        if (this.helpLines != null) {
            // The help box sits one icon height above the tile row and takes 3/4 of the screen
            // width, centred, which matches the wrap width in wrapHelp.
            int boxY = getTopY() - FontManager.getIconHeight() - measureLines(this.helpLines);
            int boxWidth = GameMIDlet.screenWidth * 3 / 4;
            x = GameMIDlet.screenWidth - boxWidth >> 1;
            drawTextBox(g, this.helpLines, x, boxY, boxWidth);
        }

    }

    /**
     * Box height is one big-font line per entry plus half a line of padding; a font height of 12
     * and 3 lines give 42.
     */
    public static final int measureLines(String[] lines) {
        Font2 font = FontManager.getFont(2);
        return font.getHeight() * lines.length + (font.getHeight() >> 1);
    }

    /**
     * Stores the box position and height in BattleScreen's panel fields, fills black one pixel
     * beyond each side, outlines in yellow, and draws the lines from 3 pixels below the top,
     * centred on the screen's middle column instead of on x.
     */
    public static final void drawTextBox(Graphics g, String[] lines, int x, int y, int width) {
        Font2 font = FontManager.getFont(2);
        int height = measureLines(lines);
        int centerX = GameMIDlet.screenWidth >> 1;
        BattleScreen.panelX = x;
        BattleScreen.panelY = y;
        BattleScreen.panelHeight = height;
        g.setColor(0);
        g.fillRect(x - 1, y - 1, width + 3, height + 3);
        g.setColor(16776960);
        g.drawRect(x, y, width, height);
        y += 3;

        for (int i = 0; i < lines.length; ++i) {
            font.drawString(g, lines[i], centerX, y + i * font.getHeight(), Graphics.HCENTER);
        }

    }

    /**
     * Wraps the message at 3/4 of the screen width to fit the box paint draws; the lines stay
     * shown until the next handled key.
     */
    private void wrapHelp(String message) {
        Font2 font = FontManager.getFont(2);
        this.helpLines = FontManager.wrapText(message, GameMIDlet.screenWidth * 3 / 4, font);
    }
}
