import javax.microedition.lcdui.Graphics;

/**
 * Popup box drawn over the battle screen. It works in one of three modes:
 * a price popup whose amount changes after a delay (mode 0), the betting
 * chooser of a player (mode 1), or a plain text notice (mode 2).
 */
public final class SpeechBubble {

	// shared layout values, computed once by initLayout()
	private static int boxHeight = 0;
	private static int boxWidth = 0;
	private static int padding = 0;
	private static int boxX = 0;
	private static int textX = 0;
	private static int textY = 0;
	private static int contentWidth = 0;
	private static int valueY = 0;
	private static int labelWidth = 0;
	private static int spacing = 0;
	private static int maxTextWidth;

	private int mode;
	private int slot;
	private String title;
	private String subtitle;
	private String message;
	private int amount;
	private int maxAmount;
	private FloatingLabel effects;
	private int timer;
	private int textCenterX;
	private Unit unit;
	private BattleScreen battle;
	private boolean waiting;

	/**
	 * Creates the betting chooser of a player.
	 */
	public SpeechBubble(final Unit unit, final BattleScreen battle) {
		mode = 1;
		this.unit = unit;
		this.battle = battle;
		// The layout is computed once, by the first bubble or call that needs it. boxWidth stays 0
		// until then.
		if (boxWidth == 0) {
			initLayout ();
		}
	}

	/**
	 * Creates a price bubble. When the two amounts differ, the message
	 * floats over to the price position after a delay and the shown
	 * amount switches.
	 */
	public SpeechBubble(final int slot, final String unitName,
						final String statusLabel, final String statusValue,
						final int countA, final int countB) {
		if (boxWidth == 0) {
			initLayout ();
		}
		mode = 0;
		this.slot = slot;
		this.title = unitName;
		this.subtitle = statusLabel;
		this.message = statusValue;
		this.amount = countA;
		this.maxAmount = countB;
		int top = computeTop(slot);
		// The box is centred horizontally, so a 176-pixel screen with a 120-pixel box gives a left
		// edge of 28.
		int left = (GameMIDlet.screenWidth - boxWidth) >> 1;
		this.textCenterX = left + getContentWidth()
										  + (getLabelWidth() / 2);
		// With differing amounts the timer runs 2500 ms. The label waits 1000 ms and moves for 500
		// ms, and paint switches to maxAmount once fewer than 1000 ms remain, right as the move
		// ends.
		if (countA != countB) {
			timer = 2500;
			int moveX = left + getTextX();
			int moveY = top + getTextY();
			effects = new FloatingLabel(2, statusValue);
			effects.posX = textCenterX;
			effects.posY = moveY;
			effects.addTask(new Delay(1000));
			effects.addTask(new Move(moveX, moveY, 500));
			effects.addTask(new Fade(false));
			// The static value line is cleared so that only the floating label shows it.
			this.message = null;
		} else {
			timer = 1000;
		}
	}

	/**
	 * Creates a text notice bubble that stays until it is dismissed.
	 */
	public SpeechBubble(final Unit unit) {
		// No layout is computed here; drawBubble does it on first paint.
		mode = 2;
		this.unit = unit;
	}

