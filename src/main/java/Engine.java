import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The running session: the dictionary, the battle being played, the saved
 * game of each deal with the settings, sounds and music, the soft keys and
 * the in-game menu.
 */
public final class Engine {
	public static WordGrid wordGrid;
	private static Engine instance;
	private static final Random generator = new Random();

	public int sessionId;
	public int battleId0;
	public int battleId1;
	public int battleId2;
	public byte[] battleData0;
	public byte[] battleData1;
	public byte[] battleData2;

	GameMIDlet midlet;
	BattleScreen battle;
	List menu;
	// the saved games as the record store last got them
	private byte[][] stored = new byte[3][];
	private Player music;
	private Player sound;
	private Command[] softKeys;
	private Command menuKey;

	public static final Engine getInstance() {
		if (instance == null) {
			instance = new Engine();
		}
		return instance;
	}

	/**
	 * @return  the battle being played, or null in the menus.
	 */
	public static final BattleScreen getBattle() {
		return getInstance().battle;
	}

	/**
	 * @return  a number from 0 to n - 1.
	 */
	public static final int random(final int n) {
		return generator.nextInt(n);
	}

	/**
	 * @return  an index drawn with the given weights.
	 */
	public static final int pickWeighted(final byte[] weights) {
		int sum = 0;
		for (int i = 0; i < weights.length; i++) {
			sum += weights[i];
		}
		int r = random(sum);
		int i = 0;
		while (r >= weights[i]) {
			r -= weights[i];
			i++;
		}
		return i;
	}

	/**
	 * Plays the sound of the given id once, in place of the one before.
	 */
	public static final void playSound(final int id) {
		Engine engine = getInstance();
		engine.sound = play(engine.sound, id, 1);
	}

	/**
	 * @return  the word with each letter as the dictionary shows it.
	 */
	public static final String localize(final String word) {
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < word.length(); i++) {
			out.append(wordGrid.mapChar(word.charAt(i)));
		}
		return out.toString();
	}

	/**
	 * @return  the bottom of the battle with its status bar, above the soft-key labels.
	 */
	public static final int getPlayHeight() {
		return GameMIDlet.screenHeight - GameMIDlet.softKeyHeight;
	}

	/**
	 * @return  the bottom of the text boxes over the battle.
	 */
	public static final int getContentBottom() {
		return getScreenHeight();
	}

	/**
	 * @return  the bottom of the word editor, on top of the status bar.
	 */
	public static final int getScreenHeight() {
		return getPlayHeight() - BattleScreen.getBarHeight();
	}

	/**
	 * Loops the music of the given id: 1 during a hand, 4 at the showdown; 0 stops it.
	 */
	public final void setMusic(final int id) {
		this.music = play(this.music, id, -1);
	}

	// stops the player before, then plays the resource of the id (none for 0)
	private static Player play(final Player before, final int id, final int loops) {
		if (before != null) {
			before.close();
		}
		if (id == 0) {
			return null;
		}
		try {
			Player player = Manager.createPlayer(new ByteArrayInputStream(Strings.loadBytes(id)), "audio/x-wav");
			player.setLoopCount(loops);
			player.start();
			return player;
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Puts the left soft key of the set (0 OK, 1 Check, 2 Submit, 3 Exchange) and the right Menu key.
	 */
	public final void setSoftKeys(final int set) {
		if (this.softKeys == null) {
			this.softKeys = new Command[4];
			for (int i = 0; i < 4; i++) {
				this.softKeys[i] = new Command(Strings.get(150 + i), Command.OK, 1);
			}
			this.menuKey = new Command(Strings.get(154), Command.BACK, 1);
		}
		this.midlet.canvas.setCommand(this.softKeys[set], null);
		this.midlet.canvas.setCommand(this.menuKey, null);
	}

	/**
	 * Opens the in-game menu: Resume, or Quit to the main menu with the game kept.
	 */
	public final void showMenu() {
		this.menu = new List(Strings.get(134), List.IMPLICIT);
		this.menu.append(Strings.get(148), null);
		this.menu.append(Strings.get(149), null);
		this.midlet.show(this.menu);
	}

	/**
	 * Leaves the battle: its last save stays for Continue.
	 */
	final void leaveBattle() {
		this.setMusic(0);
		this.battle = null;
		this.store();
		this.midlet.showMainMenu();
	}

	/**
	 * Ends the battle that is over: its saved game is dropped.
	 */
	public final void quitBattle() {
		switch (this.battle.slot) {
			case 0:
				this.battleData0 = null;
				break;
			case 1:
				this.battleData1 = null;
				break;
			case 2:
				this.battleData2 = null;
		}
		this.leaveBattle();
	}

	/**
	 * Reads the settings and the saved games from the record store.
	 */
	final void load() {
		try {
			RecordStore store = RecordStore.openRecordStore("wordpoker", true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				this.sessionId = in.readInt();
				in.readFully(Settings.values);
				this.battleId0 = in.readInt();
				this.battleData0 = readData(in);
				this.battleId1 = in.readInt();
				this.battleData1 = readData(in);
				this.battleId2 = in.readInt();
				this.battleData2 = readData(in);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes the record store when the battle has saved itself since the last time.
	 */
	final void storeChanges() {
		if (this.battleData0 != this.stored[0] || this.battleData1 != this.stored[1] || this.battleData2 != this.stored[2]) {
			this.store();
		}
	}

	/**
	 * Writes the settings and the saved games to the record store.
	 */
	final void store() {
		this.stored = new byte[][] { this.battleData0, this.battleData1, this.battleData2 };
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(this.sessionId);
			out.write(Settings.values);
			out.writeInt(this.battleId0);
			writeData(out, this.battleData0);
			out.writeInt(this.battleId1);
			writeData(out, this.battleData1);
			out.writeInt(this.battleId2);
			writeData(out, this.battleData2);
			byte[] record = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("wordpoker", true);
			if (store.getNumRecords() == 0) {
				store.addRecord(record, 0, record.length);
			} else {
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static byte[] readData(final DataInputStream in) throws Exception {
		int length = in.readInt();
		if (length < 0) {
			return null;
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return data;
	}

	private static void writeData(final DataOutputStream out, final byte[] data) throws Exception {
		out.writeInt(data != null ? data.length : -1);
		if (data != null) {
			out.write(data);
		}
	}
}
