import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Unit {
   protected SpeechBubble notice;
   public boolean selected;
   public int rank;
   public BattleScreen level;
   public String name;
   public int bet;
   public int money;
   public int messageAmount;
   public String bestLabel;
   private int bestScore;
   private int bestKey;
   public String lastMessage;
   public boolean finished;
   public boolean dirty;
   protected int sharedLetters;
   protected int ownLetters;
   protected LetterRow tracker;

   protected Unit(BattleScreen level, String name, int money, int rank) {
      this.level = level;
      this.name = name;
      this.money = money;
      this.rank = rank;
      this.selected = false;
      this.resetStats();
   }

   protected Unit(BattleScreen level, DataInputStream stream) throws IOException {
      this.level = level;
      this.name = stream.readUTF();
      this.money = stream.readInt();
      this.finished = stream.readBoolean();
      this.dirty = stream.readBoolean();
      this.bet = stream.readInt();
      this.lastMessage = stream.readUTF();
      this.messageAmount = stream.readInt();
      this.bestLabel = stream.readUTF();
      this.bestScore = stream.readInt();
      this.bestKey = stream.readInt();
      this.sharedLetters = stream.readInt();
      this.ownLetters = stream.readInt();
      this.rank = stream.readInt();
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
      this.finished = false;
      this.dirty = false;
      this.lastMessage = "";
      this.messageAmount = 0;
      this.bestLabel = "";
      this.bestScore = 0;
      this.bestKey = 0;
      this.ownLetters = 0;
      this.sharedLetters = 0;
   }

   public void save(DataOutputStream stream) throws IOException {
      stream.writeUTF(this.name);
      stream.writeInt(this.money);
      stream.writeBoolean(this.finished);
      stream.writeBoolean(this.dirty);
      stream.writeInt(this.bet);
      stream.writeUTF(this.lastMessage != null ? this.lastMessage : "");
      stream.writeInt(this.messageAmount);
      stream.writeUTF(this.bestLabel != null ? this.bestLabel : "");
      stream.writeInt(this.bestScore);
      stream.writeInt(this.bestKey);
      stream.writeInt(this.sharedLetters);
      stream.writeInt(this.ownLetters);
      stream.writeInt(this.rank);
   }

   public final void setBet(int value) {
      this.bet = Math.min(this.money, value);
   }

   public void dealLetters(int amount, char type) {
      if (type == 1) {
         this.sharedLetters += amount;
      } else {
         this.ownLetters += amount;
      }

   }

   public final char getLetter(int index) {
      return this.level.assignLetter(this, index);
   }

   public final boolean hasMoney() {
      return this.money > 0;
   }

   public final boolean isAllIn() {
      return this.bet == this.money;
   }

   public final int getPriority() {
      return this.rank < 3 ? 1 : -1;
   }

   public final int getIconSize() {
      return this.rank < 3 ? 20 : 24;
   }

   public final boolean canFold() {
      return this.bet < this.level.getMaxEntry();
   }

   public void fold() {
      this.showMessage(Strings.get(94), null, 0);
      this.finished = true;
      this.triggerEvent(37);
   }

   public final boolean canCall() {
      return this.bet <= this.level.getMaxEntry();
   }

   public final boolean canCheck() {
      return this.bet == this.level.getMaxEntry();
   }

   public final boolean callGoesAllIn() {
      return this.money <= this.level.getMaxEntry();
   }

   public final void call() {
      if (this.canCheck()) {
         this.showMessage(Strings.get(95), null, 0);
      } else if (this.callGoesAllIn()) {
         this.showMessage(Strings.get(96), null, 0);
         this.bet = this.money;
      } else {
         this.showMessage(Strings.get(97), "$" + (this.level.getMaxEntry() - this.level.maxTurnCount), this.level.getMaxEntry() - this.bet);
         this.bet = this.level.getMaxEntry();
      }

      this.triggerEvent(36);
   }

   public final boolean canRaise() {
      return this.level.getMaxEntry() < this.money;
   }

   public final boolean canBet() {
      return this.bet == this.level.getMaxEntry();
   }

   public final boolean raiseGoesAllIn() {
      return this.money <= this.level.getTotalCount();
   }

   public final void raise() {
      if (this.raiseGoesAllIn()) {
         this.showMessage(Strings.get(96), null, 0);
         this.bet = this.money;
      } else if (this.canBet()) {
         this.showMessage(Strings.get(98), "$" + this.level.turnCount, this.level.turnCount);
         this.bet = this.level.getTotalCount();
      } else {
         this.showMessage(Strings.get(99), "$" + (this.level.getTotalCount() - this.level.maxTurnCount), this.level.getTotalCount() - this.bet);
         this.bet = this.level.getTotalCount();
      }

      this.triggerEvent(38);
   }

   protected final void showMessage(String text, String detail, int amount) {
      this.notice = new SpeechBubble(this.level.slot, this.name, text, detail, this.level.sumCounts(), this.level.sumCounts() + amount);
   }

   protected void adjustCapacity(int removed, int added) {
      this.money -= removed;
      this.money += added;
      this.bet -= removed;
      this.dirty = true;
   }

   protected final void reduce(int amount) {
      this.money -= amount;
      this.bet -= amount;
   }

   public void offer(int key, String label, int score) {
      if (score > this.bestScore) {
         this.bestLabel = label;
         this.bestScore = score;
         this.bestKey = key;
      }

   }

   public final void setMessage(String message, int amount) {
      this.lastMessage = message;
      this.messageAmount = amount;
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
      return this.rank < 3 ? 1 : GameMIDlet.screenWidth - 1;
   }

   public final int getY() {
      int row = this.rank;
      if (row >= 3) {
         row -= 3;
      }

      return Images.frame != null ? (Images.frame.getHeight() + FontManager.getFont(2).getHeight() * 2 / 3) * row : (FontManager.getLineHeight() + FontManager.getFont(2).getHeight() * 2 / 3) * row;
   }

   private void triggerEvent(int event) {
      Engine.playSound(event);
   }
}
