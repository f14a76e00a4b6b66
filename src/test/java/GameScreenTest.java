/*
 * Drives the player in slot 0 with key codes through BattleScreen.moveCursor, after Phone.play has
 * run the battle up to the wanted turn. It checks laying and refusing words, exchanging letters,
 * the editor painted over the betting chooser, the pass-the-phone notice with two players, and
 * folding. The helpers untilWord and type reach the word turn and raise a word's letters while
 * keeping a mirror of the editor's order.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The player at the phone, through the battle and its keys.
 */
public class GameScreenTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.start();
	}

	/**
	 * Plays hold'em until the player at the phone is asked for its word, with a word to lay.
	 */
	private static BattleScreen untilWord() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(0, 0, 3, 3));
		final Unit player = battle.slots[0];
		// Stops at a word-laying step while more than one player is still in, and only once the
		// player has a best word, so that every test has a real word to type.
		Phone.play(battle, () -> Phone.step(battle) instanceof UnitFilter && !battle.hasOneLeft() && player.bestLabel.length() > 0);
		for (int i = 0; i < 10; i++) {
			battle.update(100);
		}
		return battle;
	}

	/**
	 * Raises the letters of the word with the keys, from a new editor whose
	 * letters stand in the order they were dealt.
	 */
	private static void type(BattleScreen battle, StringBuffer letters, String word) {
		int cursor = 0;
		for (int i = 0; i < word.length(); i++) {
			// Letters before i already hold the raised part of the word, so the search starts at
			// i; for "ABCDE" and "CA", C is found at 2, and A is then found at 1 once the mirror
			// reads "CABDE".
			int at = letters.toString().indexOf(word.charAt(i), i);
			// Key 1 steps the cursor and wraps at the end; from 3 in five letters, reaching 1
			// takes three presses: 4, 0, 1.
			for (; cursor != at; cursor = (cursor + 1) % letters.length()) {
				battle.moveCursor(1);
			}
			battle.moveCursor(2);
			// The mirror moves the raised letter to place i, and the cursor line below records
			// where the helper expects the editor's cursor to stand afterwards.
			letters.deleteCharAt(at);
			letters.insert(i, word.charAt(i));
			cursor = Math.min(cursor + 1, letters.length() - 1);
		}
	}

	@Test
	public void laysAWordWithItsScoreAndRefusesANonWord() throws Exception {
		BattleScreen battle = untilWord();
		GameScreen player = (GameScreen) battle.slots[0];
		StringBuffer letters = new StringBuffer();
		// The mirror holds the two own letters followed by the five shared ones, the order the
		// type helper expects to find in the editor.
		letters.append(battle.letterFor(player, 0)).append(battle.letterFor(player, 1));
		for (int i = 0; i < 5; i++) {
			letters.append(battle.sharedLetter(i));
		}
		String word = player.bestLabel;
		// the first two letters of a word: no word of the dictionary is that short
		type(battle, letters, word.substring(0, 2));
		battle.moveCursor(6);
		assertFalse(player.hasLaidWord());
		assertEquals("", player.word);
		battle.moveCursor(3);
		type(battle, letters, word);
		battle.moveCursor(6);
		assertTrue(player.hasLaidWord());
		assertEquals(word, player.word);
		// The score must equal the dictionary's score for the word, because submitWord passes it
		// straight on to setWord.
		assertEquals(Engine.wordGrid.wordScore(word), player.wordScore);
	}

	@Test
	public void laysAnEmptyWordOnlyAfterTheSecondConfirm() throws Exception {
		BattleScreen battle = untilWord();
		GameScreen player = (GameScreen) battle.slots[0];
		// A first confirm on an empty word does not lay it.
		battle.moveCursor(6);
		assertFalse(player.hasLaidWord());
		// another key goes back to the word
		battle.moveCursor(1);
		battle.moveCursor(3);
		assertFalse(player.hasLaidWord());
		// Only a confirm followed by key 3 lays the empty word, and it scores 0.
		battle.moveCursor(6);
		battle.moveCursor(3);
		assertTrue(player.hasLaidWord());
		assertEquals(0, player.wordScore);
	}

	@Test
	public void exchangesOnlyTheRaisedLettersAndAtMostFour() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(2, 0, 3, 3));
		final GameScreen player = (GameScreen) battle.slots[0];
		// Stops at the exchange step while the player is still in the hand and has not yet
		// exchanged.
		Phone.play(battle, () -> Phone.step(battle) instanceof ApplyStep && !player.folded && !player.hasExchanged());
		char[] before = new char[5];
		for (int i = 0; i < 5; i++) {
			before[i] = battle.letterFor(player, i);
		}
		int bag = bagSize(battle);
		// raise all five letters: the fifth is refused
		for (int i = 0; i < 5; i++) {
			battle.moveCursor(2);
			battle.moveCursor(1);
		}
		battle.moveCursor(6);
		assertTrue(player.hasExchanged());
		// Four letters are drawn, so the bag's total count drops by exactly four, while the fifth
		// letter stays as dealt.
		assertEquals(bag - 4, bagSize(battle));
		assertEquals(before[4], battle.letterFor(player, 4));
	}

	@Test
	public void exchangesTheLetterThatTheEditorShows() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(2, 0, 3, 3));
		final GameScreen player = (GameScreen) battle.slots[0];
		Phone.play(battle, () -> Phone.step(battle) instanceof ApplyStep && !player.folded && !player.hasExchanged());
		NameEditor editor = (NameEditor) Phone.field(player, "editor");
		// shuffled, until a letter stands elsewhere in the editor than it was dealt
		int at = 5;
		while (at == 5) {
			battle.moveCursor(5);
			// at ends at the first place where the editor's letter differs from the dealt letter;
			// it stays 5 while the two orders still agree.
			for (at = 0; at < 5 && editor.charAt(at) == battle.letterFor(player, at); at++) {
			}
		}
		for (int i = 0; i < at; i++) {
			battle.moveCursor(1);
		}
		// Raising a letter whose editor place differs from its dealt place checks that drawLetter
		// finds the letter by its character, not by its index.
		battle.moveCursor(2);
		battle.moveCursor(6);
		assertTrue(player.hasExchanged());
		String shown = sorted(editor);
		// a reload builds the editor again from the battle's letters
		player.setupUnit();
		// Sorting ignores order, so only the set of letters has to survive the rebuild.
		assertEquals(shown, sorted((NameEditor) Phone.field(player, "editor")));
	}

	private static String sorted(NameEditor editor) {
		char[] letters = new char[5];
		for (int i = 0; i < 5; i++) {
			letters[i] = editor.charAt(i);
		}
		Arrays.sort(letters);
		return new String(letters);
	}

	private static int bagSize(BattleScreen battle) throws Exception {
		byte[] bag = (byte[]) Phone.field(battle, "bag");
		int size = 0;
		for (int i = 0; i < bag.length; i++) {
			size += bag[i];
		}
		return size;
	}

	@Test
	public void theEditorsHelpIsPaintedOverTheBettingChooser() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(1, 0, 3, 3));
		final GameScreen player = (GameScreen) battle.slots[0];
		Phone.play(battle, () -> Phone.choosing(player));
		battle.moveCursor(2);
		battle.moveCursor(6);
		Image image = Image.createImage(GameMIDlet.screenWidth, GameMIDlet.screenHeight);
		battle.paint(image.getGraphics());
		// the top edge of the help box, yellow from end to end
		int width = GameMIDlet.screenWidth * 3 / 4;
		int[] edge = new int[width];
		// Reads one row at the panel's top edge, three quarters of the screen wide; every pixel
		// must be yellow, because paintNotice draws the editor after the other boxes.
		image.getRGB(edge, 0, width, BattleScreen.panelX, BattleScreen.panelY, width, 1);
		for (int i = 0; i < width; i++) {
			assertEquals(0xffff00, edge[i] & 0xffffff);
		}
	}

	@Test
	public void withTwoPlayersOnlyFireOpensATurnAndOnlyItsLettersShow() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.createWide(0, 0, 2, 2, 3));
		final GameScreen first = (GameScreen) battle.slots[0];
		final GameScreen second = (GameScreen) battle.slots[1];
		for (int turn = 0; turn < 2; turn++) {
			Phone.play(battle, () -> Phone.choosing(first) || Phone.choosing(second));
			GameScreen player = Phone.choosing(first) ? first : second;
			// the pass-the-phone notice stays through the other keys
			for (int key = 3; key <= 13; key++) {
				battle.moveCursor(key);
				battle.update(100);
			}
			// open clears every GameScreen's active flag while the notice waits, so no letters
			// show until fire.
			assertFalse(first.isActive() || second.isActive());
			battle.moveCursor(2);
			// Fire closes the notice, and handleKey then calls begin, which activates only this
			// player.
			assertTrue(player.isActive());
			assertFalse((player == first ? second : first).isActive());
			battle.moveCursor(8);
		}
	}

	@Test
	public void aFoldTakesThePlayerOutOfTheHand() throws Exception {
		final BattleScreen battle = Phone.begin(BattleScreen.create(0, 0, 3, 3));
		final GameScreen player = (GameScreen) battle.slots[0];
		Phone.play(battle, () -> Phone.choosing(player) && player.canFold());
		int left = player.money - player.bet;
		battle.moveCursor(7);
		assertTrue(player.folded);
		Phone.play(battle, () -> battle.state == 5);
		assertTrue(player.folded);
		assertFalse(player.won);
		// The folder loses what it had bet, so its money at state 5 equals what it held beyond its
		// bet when it folded.
		assertEquals(left, player.money);
	}
}
