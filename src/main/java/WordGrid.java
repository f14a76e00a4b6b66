/**
 * Tests words and prefixes, and picks random words, using byte pages read through
 * Strings.loadBytes and cached after the first load, one page per first letter. Each page holds
 * ordered entries that reuse a prefix of the entry before them, so a lookup decodes forward into
 * the shared entry buffer until an entry sorts at or past the query; level takes the last decoded
 * entry's level. A lookup on the already loaded page resumes from the current cursor, so queries
 * there must ascend or follow reset(). The header supplies alphabet size, maximum length, the
 * reversible flag, mapChar's mappings, and per-letter scores and counts.
 */
public final class WordGrid {
    public int level;
    public int alphabetSize;
    public int maxLength;
    public boolean reversible;
    private char[] entry;
    private int cursor;
    private int loadedPage;
    private byte[] pageData;
    private byte[][] pageCache;
    private char[][] letterMap;
    private byte[] letterScores;
    private byte[] letterCounts;
    private static final byte[] lengthScores = {
        0, 0, 0, 0, 1, 3, 6, 10
    };

    public WordGrid() {
        this.loadedPage = -1;
        this.readHeader();
        this.entry = new char[this.maxLength];
        this.pageCache = new byte[this.alphabetSize][];
    }

    private String readWord(char[] letters) {
        int length;
        for (length = 0; length < letters.length && letters[length] != 32; ++length) {
        }

        char[] word = new char[length];

        for (int i = 0; i < length; ++i) {
            word[i] = letters[i];
        }

        return new String(word);
    }

    // Cycles through the entries of a random page and returns the n-th word
    // that has a letter at filledIndex and a blank at blankIndex.
    public final String scanWord(int filledIndex, int blankIndex) {
        this.loadPage(51 + Engine.random(this.alphabetSize));
        this.clearEntry();

        int remaining = Engine.random(50);
        while (true) {
            if (this.decodeNextEntry()) {
                if (this.entry[filledIndex] != 32 && this.entry[blankIndex] == 32) {
                    int current = remaining--;
                    if (current == 0) {
                        return this.readWord(this.entry);
                    }
                }
            } else {
                this.clearEntry();
            }
        }
    }

    public final void reset() {
        this.clearEntry();
    }

    public final boolean isPrefix(char[] word) {
        this.loadPage(this.pageKeyFor(word));
        return this.scanForMatch(word);
    }

    public final boolean isWord(String text) {
        char[] word = new char[this.maxLength];

        for (int i = 0; i < this.maxLength; ++i) {
            if (i < text.length()) {
                word[i] = text.charAt(i);
            } else {
                word[i] = 32;
            }
        }

        this.loadPage(this.pageKeyFor(word));
        return this.scanForMatch(word) && this.prefixMatches(this.entry, word);
    }

    private int pageKeyFor(char[] word) {
        return 51 + (word[0] - 65);
    }

    private void loadPage(int page) {
        if (page != this.loadedPage) {
            this.unloadPage();
            int index = page - 51;
            if (this.pageCache[index] == null) {
                this.pageCache[index] = Strings.loadBytes(page);
            }

            this.pageData = this.pageCache[index];
            this.loadedPage = page;
        }

    }

    private void unloadPage() {
        this.loadedPage = -1;
        this.pageData = null;
        this.clearEntry();
    }

    private void clearEntry() {
        this.cursor = 0;

        for (int i = 0; i < this.entry.length; ++i) {
            this.entry[i] = 32;
        }

    }

    private int compareEntry(char[] current, char[] target) {
        for (int i = 0; i < current.length; ++i) {
            char letter = current[i];
            if (letter == 32 && target[i] != 32) {
                return -1;
            }

            if (letter != 32 && target[i] == 32) {
                return 0;
            }

            if (letter != target[i]) {
                return letter < target[i] ? -1 : 1;
            }
        }

        return 0;
    }

    private boolean prefixMatches(char[] first, char[] second) {
        for (int i = 0; i < first.length && i < second.length; ++i) {
            if (first[i] != second[i]) {
                return false;
            }
        }

        return true;
    }

    private boolean scanForMatch(char[] word) {
        do {
            int comparison = this.compareEntry(this.entry, word);
            if (comparison >= 0) {
                return comparison == 0;
            }
        } while (this.decodeNextEntry());

        return false;
    }

    // Each entry starts with a byte whose low three bits give the length of the
    // prefix kept from the previous entry; the letters that follow are appended.
    private boolean decodeNextEntry() {
        if (this.cursor >= this.pageData.length) {
            return false;
        } else {
            byte header = this.pageData[this.cursor++];
            int position = header & 7;
            int entryLevel = (header & 56) >> 3;

            for (int i = position; i < this.entry.length; ++i) {
                this.entry[i] = 32;
            }

            while (this.cursor < this.pageData.length && this.pageData[this.cursor] >= 65 && this.pageData[this.cursor] <= 65 + this.alphabetSize) {
                this.entry[position] = (char) this.pageData[this.cursor];
                ++position;
                ++this.cursor;
            }

            this.level = entryLevel;
            return true;
        }
    }

    // Header layout: alphabet size, longest word, reversible flag, letter mappings,
    // letter scores, letter counts.
    private void readHeader() {
        byte[] header = Strings.loadBytes(80);
        this.alphabetSize = header[0];
        int mappingCount = this.alphabetSize - 26;
        this.maxLength = header[1];
        this.reversible = false;
        if (header[2] == 1) {
            this.reversible = true;
        }

        this.letterMap = new char[mappingCount][2];

        int i;
        for (i = 0; i < mappingCount; ++i) {
            this.letterMap[i][1] = (char) header[3 + i * 2];
            this.letterMap[i][0] = (char) (header[4 + i * 2] & 255);
        }

        this.letterScores = new byte[this.alphabetSize];

        for (i = 0; i < this.alphabetSize; ++i) {
            this.letterScores[i] = header[3 + mappingCount * 2 + i];
        }

        this.letterCounts = new byte[this.alphabetSize];

        for (i = 0; i < this.alphabetSize; ++i) {
            this.letterCounts[i] = header[3 + mappingCount * 2 + this.alphabetSize + i];
        }

    }

    public final int letterScore(char letter) {
        int index = letter - 65;
        return index >= 0 && index <= this.alphabetSize ? this.letterScores[index] : 0;
    }

    public final int wordScore(String word) {
        if (word != null) {
            int score = lengthScores[word.length()];

            for (int i = 0; i < word.length(); ++i) {
                score += this.letterScore(word.charAt(i));
            }

            return score;
        } else {
            return 0;
        }
    }

    public final int lengthScore(String word) {
        return word != null && word.length() > 0 && word.length() < lengthScores.length ? lengthScores[word.length()] : 0;
    }

    public final char mapChar(char letter) {
        if (letter >= 'A' && letter <= 'Z') {
            return letter;
        } else {
            for (int i = 0; i < this.letterMap.length; ++i) {
                if (this.letterMap[i][1] == letter) {
                    return this.letterMap[i][0];
                }
            }

            return 32;
        }
    }

    public final byte[] getLetterCounts() {
        byte[] copy = new byte[this.letterCounts.length];

        for (int i = 0; i < this.letterCounts.length; ++i) {
            copy[i] = this.letterCounts[i];
        }

        return copy;
    }
}
