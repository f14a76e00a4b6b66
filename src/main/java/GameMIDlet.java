/*
 * Builds the whole session on the first startApp call (engine, saved data, word grid, canvas,
 * screen size, art) and then shows the main menu. A background thread updates and repaints the
 * current battle about every 50 ms while it is not paused and the canvas is shown. Menus are lcdui
 * Lists, and commandAction branches on which list fired: a main-menu row picks a slot, and the
 * kinds list then builds a BattleScreen and activates the canvas. The phone's keys and soft keys
 * reach the battle as small codes through moveCursor. The loop's update, the painting, key and
 * soft-key input, and start all lock the MIDlet, so they never interleave.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The start: the MIDlet that the phone loads. It creates the session, the
 * dictionary, the art and the canvas, shows the main menu, starts the
 * battles and runs the game loop, and turns the phone's keys into the codes
 * that the battle reads.
 */
public final class GameMIDlet extends MIDlet implements CommandListener, Runnable {
	public static int screenWidth;
	public static int screenHeight;
	static int softKeyHeight;

	GameScreen2 canvas;
	private List mainMenu;
	private List kinds;
	private Command back;
	private int slot;
	private BattleScreen saved;
	private Thread loop;
	private boolean paused;

	protected void startApp() {
		// The canvas is null only on the first call; later calls, such as after pauseApp, just
		// clear paused and restart the loop if it has ended.
		if (this.canvas == null) {
			Engine engine = Engine.getInstance();
			engine.midlet = this;
			// Settings come from the record store here, before showMainMenu builds its level and
			// speed labels from them.
			engine.load();
			Engine.wordGrid = new WordGrid();
			this.canvas = new GameScreen2();
			this.canvas.midlet = this;
			screenWidth = this.canvas.getWidth();
			screenHeight = this.canvas.getHeight();
			// The soft-key strip is the height of a small bold proportional font plus 6 pixels;
			// Engine.getPlayHeight subtracts it from screenHeight.
			softKeyHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight() + 6;
			Images.load();
			this.back = new Command(Strings.get(155), Command.BACK, 1);
			this.showMainMenu();
		}
		this.paused = false;
		if (this.loop == null) {
			this.loop = new Thread(this);
			this.loop.start();
		}
	}

	public void pauseApp() {
		this.paused = true;
		Engine.getInstance().store();
	}

	/**
	 * The canvas is shown again after the phone hid it.
	 */
	public void onShow() {
		this.paused = false;
	}

	protected void destroyApp(final boolean unconditional) {
		this.loop = null;
		Engine.getInstance().store();
	}

	/**
	 * Updates the battle and repaints it about 20 times a second.
	 */
	public void run() {
		long last = System.currentTimeMillis();
		// destroyApp sets loop to null, so this test fails and the thread ends after its current
		// pass.
		while (this.loop == Thread.currentThread()) {
			long now = System.currentTimeMillis();
			synchronized (this) {
				BattleScreen battle = Engine.getBattle();
				if (battle != null && !this.paused && this.canvas.isShown()) {
					// The step is the milliseconds since the previous pass, about 50 plus the time
					// spent working.
					battle.update((int) (now - last));
					Engine.getInstance().storeChanges();
					this.canvas.repaint();
				}
			}
			// last advances even on passes that skip the battle, so time spent paused or in a menu
			// never reaches update as one large step.
			last = now;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}
	}

