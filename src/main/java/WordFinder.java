/**
 * Finds the dictionary words that can be built from a set of letters and
 * reports each word to the units whose bits are set in the letter masks.
 */
public final class WordFinder {

	/**
	 * the word being built.
	 */
	private char[] buffer;

	/**
	 * the available letters, deduplicated and sorted.
	 */
	private char[] letters;

	/**
	 * for each letter, the bit mask of the units that own it.
	 */
	private char[] masks;

	/**
	 * index of the next starting letter to search from.
	 */
	private int position;

	/**
	 * the units that receive found words.
	 */
	private Unit[] units;

	/**
	 * @param units the units that receive found words.
	 * @param letters the available letters.
	 * @param masks for each letter, the bit mask of the owning units.
	 */
	public WordFinder(final Unit[] units, final char[] letters,
					  final char[] masks) {
		this.units = units;
		int len = letters.length;
		this.letters = new char[len];
		for (int i = 0; i < len; i++) {
			this.letters[i] = letters[i];
		}
		this.masks = new char[letters.length];
		for (int i = 0; i < len; i++) {
			this.masks[i] = masks[i];
		}
		prepare();
	}

	/**
	 * @param i a bit index.
	 * @return  a mask with only bit {@code i} set.
	 */
	private char bit(final int i) {
		// Bit i stands for units[i]. A char holds 16 bits, so only the first 16 units can receive
		// words.
		return (char) (1 << i);
	}

	/**
	 * Merges duplicate letters with disjoint owners, sorts the letters and clears the buffer.
	 */
	public final void prepare() {
		// remove duplicates
		for (int i = 0; i < letters.length; i++) {
			for (int j = i + 1; j < letters.length; j++) {
				// Equal letters merge only when no unit owns both, so a unit holding a letter
				// twice keeps two slots. The freed slot becomes ' ', which sorts before letters.
				if (letters[i] == letters[j] && (masks[i] & masks[j]) == 0) {
					masks[i] = (char) (masks[i] | masks[j]);
					letters[j] = ' ';
					masks[j] = 0;
				}
			}
		}
		// bubble sort, the arrays are small
		for (int i = 0; i < letters.length - 1; i++) {
			for (int j = 0; j < letters.length - 1 - i; j++) {
				if (letters[j + 1] < letters[j]) {
					char t = letters[j];
					letters[j] = letters[j + 1];
					letters[j + 1] = t;
					char tm = masks[j];
					masks[j] = masks[j + 1];
					masks[j + 1] = tm;
				}
			}
		}
		// prepare buffer
		buffer = new char[Engine.wordGrid.maxLength];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = ' ';
		}
	}

	/**
	 * Runs one search step.
	 * @return  {@code true} once every starting letter has been searched.
	 */
	public final boolean hasNext() {
		step();
		if (position >= letters.length) {
			return true;
		}
		return false;
	}

	/**
	 * Searches all words starting with the letter at the current position.
	 */
	public final void step() {
		try {
			if (position >= letters.length) {
				return;
			}
			char ch = letters[position];
			// The start letter is blanked so the search cannot reuse it, and it is restored
			// afterwards.
			letters[position] = ' ';
			buffer[0] = ch;
			// the grid scans forward from where it stopped: start the page again
			Engine.wordGrid.reset();
			search(buffer, 1, masks[position], letters, masks);
			letters[position] = ch;
			buffer[0] = ' ';
			position += 1;
		} catch (Exception e) {
			// the step failed: give its letter back and go on, or the search never ends
			letters[position] = buffer[0];
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = ' ';
			}
			position += 1;
		}
	}

	/**
	 * Tries every remaining letter at the given position and recurses while the buffer is a dictionary prefix.
	 * @param buf the word being built.
	 * @param pos the position to fill.
	 * @param mask the units that own all letters placed so far.
	 * @param letters the available letters; used ones are blanked.
	 * @param masks the owner masks of the letters.
	 */
	private void search(final char[] buf, final int pos, final char mask, final char[] letters,
						final char[] masks) {
		// skip used letters and repeated equal letters, and require a shared owner
		for (int j = 0; j < letters.length; j++) {
			char currentLetter = letters[j];
			buf[pos] = currentLetter;
			// Sorting puts equal letters side by side, and a letter equal to its left neighbour is
			// skipped. A letter is used only if some unit owns it and every letter placed so far.
			if (letters[j] != ' ' && (j <= 0
									  || letters[j] != letters[j
											- 1]) & (mask & masks[j]) != 0) {
				if (Engine.wordGrid.isPrefix(buf)) {
					// is word
					if (Engine.wordGrid.isWord(new String(buf))) {
						String found = new StringBuffer().append(buf, 0,
								   pos + 1).toString();
						// Only units that own every letter of the word receive it.
						char newMask = (char) (mask & masks[j]);
						for (int k = 0; k < units.length; k++) {
							if ((newMask & bit(k)) != 0) {
								units[k].offer(Engine.wordGrid.level,
								 found,
								 Engine.wordGrid.wordScore(found));
							}
						}
					}
					// recurse only while the word can still grow
					if (pos + 1 < Engine.wordGrid.maxLength) {
						// The letter is blanked for the deeper call and restored afterwards, so
						// each slot is used at most once per word.
						letters[j] = ' ';
						search(buf, pos + 1, (char) (mask & masks[j]), letters,
							   masks);
						letters[j] = currentLetter;
					}
				}
			}
		}
		// Clears this place so that a later, shorter word does not carry a stale letter.
		buf[pos] = ' ';
	}
}