	// measures the widest bubble text and computes the box geometry
	private static void initLayout() {
		Font2 body = FontManager.getFont(1);
		Font2 label = FontManager.getFont(2);
		maxTextWidth = 0;
		// maxTextWidth becomes the widest of these strings, each formatted with "10" as its value.
		measure(body, 103);
		measure(body, 104);
		measure(body, 106);
		measure(body, 105);
		measure(body, 108);
		measure(body, 109);
		measure(body, 107);
		padding = body.stringWidth("W") >> 1;
		if (Images.bubbleIcon != null) {
			// The title is drawn half a label line above the box top, and boxHeight adds that half
			// line.
			boxHeight = Images.bubbleIcon.getHeight()
					+ (label.getHeight() / 2);
			boxWidth = Images.bubbleIcon.getWidth()
					+ maxTextWidth
					+ padding * 3;
			textX = padding + (Images.bubbleIcon.getWidth() >> 1);
			// Label 12, body 10 and icon 40 give textY = 6 + 9 + 10 = 25, the bottom of the body
			// line centred in the icon area.
			textY = (label.getHeight() / 2)
					+ ((Images.bubbleIcon.getHeight()
						   - label.getHeight()
						   - body.getHeight()) / 2)
					+ body.getHeight();
			contentWidth = padding * 2 + Images.bubbleIcon.getWidth();
		} else {
			// Without the icon, the text area is as wide as string 102 in the label font plus two
			// paddings.
			final int textAreaWidth = label.stringWidth(Strings.get(102))
										   + 2 * padding;
			final int textAreaHeight = label.getHeight()
										   + body.getHeight();
			boxHeight = body.getHeight() * 3 + (label.getHeight() / 2);
			boxWidth = textAreaWidth + maxTextWidth + padding * 5;
			textX = padding + textAreaWidth / 2;
			textY = (label.getHeight() / 2)
					+ ((textAreaHeight - label.getHeight()
						   - body.getHeight()) / 2)
					+ body.getHeight();
			contentWidth = padding * 2 + textAreaWidth;
		}
		boxX = (GameMIDlet.screenWidth - boxWidth) >> 1;
		labelWidth = maxTextWidth;
		spacing = body.getHeight() * 3;
		// Centres three body lines below the title overhang. Box 40, label 12 and body 10 give 6 +
		// (34 - 30) / 2 = 8.
		valueY = (label.getHeight() / 2)
					 + ((boxHeight - (label.getHeight() / 2) - spacing) >> 1);
	}

	// top edge of the bubble for the given kind, kept above the NameEditor area
	private static int computeTop(final int bubbleKind) {
		int baseline;
		// Kinds 1 and 2 sit at mid-screen or lower, below the lowest computer row. Kind 0 is fixed
		// at 22, and any other kind uses 0.
		switch (bubbleKind) {
		case 0:
			baseline = 22;
			break;
		case 1:
			{
				int height;
				if (Images.symbolsC != null) {
					height = Engine.getBattle().lowestComputerY ()
							+ Images.symbolsC.getHeight();
				} else {
					height = FontManager.getLineHeight();
				}
				baseline = Math.max(GameMIDlet.screenHeight / 2, height);
				break;
			}
		case 2:
			{
				int height;
				if (Images.symbolsC != null) {
					height = Engine.getBattle().lowestComputerY ()
							+ Images.symbolsC.getHeight();
				} else {
					height = FontManager.getLineHeight();
				}
				baseline = Math.max(GameMIDlet.screenHeight / 2, height);
				break;
			}
		default:
			baseline = 0;
			break;
		}
		int maxBaseline = baseline;
		// The box bottom plus a 3-pixel gap is kept above NameEditor's top, even if that lifts the
		// box above the baseline.
		if (maxBaseline + boxHeight + 3 > NameEditor.getTopY()) {
			maxBaseline = NameEditor.getTopY() - boxHeight - 3;
		}
		return maxBaseline;
	}

	/**
	 * Draws the bubble box with a centered title and returns the top edge of the box.
	 */
	public static final int drawBubble(final Graphics g, final String message,
										final int bubbleIndex,
										final int maxTop,
										final boolean showPot) {
		if (boxWidth == 0) {
			initLayout ();
		}
		int top = computeTop(bubbleIndex);
		// A positive maxTop also keeps the box bottom above it. Callers pass -1 to skip this.
		if (maxTop > 0) {
			if (top + boxHeight >= maxTop) {
				top = maxTop - boxHeight;
			}
		}
		g.setColor(0x000000);
		// drawRect spans boxWidth+1 pixels, so a fill from boxX-1 that is 3 pixels wider reaches
		// one pixel past the outline on every side.
		g.fillRect(boxX - 1, top - 1, boxWidth + 3, boxHeight + 3);
		g.setColor(0x8EB2D0);
		g.drawRect(boxX, top, boxWidth, boxHeight);
		Font2 label = FontManager.getFont(2);
		label.drawString(g, message, GameMIDlet.screenWidth >> 1,
							   top - label.getHeight() / 2, Graphics.TOP
									   | Graphics.HCENTER);
		if (showPot) {
			Font2 body = FontManager.getFont(1);
			if (Images.bubbleIcon != null) {
				g.drawImage(Images.bubbleIcon,
										boxX + padding,
										top + (label.getHeight() / 2),
										Graphics.TOP | Graphics.LEFT);
			}
			int textPointX = boxX + textX;
			int textPointY = top + textY - body.getHeight();
			body.drawString(g, Strings.get(102),
							textPointX, textPointY, Graphics.HCENTER);
		}
		return top;
	}

