/*
 * Checks the dictionary grid shared through Engine: whole words, padded prefixes and non-words,
 * with reset called before each fresh lookup, and that a WordFinder gives each unit the best word
 * made only from letters it owns.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class WordGridTest {

	@BeforeClass
	public static void boot() throws Exception {
		Phone.start();
	}

	@Test
	public void findsWordsPrefixesAndNonWords() {
		WordGrid grid = Engine.wordGrid;
		grid.reset();
		assertTrue(grid.isWord("HOUSE"));
		assertEquals(2, grid.level);
		grid.reset();
		// Four letters padded with three spaces to seven characters.
		assertTrue(grid.isPrefix("HOUS   ".toCharArray()));
		grid.reset();
		assertFalse(grid.isWord("HOUS"));
		grid.reset();
		assertFalse(grid.isWord("XQZT"));
		// Leaves the grid at a three-letter word, which must then pass as a whole word.
		String start = grid.scanWord(2, 3);
		assertEquals(3, start.length());
		grid.reset();
		assertTrue(grid.isWord(start));
	}

	@Test
	public void offersEachWordToTheUnitThatOwnsItsLetters() {
		BattleScreen battle = BattleScreen.create(0, 0, 1, 3);
		Unit player = battle.slots[0];
		Unit computer = battle.slots[1];
		// the grid stands somewhere in a page, as after dealing
		Engine.wordGrid.scanWord(2, 3);
		char one = BattleScreen.bit(0);
		char two = BattleScreen.bit(1);
		// Owner bits pair up as G two, A one, T one, D two, O two, C one, so the player owns A, T
		// and C and can make ACT, the computer G, D and O and can make DOG.
		WordFinder finder = new WordFinder(new Unit[] { player, computer }, "GATDOC".toCharArray(),
				new char[] { two, one, one, two, two, one });
		while (!finder.hasNext()) {
		}
		assertEquals("ACT", player.bestLabel);
		assertEquals("DOG", computer.bestLabel);
		assertEquals(Engine.wordGrid.wordScore("DOG"), computer.wordScore);
	}
}
