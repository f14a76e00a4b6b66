/*
 * Holds per-hand state and betting rules for one participant in a BattleScreen hand: stake, bet,
 * dealt letter counts, chosen word, best offered word and a speech-bubble notice. Subclasses carry
 * out the hand phases as start/poll pairs, such as startBetting/hasBet and layWord/hasLaidWord.
 * Betting checks compare bet and money against the battle's highest bet and its raise target.
 * Every move replaces the notice bubble and plays a sound. save and the stream constructor must
 * keep the same field order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Unit {
   protected SpeechBubble notice;
   public boolean dealer;
   public int seat;
   public BattleScreen battle;
   public String name;
   public int bet;
   public int money;
   public int wordScore;
   public String bestLabel;
   /**
    * bestLabel, bestScore and bestLevel change together in offer and are cleared by resetStats.
    */
   private int bestScore;
   private int bestLevel;
   public String word;
   public boolean folded;
   public boolean won;
   /**
    * Dealt letter counts, split by dealLetters: type 1 goes to sharedLetters and any other type
    * goes to ownLetters.
    */
   protected int sharedLetters;
   protected int ownLetters;
   protected LetterRow letterRow;

   protected Unit(BattleScreen battle, String name, int money, int seat) {
      this.battle = battle;
      this.name = name;
      this.money = money;
      this.seat = seat;
      this.dealer = false;
      this.resetStats();
   }

   /**
    * Reads fields in exactly the order save writes them; dealer is not stored, so it stays false.
    */
   protected Unit(BattleScreen battle, DataInputStream stream) throws IOException {
      this.battle = battle;
      this.name = stream.readUTF();
      this.money = stream.readInt();
      this.folded = stream.readBoolean();
      this.won = stream.readBoolean();
      this.bet = stream.readInt();
      this.word = stream.readUTF();
      this.wordScore = stream.readInt();
      this.bestLabel = stream.readUTF();
      this.bestScore = stream.readInt();
      this.bestLevel = stream.readInt();
      this.sharedLetters = stream.readInt();
      this.ownLetters = stream.readInt();
      this.seat = stream.readInt();
   }

   public abstract void setupUnit();

   public abstract void startExchange();

   public abstract boolean hasExchanged();

   public abstract void startBetting();

   public abstract boolean hasBet();

   public abstract void layWord();

   public abstract boolean hasLaidWord();

   public abstract void draw(Graphics graphics);

   public abstract void newHand();

   public void endHand() {
      this.notice = null;
      this.resetStats();
   }

   protected final void resetStats() {
      this.bet = 0;
      this.folded = false;
      this.won = false;
      this.word = "";
      this.wordScore = 0;
      this.bestLabel = "";
      this.bestScore = 0;
      this.bestLevel = 0;
      this.ownLetters = 0;
      this.sharedLetters = 0;
   }

   public void save(DataOutputStream stream) throws IOException {
      stream.writeUTF(this.name);
      stream.writeInt(this.money);
      stream.writeBoolean(this.folded);
      stream.writeBoolean(this.won);
      stream.writeInt(this.bet);
      stream.writeUTF(this.word != null ? this.word : "");
      stream.writeInt(this.wordScore);
      stream.writeUTF(this.bestLabel != null ? this.bestLabel : "");
      stream.writeInt(this.bestScore);
      stream.writeInt(this.bestLevel);
      stream.writeInt(this.sharedLetters);
      stream.writeInt(this.ownLetters);
      stream.writeInt(this.seat);
   }

   public final void setBet(int value) {
      // Caps the bet at the money held; for example, money 30 and value 50 give a bet of 30.
      this.bet = Math.min(this.money, value);
   }

   public void dealLetters(int amount, char type) {
      if (type == 1) {
         this.sharedLetters += amount;
      } else {
         this.ownLetters += amount;
      }

   }

   public final char exchangeLetter(int index) {
      return this.battle.exchangeLetter(this, index);
   }

   public final boolean hasMoney() {
      return this.money > 0;
   }

   public final boolean isAllIn() {
      // True when the whole stake is bet; with money 0 and bet 0 it is true as well.
      return this.bet == this.money;
   }

   public final int getDirection() {
      // Seats 0 to 2 sit on the left edge and run rightwards; seats 3 and up sit on the right edge
      // and mirror them.
      return this.seat < 3 ? 1 : -1;
   }

   public final int getAnchor() {
      return this.seat < 3 ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT;
   }

   public final boolean canFold() {
      // Folding is only offered when someone has bet more; a unit matching the highest bet can
      // check instead.
      return this.bet < this.battle.getHighestBet();
   }

   public void fold() {
      this.showMessage(Strings.get(94), null, 0);
      this.folded = true;
      this.triggerEvent(37);
   }

   public final boolean canCall() {
      return this.bet <= this.battle.getHighestBet();
   }

   public final boolean canCheck() {
      return this.bet == this.battle.getHighestBet();
   }

   public final boolean callGoesAllIn() {
      // True when matching the highest bet would take all the money, e.g. money 40 against a
      // highest bet of 40 or 60.
      return this.money <= this.battle.getHighestBet();
   }

   public final void call() {
      // Checking leaves bet unchanged. Otherwise the bet rises to the highest bet, or to all the
      // money when that is not more. The shown amount is the call since the round began, while the
      // pot grows only by this unit's added chips. Example: highest 50, roundStartBet 20, bet 30
      // shows $30 and adds 20.
      if (this.canCheck()) {
         this.showMessage(Strings.get(95), null, 0);
      } else if (this.callGoesAllIn()) {
         this.showMessage(Strings.get(96), null, 0);
         this.bet = this.money;
      } else {
         this.showMessage(Strings.get(97), "$" + (this.battle.getHighestBet() - this.battle.roundStartBet), this.battle.getHighestBet() - this.bet);
         this.bet = this.battle.getHighestBet();
      }

      this.triggerEvent(36);
   }

   public final boolean canRaise() {
      // Raising needs more money than the highest bet; raiseGoesAllIn then decides whether the
      // raise takes everything.
      return this.battle.getHighestBet() < this.money;
   }

   public final boolean canBet() {
      return this.bet == this.battle.getHighestBet();
   }

   public final boolean raiseGoesAllIn() {
      return this.money <= this.battle.getRaiseTo();
   }

   public final void raise() {
      // A first bet of the round (bet equal to the highest) shows roundStake. A re-raise shows the
      // rise since the round began and adds the gap from the current bet; both set bet to
      // getRaiseTo.
      if (this.raiseGoesAllIn()) {
         this.showMessage(Strings.get(96), null, 0);
         this.bet = this.money;
      } else if (this.canBet()) {
         this.showMessage(Strings.get(98), "$" + this.battle.roundStake, this.battle.roundStake);
         this.bet = this.battle.getRaiseTo();
      } else {
         this.showMessage(Strings.get(99), "$" + (this.battle.getRaiseTo() - this.battle.roundStartBet), this.battle.getRaiseTo() - this.bet);
         this.bet = this.battle.getRaiseTo();
      }

      this.triggerEvent(38);
   }

   protected final void showMessage(String text, String detail, int amount) {
      // Replaces any earlier notice, passing the current pot and the pot plus amount, so amount
      // should be what this move adds.
      this.notice = new SpeechBubble(this.battle.slot, this.name, text, detail, this.battle.getPot(), this.battle.getPot() + amount);
   }

   protected void takeShare(int removed, int added) {
      // Settles a win: removed leaves both money and bet, added is credited, and won is set;
      // payShare removes from both without marking a win.
      this.money -= removed;
      this.money += added;
      this.bet -= removed;
      this.won = true;
   }

   protected final void payShare(int amount) {
      this.money -= amount;
      this.bet -= amount;
   }

   public void offer(int level, String label, int score) {
      // Only a strictly higher score replaces the best, so the first of several equal scores
      // stays.
      if (score > this.bestScore) {
         this.bestLabel = label;
         this.bestScore = score;
         this.bestLevel = level;
      }

   }

   public final void setWord(String message, int amount) {
      this.word = message;
      this.wordScore = amount;
   }

   public void handleKey(int code) {
      if (this.notice != null) {
         this.notice.handleKey(code);
      }

   }

   public void paintNotice(Graphics graphics) {
      if (this.notice != null && this.notice.isActive()) {
         this.notice.paint(graphics);
      }

   }

   public void update(int elapsed) {
      if (this.notice != null) {
         this.notice.countdown(elapsed);
      }

   }

   public final int getX() {
      // Left seats stand at x 1 and right seats at screenWidth - 1, matching the anchor that
      // getAnchor returns.
      return this.seat < 3 ? 1 : GameMIDlet.screenWidth - 1;
   }

   public final int getY() {
      // Seats 0 to 2 and 3 to 5 share rows 0 to 2. Each row is the frame height (or line height)
      // plus two thirds of the font height. Example: frame 20 and font 12 put seat 4 at row 1, y
      // 28.
      int row = this.seat;
      if (row >= 3) {
         row -= 3;
      }

      return Images.frame != null ? (Images.frame.getHeight() + FontManager.getFont(2).getHeight() * 2 / 3) * row : (FontManager.getLineHeight() + FontManager.getFont(2).getHeight() * 2 / 3) * row;
   }

   private void triggerEvent(int event) {
      Engine.playSound(event);
   }
}