	// widens maxTextWidth to fit the given text formatted with a sample value
	private static void measure(final Font2 body, final int id) {
		String sample = Strings.format(id,
											new String[] { "10" });
		if (body.stringWidth(sample) > maxTextWidth) {
			maxTextWidth = body.stringWidth(sample);
		}
	}

	/**
	 * Returns the horizontal offset of the price inside the bubble.
	 */
	public static final int getTextX() {
		// padding is still 0 before initLayout has run, which triggers the layout here.
		if (padding == 0) {
			initLayout ();
		}
		return textX;
	}

	/**
	 * Returns the vertical offset of the price inside the bubble.
	 */
	public static final int getTextY() {
		if (padding == 0) {
			initLayout ();
		}
		return textY;
	}

	/**
	 * Returns the horizontal offset of the text column inside the bubble.
	 */
	public static final int getContentWidth() {
		if (padding == 0) {
			initLayout ();
		}
		return contentWidth;
	}

	/**
	 * Returns the vertical offset of the text lines inside the bubble.
	 */
	public static final int getValueY() {
		if (padding == 0) {
			initLayout ();
		}
		return valueY;
	}

	/**
	 * Returns the width of the text column inside the bubble.
	 */
	public static final int getLabelWidth() {
		if (padding == 0) {
			initLayout ();
		}
		return labelWidth;
	}

	/**
	 * Returns whether the bubble is still shown.
	 */
	public final boolean isActive() {
		// Mode 1 lasts until close() clears battle, mode 0 until the timer reaches 0, and mode 2
		// while waiting is set.
		if (mode == 1) {
			if (battle != null) {
				return true;
			}
		} else if (mode == 0) {
			if (timer != 0) {
				return true;
			}
		} else {
			return waiting;
		}
		return false;
	}

	// closes the betting chooser
	private void close() {
		battle = null;
	}

	/**
	 * Handles a key press for the current mode.
	 */
	public final void handleKey(final int keyCode) {
		// Keys 7, 8 and 9 fold, call or raise. The chooser closes only when the unit allows the
		// action, so a refused key leaves it open.
		if (mode == 1) {
			if (isActive()) {
				switch (keyCode) {
				case 7:
					if (unit.canFold()) {
						unit.fold();
						close();
					}
					break;
				case 8:
					if (unit.canCall()) {
						unit.call();
						close();
					}
					break;
				case 9:
					if (unit.canRaise()) {
						unit.raise();
						close();
					}
					break;
				default:
					break;
				}
			}
		} else if (mode == 0) {
			// Key 12 ends the price bubble at once.
			if (keyCode == 12) {
				timer = 0;
			}
		} else {
			// Key 2 dismisses the notice.
			if (keyCode == 2) {
				waiting = false;
			}
		}
	}

	public final void expire() {
		timer = -1;
	}