	public synchronized void paintGame(final Graphics g) {
		// The clip is reset before and after the battle paints, so a clip the battle sets does not
		// carry over to the next frame.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		BattleScreen battle = Engine.getBattle();
		if (battle != null) {
			battle.paint(g);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * A soft key of the canvas: Menu sends 13, the left one 6.
	 */
	public synchronized void handleCommand(final Command command) {
		BattleScreen battle = Engine.getBattle();
		if (battle != null) {
			// BACK-type commands are the Menu key; every other command, the left soft key, sends
			// 6, the same code as UP.
			battle.moveCursor(command.getCommandType() == Command.BACK ? 13 : 6);
		}
	}

	public synchronized void onKeyPressed(final int keyCode) {
		BattleScreen battle = Engine.getBattle();
		int code = this.codeOf(keyCode);
		if (battle != null && code >= 0) {
			battle.moveCursor(code);
		}
	}

	/**
	 * A held key moves the cursor again; other keys act once.
	 */
	public void onKeyRepeated(final int keyCode) {
		int code = this.codeOf(keyCode);
		// Codes 0 and 1 are LEFT and RIGHT.
		if (code == 0 || code == 1) {
			this.onKeyPressed(keyCode);
		}
	}

	public void onKeyReleased(final int keyCode) {
	}

	/**
	 * Number keys are matched on their raw key code before game actions, so on a phone where 8 is
	 * also DOWN it still gives 8 rather than 4; keys that match nothing give -1, which
	 * onKeyPressed drops.
	 */
	private int codeOf(final int keyCode) {
		switch (keyCode) {
			case Canvas.KEY_NUM0:
				return 3;
			case Canvas.KEY_STAR:
				return 5;
			case Canvas.KEY_NUM7:
				return 7;
			case Canvas.KEY_NUM8:
				return 8;
			case Canvas.KEY_NUM9:
				return 9;
			case Canvas.KEY_POUND:
				return 12;
		}
		switch (this.canvas.getGameAction(keyCode)) {
			case Canvas.LEFT:
				return 0;
			case Canvas.RIGHT:
				return 1;
			case Canvas.FIRE:
				return 2;
			case Canvas.DOWN:
				return 4;
			case Canvas.UP:
				return 6;
		}
		return -1;
	}

	/**
	 * The three deals, the computer players' level, the speed and Exit.
	 */
	void showMainMenu() {
		this.mainMenu = new List(Strings.get(134), List.IMPLICIT);
		for (int i = 0; i < 3; i++) {
			this.mainMenu.append(Strings.get(135 + i), null);
		}
		this.mainMenu.append(this.levelLabel(), null);
		this.mainMenu.append(this.speedLabel(), null);
		this.mainMenu.append(Strings.get(143), null);
		this.show(this.mainMenu);
	}

	private String levelLabel() {
		return Strings.format(138, new String[] { Strings.get(139 + Settings.get(Settings.LEVEL)) });
	}

	private String speedLabel() {
		// Speed settings 0, 1 and 2 show as 1, 2 and 4.
		return Strings.format(142, new String[] { "" + (1 << Settings.get(Settings.SPEED)) });
	}

	/**
	 * The kinds of game for the deal chosen: Continue where it has a saved game.
	 */
	private void showKinds() {
		// The slot's saved game is read each time this list opens; it both adds the Continue row
		// and is the battle that start(-1) resumes.
		this.saved = BattleScreen.loadFromStore(this.slot);
		this.kinds = new List(Strings.get(135 + this.slot), List.IMPLICIT);
		if (this.saved != null) {
			this.kinds.append(Strings.get(144), null);
		}
		for (int i = 0; i < 3; i++) {
			this.kinds.append(Strings.get(145 + i), null);
		}
		this.kinds.addCommand(this.back);
		this.show(this.kinds);
	}

	void show(final Displayable screen) {
		this.canvas.setActive(false);
		screen.setCommandListener(this);
		Display.getDisplay(this).setCurrent(screen);
	}

	public void commandAction(final Command command, final Displayable screen) {
		int item = ((List) screen).getSelectedIndex();
		if (screen == this.mainMenu) {
			if (item < 3) {
				this.slot = item;
				this.showKinds();
			} else if (item == 3) {
				// The level cycles 0, 1, 2, 0 and is written at once, since settings share a
				// record with the saved games.
				Settings.set(Settings.LEVEL, (Settings.get(Settings.LEVEL) + 1) % 3);
				this.mainMenu.set(item, this.levelLabel(), null);
				Engine.getInstance().store();
			} else if (item == 4) {
				Settings.set(Settings.SPEED, (Settings.get(Settings.SPEED) + 1) % 3);
				this.mainMenu.set(item, this.speedLabel(), null);
				Engine.getInstance().store();
			} else {
				this.destroyApp(true);
				this.notifyDestroyed();
			}
		} else if (screen == this.kinds) {
			if (command == this.back) {
				this.showMainMenu();
			} else {
				// A Continue row at index 0 shifts the others down by one: with a save, index 0
				// gives -1 and index 1 gives practice (0).
				this.start(this.saved != null ? item - 1 : item);
			}
		} else if (item == 0) {
			this.canvas.setActive(true);
		} else {
			Engine.getInstance().leaveBattle();
		}
	}

	/**
	 * Starts a game of the chosen deal: -1 the saved one, 0 practice,
	 * 1 tournament, 2 two players.
	 */
	synchronized void start(final int kind) {
		int level = Settings.get(Settings.LEVEL);
		BattleScreen battle;
		if (kind == -1) {
			battle = this.saved;
		} else if (kind == 0) {
			battle = BattleScreen.create(this.slot, level, 3, 3);
		} else if (kind == 1) {
			battle = BattleScreen.createSimple(this.slot, level);
		} else {
			battle = BattleScreen.createWide(this.slot, level, 2, 2, 3);
		}
		Engine.getInstance().battle = battle;
		Engine.getInstance().setSoftKeys(0);
		if (kind == -1) {
			battle.updateAll();
		}
		this.canvas.setActive(true);
	}
}
