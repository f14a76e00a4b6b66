import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * The player at the phone. It bets with the betting chooser, exchanges its
 * letters and lays its word in its NameEditor, which holds its letters and
 * the shared ones. With several players on one phone each turn opens with
 * a notice that passes the phone on, and only the player whose turn it is
 * sees and edits its letters.
 */
public final class GameScreen extends Unit {
   public int points;
   public int rounds;
   public String bestWord = "";
   // true while the notice that opens a turn is shown
   public boolean busy;
   private boolean several;
   private boolean active;
   // the turn that the notice opens: 1 bet, 2 exchange, 3 lay the word
   private int task;
   private NameEditor editor;

   public GameScreen(BattleScreen battle, String name, int money, int seat, boolean several) {
      super(battle, name, money, seat);
      this.several = several;
      this.active = !several;
      this.editor = new NameEditor(this);
   }

   public GameScreen(BattleScreen battle, DataInputStream stream) throws IOException {
      super(battle, stream);
      this.points = stream.readInt();
      this.rounds = stream.readInt();
      this.bestWord = stream.readUTF();
      this.several = stream.readBoolean();
      this.active = !this.several;
   }

   public final void save(DataOutputStream stream) throws IOException {
      super.save(stream);
      stream.writeInt(this.points);
      stream.writeInt(this.rounds);
      stream.writeUTF(this.bestWord);
      stream.writeBoolean(this.several);
   }

   public final boolean isActive() {
      return this.active;
   }

   public final void setupUnit() {
      this.editor = new NameEditor(this);
      for (int i = 0; i < this.ownLetters; ++i) {
         this.editor.addChar(this.battle.letterFor(this, i), this.battle.letterTypeFor(this, i));
      }
      for (int i = 0; i < this.sharedLetters; ++i) {
         this.editor.addChar(this.battle.sharedLetter(i), (char) 1);
      }
      Engine.getInstance().setSoftKeys(1);
   }

   public final void newHand() {
      this.resetStats();
      this.editor = new NameEditor(this);
      this.active = !this.several;
      Engine.getInstance().setSoftKeys(1);
   }

   /**
    * Deals letters: shared ones (type 1) or its own, face up (2) or down (3).
    */
   public final void dealLetters(int amount, char type) {
      int shared = this.sharedLetters;
      int own = this.ownLetters;
      super.dealLetters(amount, type);
      for (int i = shared; i < this.sharedLetters; ++i) {
         this.editor.addChar(this.battle.sharedLetter(i), type);
      }
      for (int i = own; i < this.ownLetters; ++i) {
         this.editor.addChar(this.battle.letterFor(this, i), type);
      }
   }

   /**
    * @return  a new letter from the bag in place of the letter at i in its editor.
    */
   public final char drawLetter(int i) {
      int n = 0;
      while (n < this.ownLetters - 1 && this.battle.letterFor(this, n) != this.editor.charAt(i)) {
         ++n;
      }
      return this.exchangeLetter(n);
   }

   public final void submitWord(String word, int score) {
      this.setWord(word, score);
   }

   /**
    * After the pot: counts the hand, its word's points and the best word.
    */
   public final void finishRound() {
      ++this.rounds;
      this.points += this.wordScore;
      if (this.wordScore > Engine.wordGrid.wordScore(this.bestWord)) {
         this.bestWord = this.word;
      }
   }

   // opens a turn, with several players first the notice that passes the phone on
   private void open(int task) {
      this.task = task;
      if (this.several) {
         for (int i = 0; i < this.battle.slots.length; ++i) {
            if (this.battle.slots[i] instanceof GameScreen) {
               ((GameScreen) this.battle.slots[i]).active = false;
            }
         }
         this.notice = new SpeechBubble(this);
         this.notice.waitForFire();
         this.busy = true;
      } else {
         this.begin();
      }
   }

   private void begin() {
      this.busy = false;
      this.active = true;
      if (this.task == 1) {
         this.notice = new SpeechBubble(this, this.battle);
      } else if (this.task == 2) {
         this.editor.promptExchange();
      } else {
         this.editor.promptWord();
      }
   }

   // ends a turn: with several players its letters are hidden again
   private boolean end() {
      this.active = !this.several;
      return true;
   }

   public final void startBetting() {
      this.open(1);
   }

   public final boolean hasBet() {
      return !this.busy && !this.notice.isActive() && this.end();
   }

   public final void startExchange() {
      this.open(2);
   }

   public final boolean hasExchanged() {
      return !this.busy && this.editor.isEditable() && this.end();
   }

   public final void layWord() {
      this.open(3);
   }

   public final boolean hasLaidWord() {
      return !this.busy && this.editor.isDone() && this.end();
   }

   public final void handleKey(int code) {
      // the editor comes first, so that the key closing a notice does not edit too
      this.editor.handleKey(code);
      super.handleKey(code);
      if (this.busy && !this.notice.isActive()) {
         this.begin();
      }
   }

   public final void draw(Graphics graphics) {
      int x = this.getX();
      int y = this.getY();
      if (this.dealer) {
         graphics.drawImage(Images.marker, x, y, this.getAnchor());
      }
      if (!this.hasMoney()) {
         graphics.drawImage(Images.empty, x, y, this.getAnchor());
      } else {
         Font2 font = FontManager.getFont(2);
         font.drawString(graphics, "$" + (this.money - this.bet), x, y + FontManager.getLineHeight() - font.getHeight() / 3, this.getAnchor());
      }
   }

   // the editor over the other boxes, so that its help can be read
   public final void paintNotice(Graphics graphics) {
      super.paintNotice(graphics);
      if (this.active) {
         this.editor.paint(graphics);
      }
   }
}