	/**
	 * Paints the bubble for the current mode.
	 */
	public final void paint(final Graphics g) {
		if (mode == 0) {
			int boxLeftX = (GameMIDlet.screenWidth - boxWidth) >> 1;
			int boxTopY = SpeechBubble.drawBubble(g,
													   title,
													   slot, -1, true);
			Font2 valueFont = FontManager.getFont(2);
			Font2 textFont = FontManager.getFont(1);
			// The new amount is shown during the last 1000 ms.
			if (timer < 1000) {
				valueFont.drawString(g, "$" + maxAmount,
								   boxLeftX + getTextX(),
								   boxTopY + getTextY(),
								   Graphics.HCENTER);
			} else {
				valueFont.drawString(g, "$" + amount,
								   boxLeftX + getTextX(),
								   boxTopY + getTextY(),
								   Graphics.HCENTER);
			}
			int baseY = boxTopY + getValueY();
			textFont.drawString(g, subtitle, textCenterX, baseY,
								   Graphics.TOP
										   | Graphics.HCENTER);
			baseY += textFont.getHeight();
			if (message != null) {
				textFont.drawString(g, message, textCenterX, baseY,
									   Graphics.TOP
											   | Graphics.HCENTER);
			}
			if (effects != null) {
				effects.paint(g);
			}
			return;
		}
		if (mode == 1) {
			if (isActive()) {
				Font2 valueFont = FontManager.getFont(2);
				Font2 textFont = FontManager.getFont(1);
				int top = SpeechBubble.drawBubble(g,
													  unit.name,
													  battle.slot, -1, true);
				valueFont.drawString(g, "$" + battle.getPot(),
								   boxX + SpeechBubble.textX,
								   top + SpeechBubble.textY,
								   Graphics.HCENTER);
				String title =
					Strings.get(103);
				boolean foldable = unit.canFold();
				String status;
				if (unit.canCheck()) {
					status = Strings.get(104);
				} else if (unit.callGoesAllIn()) {
					status = Strings.get(105);
				} else {
					int toCall = battle.getHighestBet()
							   - battle.roundStartBet;
					status = Strings.format(
							  106,
							  new String[] {
											   "" + toCall });
				}
				// the heading uses a different font when the first option is unavailable
				Font2 titleFont = textFont;
				if (!foldable) {
					titleFont = FontManager.getFont(3);
				}
				int textLeft =
					(boxX + contentWidth);
				int textTop =
					top + valueY;
				titleFont.drawString(g, title, textLeft, textTop,
									   Graphics.TOP
											   | Graphics.LEFT);
				textTop += titleFont.getHeight();
				textFont.drawString(g, status, textLeft, textTop,
									   Graphics.TOP
											   | Graphics.LEFT);
				textTop += textFont.getHeight();
				if (unit.canRaise()) {
					String detail;
					if (unit.raiseGoesAllIn()) {
						detail = Strings.get(107);
					} else if (unit.canBet()) {
						detail = Strings.format(
								  108,
								  new String[] {
												   "" + battle.roundStake });
					} else {
						int toRaise = battle.getRaiseTo()
									   - battle.roundStartBet;
						detail = Strings.format(
								  109,
								  new String[] {
												   "" + toRaise });
					}
					textFont.drawString(g, detail, textLeft, textTop,
										   Graphics.TOP
												   | Graphics.LEFT);
				}
			}
			return;
		}
		// Mode 2 wraps string 133 to the box width and centres each line. Only the first page of
		// the text is shown.
		int x = GameMIDlet.screenWidth >> 1;
		int y = SpeechBubble.drawBubble(g, unit.name,
											 unit.battle.slot, -1, false);
		int yPos = y + getValueY();
		Font2 f = FontManager.getFont(1);
		String[] line = FontManager.wrapText(Strings.get(
														   133),
											  boxWidth, f);
		for (int i = 0; i < line.length; i++) {
			f.drawString(g, line[i], x, yPos
							   + i * f.getHeight(),
							   Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Advances the price bubble timer and its floating label.
	 */
	public final void countdown(final int frameDelta) {
		if (mode == 0) {
			if (timer > 0) {
				timer -= frameDelta;
				// The timer is clamped so that isActive sees exactly 0. The label animates only
				// while the timer runs.
				if (timer <= 0) {
					timer = 0;
				}
				if (effects != null) {
					effects.runTasks(frameDelta);
				}
			}
		}
	}

	/**
	 * Marks the text notice as shown until fire is pressed.
	 */
	public final void waitForFire() {
		waiting = true;
	}
}
