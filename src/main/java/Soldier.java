/*
 * A Unit whose betting moves are chosen automatically from a Rule and a target word score. It
 * shows its own letters as a LetterRow, plus a score bubble beside its seat. newHand picks the
 * target and derives aimPercent from it. offer is then fed candidate words and keeps the one
 * nearest the target. startBetting asks the Rule whether to fold or raise, based on aimPercent.
 * Each phase method starts an animation or a message, and its matching has... method is polled
 * until that finishes. save and the stream constructor handle four extra fields after the Unit
 * fields, in the same order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class Soldier extends Unit {
   /**
    * How far the target lies above the rule base, as a percent of the base; set in newHand and
    * passed to the Rule's fold and raise checks.
    */
   private int aimPercent = 0;
   private Rule rule;
   private boolean showsScore;
   /**
    * The word score this unit aims for in the current hand; offer keeps the word whose score is
    * closest to it.
    */
   private int target;
   /**
    * Bubble size is shared by every Soldier and computed on the first draw; a width of zero means
    * it has not been computed yet.
    */
   private static int bubbleWidth;
   private static int bubbleHeight;

   public Soldier(BattleScreen battle, String name, int money, int seat, int ruleId) {
      super(battle, name, money, seat);
      this.rule = Rule.of(ruleId);
   }

   public Soldier(BattleScreen battle, DataInputStream stream) throws IOException {
      // Reads the Unit fields first, then the rule id, aimPercent, showsScore and target, in the
      // order save writes them; the two sides must change together.
      super(battle, stream);
      this.rule = Rule.of(stream.readInt());
      this.aimPercent = stream.readInt();
      this.showsScore = stream.readBoolean();
      this.target = stream.readInt();
   }

   public final void setupUnit() {
      this.letterRow = new LetterRow(this);

      // Builds the row from the letters already counted in ownLetters, asking the battle for each
      // letter and its type by index.
      for(int i = 0; i < this.ownLetters; ++i) {
         this.letterRow.addLetter(this.battle.letterFor(this, i), this.battle.letterTypeFor(this, i));
      }

   }

   public final void save(DataOutputStream stream) throws IOException {
      super.save(stream);
      stream.writeInt(this.rule.getId());
      stream.writeInt(this.aimPercent);
      stream.writeBoolean(this.showsScore);
      stream.writeInt(this.target);
   }

   public final void newHand() {
      this.resetStats();
      this.letterRow = new LetterRow(this);
      this.target = this.rule.getTarget();
      int base = this.rule.base;
      if (this.battle.slot == 2) {
         this.target -= 2;
         this.target = this.target < 1 ? 1 : this.target;
         base -= 2;
      }

      // Example: target 12 and base 10 give 100 * 2 / 10 = 20. When battle.slot is 2, both drop by
      // 2 (target never below 1), so 10 and 8 give 25. A target below the base gives a negative
      // value, and base must not be zero here since it is the divisor.
      this.aimPercent = 100 * (this.target - base) / base;
   }

   public final void dealLetters(int amount, char type) {
      int previous = this.ownLetters;
      super.dealLetters(amount, type);
      // Type 1 letters only raise sharedLetters in Unit and never enter the row. Other types add
      // one row letter for each new index from the old count up to the new one.
      if (type != 1) {
         for(int i = previous; i < this.ownLetters; ++i) {
            this.letterRow.addLetter(this.battle.letterFor(this, i), type);
         }

      }
   }

   public final void startExchange() {
      this.letterRow.showAll();
      int result = this.letterRow.startBounce();
      // startBounce's result indexes this six-entry table, so it must be 0 to 5. The notice is
      // expired right after it is created, and hasExchanged waits only on the row's animations.
      int[] resultMessages = new int[]{78, 79, 80, 81, 82, 83};
      this.showMessage(Strings.get(77), Strings.get(resultMessages[result]), 0);
      this.notice.expire();
   }

   public final boolean hasExchanged() {
      if (this.letterRow.allFinished()) {
         this.notice = null;
         this.letterRow.hideAll();
         return true;
      } else {
         return false;
      }
   }

   public final void startBetting() {
      this.letterRow.showAll();
      this.chooseAction();
   }

   public final boolean hasBet() {
      // Relies on notice being set, which chooseAction always does, since fold, raise and call
      // each go through showMessage.
      if (!this.notice.isActive()) {
         this.letterRow.hideAll();
         return true;
      } else {
         return false;
      }
   }

   public final void resetLetterRow() {
      this.letterRow.resetPositions();
   }

   public final void layWord() {
      this.letterRow.startReveal();
      Engine.playSound(36);
   }

   public final boolean hasLaidWord() {
      if (this.letterRow.finishReveal()) {
         // Only a unit still in the hand shows its score bubble once its reveal has finished.
         this.showsScore = !this.folded;
         return true;
      } else {
         return false;
      }
   }

   public final void endHand() {
      super.endHand();
      this.letterRow = null;
      this.showsScore = false;
   }

   public final void offer(int level, String label, int score) {
      // Unit.offer records the best word only for levels at or above rule.minLevel. The first
      // offer of a hand becomes the word at any level, because wordScore is still 0. Example: with
      // target 15 and a current score of 12 (distance 3), a 17 replaces it, but an 18 (also
      // distance 3) replaces it only if its word is longer.
      if (level >= this.rule.minLevel) {
         super.offer(level, label, score);
      }

      if (this.wordScore == 0) {
         this.setWord(label, score);
      } else if (level >= this.rule.minLevel) {
         // prefer the score closest to the target, then the longer word
         int currentDistance = Math.abs(this.target - this.wordScore);
         int newDistance = Math.abs(this.target - score);
         if (newDistance < currentDistance) {
            this.setWord(label, score);
         } else if (newDistance == currentDistance && this.word.length() < label.length()) {
            this.setWord(label, score);
         }

      }
   }

   private void chooseAction() {
      // Tries fold, then raise, then call, and asks the Rule only for moves that are legal; it
      // falls back to folding if no move applies.
      if (this.canFold() && this.rule.folds(this.aimPercent, this.callGoesAllIn())) {
         this.fold();
      } else if (this.canRaise() && this.rule.raises(this.aimPercent, this.canCheck(), this.raiseGoesAllIn())) {
         this.raise();
      } else if (this.canCall()) {
         this.call();
      } else {
         this.fold();
      }

   }

   public final void fold() {
      super.fold();
      // Emptying the row means a folded unit shows no letters.
      this.letterRow.clear();
   }

   public final void handleKey(int code) {
      super.handleKey(code);
      // Key code 12 stops running letter animations while the row is busy; every key still reaches
      // the notice through Unit.handleKey.
      if (this.letterRow != null && this.letterRow.busy && code == 12) {
         this.letterRow.stopAnimations();
      }

   }

   private static void computeBubbleSize() {
      Font2 font = FontManager.getFont(2);
      // The width fits the formatted score text for "10" plus 4 pixels; the height is two font
      // lines, raised to the frame image's height when that is taller.
      bubbleWidth = font.stringWidth(Strings.format(100, new String[]{"10"})) + 4;
      bubbleHeight = font.getHeight() * 2;
      if (Images.frame != null && bubbleHeight < Images.frame.getHeight()) {
         bubbleHeight = Images.frame.getHeight();
      }

   }

   public final void draw(Graphics graphics) {
      if (bubbleWidth == 0) {
         computeBubbleSize();
      }

      if (this.letterRow != null) {
         this.letterRow.paint(graphics);
      }

      if (this.dealer) {
         graphics.drawImage(Images.marker, this.getX(), this.getY(), this.getAnchor());
      }

      if (this.showsScore) {
         Font2 font = FontManager.getFont(2);
         Font2 smallFont = FontManager.getFont(1);
         String text = Strings.format(100, new String[]{"" + this.wordScore});
         int bubbleX = this.getX();
         int bubbleY = this.getY();
         // Seats 3 and up place the bubble to the left of their right-edge anchor, other seats to
         // the right. Both step past the frame image width when a frame exists.
         if (this.seat >= 3) {
            bubbleX -= bubbleWidth;
            if (Images.frame != null) {
               bubbleX -= Images.frame.getWidth();
            }
         } else if (Images.frame != null) {
            bubbleX += Images.frame.getWidth();
         }

         graphics.setColor(0);
         graphics.fillRect(bubbleX, bubbleY, bubbleWidth, bubbleHeight);
         graphics.setColor(16776960);
         graphics.drawRect(bubbleX + 1, bubbleY + 1, bubbleWidth - 3, bubbleHeight - 3);
         int bonus = Engine.wordGrid.lengthScore(this.word);
         int offsetY = 0;
         // With a length bonus, the score line and bonus line are centred together; without one,
         // only the score line is. Example: bubble height 30 with fonts of 12 and 8 gives offset
         // 5, or 9 with no bonus.
         if (bonus > 0) {
            offsetY = (bubbleHeight - (font.getHeight() + smallFont.getHeight())) / 2;
         } else {
            offsetY = (bubbleHeight - font.getHeight()) / 2;
         }

         int textY = bubbleY + offsetY;
         font.drawString(graphics, text, bubbleX + bubbleWidth / 2, textY, Graphics.TOP | Graphics.HCENTER);
         if (bonus > 0) {
            smallFont.drawString(graphics, Strings.format(101, new String[]{"" + bonus}), bubbleX + bubbleWidth / 2, textY + font.getHeight(), Graphics.TOP | Graphics.HCENTER);
         }
      }

      int x = this.getX();
      int y = this.getY();
      // A unit with no money shows the empty image. Otherwise it shows money minus the current
      // bet, one frame height (or line height), less a third of the font height, below its corner.
      if (!this.hasMoney()) {
         graphics.drawImage(Images.empty, x, y, this.getAnchor());
      } else {
         String prefix = "$";
         Font2 font = FontManager.getFont(2);
         if (Images.frame != null) {
            y += Images.frame.getHeight() - font.getHeight() / 3;
         } else {
            y += FontManager.getLineHeight() - font.getHeight() / 3;
         }

         font.drawString(graphics, prefix + (this.money - this.bet), x, y, this.getAnchor());
      }

   }

   public final void update(int elapsed) {
      super.update(elapsed);
      if (this.letterRow != null) {
         this.letterRow.update(elapsed);
      }

   }
}
