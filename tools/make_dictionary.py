#!/usr/bin/env python3
"""Make the word-poker dictionary resources in src/main/resources/.

Reads the Debian word lists american-english-small / american-english /
american-english-large (wamerican-small, wamerican, wamerican-large) and writes:
  80.bin        header: [26, 7, 0], 26 letter scores A..Z, 26 bag counts A..Z
  51.bin..76.bin one page per first letter A..Z, words sorted ascending; each
                entry is one byte (common prefix with previous entry | level << 3)
                followed by the remaining letters in ASCII 'A'..'Z'.
Words are lines matching ^[a-z]{3,7}$, uppercased. Level 2 = in the small list,
1 = in the medium list, 0 = large list only. Format read by WordGrid.java.
Usage: make_dictionary.py [DICT_DIR]   (default /usr/share/dict)
"""
import os
import re
import sys

DICT_DIR = sys.argv[1] if len(sys.argv) > 1 else "/usr/share/dict"
LISTS = ["american-english-large", "american-english", "american-english-small"]  # level 0, 1, 2
OUT_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "src", "main", "resources")
LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
SCORES = [1, 3, 3, 2, 1, 4, 2, 4, 1, 8, 5, 1, 3, 1, 1, 3, 10, 1, 1, 1, 1, 4, 4, 8, 4, 10]
COUNTS = [9, 2, 2, 4, 12, 2, 3, 2, 9, 1, 1, 4, 2, 6, 8, 2, 1, 6, 4, 6, 4, 2, 2, 1, 2, 1]
WORD = re.compile(r"[a-z]{3,7}")


def read_words(name):
    with open(os.path.join(DICT_DIR, name), encoding="utf-8") as f:
        return {line.strip().upper() for line in f if WORD.fullmatch(line.strip())}


def common_prefix(a, b):
    n = 0
    while n < min(len(a), len(b), 7) and a[n] == b[n]:
        n += 1
    return n


def encode_page(words, level):
    out, prev = bytearray(), ""
    for word in words:
        keep = common_prefix(prev, word) if prev else 0
        out.append(keep | (level[word] << 3))
        out += word[keep:].encode("ascii")
        prev = word
    return bytes(out)


def main():
    level = {}
    for lvl, name in enumerate(LISTS):  # later (smaller) lists override
        for word in read_words(name):
            level[word] = lvl
    os.makedirs(OUT_DIR, exist_ok=True)

    def write(page, data):
        with open(os.path.join(OUT_DIR, "%d.bin" % page), "wb") as f:
            f.write(data)

    write(80, bytes([26, 7, 0] + SCORES + COUNTS))
    for i, letter in enumerate(LETTERS):
        words = sorted(w for w in level if w[0] == letter)
        if not any(len(w) == 3 for w in words):  # scanWord(2, 3) would loop forever
            sys.exit("error: page %s has no 3-letter word" % letter)
        write(51 + i, encode_page(words, level))
    for lvl in (2, 1, 0):
        print("level %d: %d words" % (lvl, sum(1 for v in level.values() if v == lvl)))


if __name__ == "__main__":
    main()
