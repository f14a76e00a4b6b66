/*
 * Runs one table of a betting word game: it owns the seated units, deals letters from a weighted
 * bag, advances a numbered state machine on each update call and paints whichever state is
 * current. Human units (GameScreen) fill the first slots and computer units (Soldier) the rest.
 * Each hand, stateStart picks the next dealer, rebuilds queue from the units that still have money
 * and deals letters; a per-slot script of Refreshable steps then runs before payout, showdown and
 * the end-of-hand checks. Handlers request a state by setting nextState, and update applies it on
 * the following tick after saving. writeState and the stream constructor must keep the same field
 * order, since save and loadFromStore round-trip a table through one of three Engine byte arrays.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen {

   /**
    * Mode chosen by the factory (0 create, 1 createSimple, 2 createWide). It decides the
    * end-of-hand rules in stateCheckUnits and the side arrows on the result screen, and becomes -1
    * on exit.
    */
   public int id;
   /**
    * Storage slot 0 to 2. It also picks the script, the letter layout dealt in stateStart and the
    * background image. It is set to -1 on exit, after which save stores nothing.
    */
   public int slot;
   /**
    * Passed to every Soldier the table creates.
    */
   public int level;
   /**
    * Base stake: start money is 20 times it, and getLowStake adds a surcharge to it.
    */
   public int stake;
   /**
    * Current state number, -1 until the first update applies nextState 0; update dispatches on it.
    */
   public byte state;
   /**
    * Pending state, or -1 for none; update moves it into state at the start of the next tick.
    */
   protected byte nextState;
   /**
    * True only during the tick in which state changed, so handlers run their one-time setup once.
    */
   private boolean stateEntered;
   public Unit[] slots;
   /**
    * Last key code passed to moveCursor, or -1 for none; chooseNextState compares it with the key
    * a state waits for.
    */
   private int lastKey;
   /**
    * Slot index of the current dealer, -1 before the first hand.
    */
   private int dealerIndex;
   /**
    * Steps run in order by stateScript; buildScript rebuilds them rather than the save storing
    * them.
    */
   protected Refreshable[] script;
   /**
    * Index of the script step in progress; it equals script.length once all steps are done.
    */
   private int scriptStep;
   /**
    * True when the step at scriptStep still needs its start call.
    */
   private boolean stepStarted;
   /**
    * Units with money in turn order, beginning with the seat after the dealer. Pot, bet and letter
    * ownership all work over this array, not slots.
    */
   Unit[] queue;
   /**
    * Remaining count per letter, with index 0 for 'A'. pickWeighted draws from it, and each draw
    * decrements the count.
    */
   private byte[] bag;
   /**
    * Parallel to letters, holding each letter's owner mask. Masks are compared for equality, so a
    * letter belongs to exactly one queue entry or is shared.
    */
   private char[] owners;
   /**
    * Parallel to letters: 1 for shared letters, 2 or 3 for dealt letters, set by buildLetters from
    * the faceDown and faceUp counts.
    */
   private char[] letterTypes;
   /**
    * All letters of the hand: the shared ones first, then count letters per queue entry in queue
    * order.
    */
   private char[] letters;
   /**
    * Search object built over queue, letters and owners; pollWorker and waitWorker drop it once
    * hasNext reports true.
    */
   private WordFinder worker;
   /**
    * Amount given to startRound. getRaiseTo adds it to the highest bet, and the status bar draws
    * whichever of the low and high stakes differs from it in another font.
    */
   public int roundStake;
   /**
    * Highest bet in the queue at the moment startRound ran.
    */
   public int roundStartBet;
   /**
    * Pot size recorded at the start of payout.
    */
   private int totalSum;
   /**
    * How many shared letters the box in paint shows. addShared raises it, and it is reset at the
    * start of each hand and on entering showdown.
    */
   private int sharedCount;
   /**
    * Slot shown on the won and lost screens; moveCursor keeps it on GameScreen slots.
    */
   private int shownIndex;
   /**
    * Wrapped help text for the showdown panel, built on the first paint of state 5 and reused
    * after that.
    */
   private String[] messageLines;
   /**
    * Number of GameScreen units. The constructor places them at slots 0 to humanCount - 1, and
    * nextIndex relies on that layout.
    */
   private int humanCount;
   /**
    * Surcharge added to stake by getLowStake, indexed by how many slots have no money; its seven
    * entries cover 0 to 6 broke slots.
    */
   private static final int[] extraStakes = new int[] {
   0, 1, 2, 3, 5, 7, 7
   };
   /**
    * Where the showdown text box was last drawn, recomputed on each paint of state 5.
    */
   public static int panelX;
   public static int panelY;
   public static int panelHeight;
   /**
    * Ante bubble created by stateAnte. update counts it down, moveCursor passes keys to it, and it
    * is dropped once it is inactive.
    */
   private SpeechBubble popup;


   /**
    * Mode 0 table with one human, the given number of computers and the given stake.
    */
   public static final BattleScreen create(int slot, int level, int computerCount, int stake) {
      return new BattleScreen(0, slot, level, 1, computerCount, stake);
   }

   /**
    * Mode 1 table: one human against six computers at stake 3.
    */
   public static final BattleScreen createSimple(int slot, int level) {
      return new BattleScreen(1, slot, level, 1, 6, 3);
   }

   /**
    * Mode 2 table, the only factory that seats several humans.
    */
   public static final BattleScreen createWide(int slot, int level, int humanCount, int computerCount, int stake) {
      return new BattleScreen(2, slot, level, humanCount, computerCount, stake);
   }

   /**
    * Fills script for the current slot with step objects that stateScript starts one by one,
    * waiting for each isDone. A slot other than 0, 1 or 2 leaves script unchanged. Both
    * constructors call it because only scriptStep is stored, not the script itself.
    */
   private void buildScript() {
      switch (this.slot) {
         case 0:
            this.script = new Refreshable[] {
               new CountStep( 2, ( char )3 ), new FlagStep(false), new CountStep( 3, ( char )1 ), new FlagStep(false), new CountStep( 2, ( char )1 ),
                     new FlagStep(true), new UnitFilter(( char )1), new UnitFilter(( char )2)
            };
            break;

         case 1:
            this.script = new Refreshable[] {
               new CountStep( 2, ( char )3 ), new CountStep( 1, ( char )2 ), new FlagStep(false), new CountStep( 2, ( char )2 ), new FlagStep(false),
                     new CountStep( 1, ( char )2 ), new FlagStep(false), new CountStep( 1, ( char )3 ), new FlagStep(true), new UnitFilter(( char )1),
                     new UnitFilter(( char )2)
            };
            break;

         case 2:
            this.script = new Refreshable[] {
               new CountStep( 5, ( char )3 ), new FlagStep(true), new ApplyStep( ), new FlagStep(true), new UnitFilter(( char )1), new UnitFilter(( char )2)
            };
      }
   }


   /**
    * Seats humanCount GameScreen units followed by computerCount Soldier units, all with
    * getStartMoney(). Humans get unit indices computerCount + i and computers get i. Setting state
    * to -1 with nextState 0 makes the first update enter state 0 and save.
    */
   public BattleScreen(int id, int slot, int level, int humanCount, int computerCount, int stake) {
      this.id = id;
      this.slot = slot;
      this.level = level;
      this.stake = stake;
      this.totalSum = 0;
      this.humanCount = humanCount;
      this.state =  - 1;
      this.nextState = 0;
      this.stateEntered = true;
      this.lastKey =  - 1;
      this.dealerIndex =  - 1;
      this.slots = new Unit[humanCount + computerCount];

      int i;
      for (i = 0; i < humanCount; ++i) {
         // With several humans each name gets a 1-based number suffix; a single human gets the
         // plain name.
         if (humanCount > 1) {
            this.slots[i] = new GameScreen(this, Strings.get( 112 ) + " " + ( i + 1 ), this.getStartMoney(  ), computerCount + i, humanCount > 1);
         } else {
            this.slots[i] = new GameScreen(this, Strings.get( 112 ), this.getStartMoney(  ), computerCount + i, humanCount > 1);
         }
      }

      // Computer names carry remapIndex(i), so the numbers follow the turn order nextIndex
      // produces. With one human and six computers, the seats after the human are numbered 1, 2,
      // 3, 4, 5, 6.
      for (i = 0; i < computerCount; ++i) {
         this.slots[i + humanCount] = new Soldier(this, Strings.format( 113, new String[] {
                  "" + this.remapIndex( i )
               }), this.getStartMoney(  ), i, this.level);
      }

      // Runs last; buildScript only reads slot.
      this.buildScript();
   }


   // Display number of an extra slot: the first three count down from 3, the rest continue from 4
   private int remapIndex( int n ) {
      // Example: n = 0, 1, 2 give 3, 2, 1, and n = 3 gives 4.
      return n < 3 ? 3 - n : n + 1;
   }


   /**
    * Reads an int length followed by that many chars, mirroring writeChars. A null array written
    * as length 0 comes back as an empty array rather than null.
    */
   private char[] readChars( DataInputStream in ) throws IOException {
      char[] a = new char[ in.readInt(  ) ];
      for ( char n = 0; n < a.length; n++ ) {
         a[n] = in.readChar(  );
      }
      return a;
   }


   /**
    * Writes the length, or 0 for null, then each char.
    */
   private void writeChars( DataOutputStream out, char[] a ) throws IOException {
      out.writeInt( a != null ? a.length : 0 );
      for ( char n = 0; a != null && n < a.length; n++ ) {
         out.writeChar( a[n] );
      }
   }


   /**
    * Restores a table in exactly the order writeState wrote it; any mismatch in order or lengths
    * shifts every later field. Read errors propagate to loadFromStore.
    */
   private BattleScreen( DataInputStream in ) throws IOException {
      // The session id is written back into the Engine singleton, not kept on this object.
      Engine.getInstance( ).sessionId = in.readInt(  );
      this.id = in.readInt(  );
      this.slot = in.readInt(  );
      this.level = in.readInt(  );
      this.stake = in.readInt(  );
      this.state = in.readByte(  );
      this.nextState = in.readByte(  );
      this.stateEntered = in.readBoolean(  );
      this.lastKey = in.readInt(  );
      this.dealerIndex = in.readInt(  );
      this.shownIndex = in.readInt(  );
      this.scriptStep = in.readInt(  );
      this.stepStarted = in.readBoolean(  );
      // The bag array takes the stored length but is filled for as many entries as the engine's
      // letter-count table has, so the two lengths must agree.
      if ( in.readBoolean(  ) ) {
         this.bag = new byte[ in.readInt(  ) ];
         for ( int n = 0; n < Engine.wordGrid.getLetterCounts(  ).length; n++ ) {
            this.bag[n] = in.readByte(  );
         }
      }
      this.owners = this.readChars( in );
      this.letterTypes = this.readChars( in );
      this.letters = this.readChars( in );
      this.roundStake = in.readInt(  );
      this.roundStartBet = in.readInt(  );
      this.totalSum = in.readInt(  );
      this.sharedCount = in.readInt(  );
      int s = in.readInt(  );
      this.slots = new Unit[s];
      // humanCount is recounted from the stored type flags.
      this.humanCount = 0;
      for ( int n = 0; n < s; n++ ) {
         if ( in.readBoolean(  ) ) {
            this.slots[n] = new GameScreen( this, in );
            ++this.humanCount;
         } else {
            this.slots[n] = new Soldier( this, in );
         }
      }
      // The dealer flag is set again from dealerIndex. A stored -1 makes this index throw, which
      // loadFromStore turns into a null result.
      this.slots[this.dealerIndex].dealer = true;
      // script and queue are derived, so they are rebuilt here; rebuildQueue needs slots and
      // dealerIndex to be restored first.
      this.buildScript(  );
      this.rebuildQueue(  );
      // Only the worker's presence was stored, so a new one is started over the restored letters
      // and owners.
      if ( in.readBoolean(  ) ) {
         this.worker = new WordFinder( this.queue, this.letters, this.owners );
      }
   }


   /**
    * Calls setupUnit on every non-null slot.
    */
   public final void updateAll( ) {
      for ( int n = 0; n < this.slots.length; n++ ) {
         if ( this.slots[n] != null ) {
            this.slots[n].setupUnit(  );
         }
      }
   }


   /**
    * The field order here defines the stored format and must match the stream constructor.
    */
   private void writeState( DataOutputStream out ) throws IOException {
      out.writeInt( Engine.getInstance( ).sessionId );
      out.writeInt( this.id );
      out.writeInt( this.slot );
      out.writeInt( this.level );
      out.writeInt( this.stake );
      out.writeByte( this.state );
      out.writeByte( this.nextState );
      out.writeBoolean( this.stateEntered );
      out.writeInt( this.lastKey );
      out.writeInt( this.dealerIndex );
      out.writeInt( this.shownIndex );
      out.writeInt( this.scriptStep );
      out.writeBoolean( this.stepStarted );
      // A presence flag precedes the bag, so a table saved before any deal stores none.
      out.writeBoolean( this.bag != null );
      if ( this.bag != null ) {
         out.writeInt( this.bag.length );
         for ( int n = 0; n < this.bag.length; n++ ) {
            out.writeByte( this.bag[n] );
         }
      }
      this.writeChars( out, this.owners );
      this.writeChars( out, this.letterTypes );
      this.writeChars( out, this.letters );
      out.writeInt( this.roundStake );
      out.writeInt( this.roundStartBet );
      out.writeInt( this.totalSum );
      out.writeInt( this.sharedCount );
      out.writeInt( this.slots.length );
      // Each unit is preceded by a flag telling the reader whether to rebuild it as GameScreen or
      // Soldier.
      for ( int n = 0; n < this.slots.length; n++ ) {
         out.writeBoolean( this.slots[n] instanceof GameScreen );
         this.slots[n].save( out );
      }
      // Only whether a worker exists is stored; loading restarts it.
      out.writeBoolean( this.worker != null );
   }


   /**
    * Returns the table stored for slot 0 to 2, or null when the slot is unknown, nothing is
    * stored, or reading fails with any exception.
    */
   public static final BattleScreen loadFromStore( int slot ) {
      BattleScreen result = null;
      try {
         byte[] data = null;
         switch ( slot ) {
            case 0:
               data = Engine.getInstance( ).battleData0;
               break;
            case 1:
               data = Engine.getInstance( ).battleData1;
               break;
            case 2:
               data = Engine.getInstance( ).battleData2;
         }
         if ( data != null ) {
            ByteArrayInputStream bais = new ByteArrayInputStream( data );
            DataInputStream dis = new DataInputStream( bais );
            result = new BattleScreen( dis );
         }
      } catch ( Exception e ) {
         result = null;
      }

      return result;
   }


   /**
    * Serializes the table into the Engine byte array for its slot and records its id there too. If
    * writing throws, the exception is swallowed and the previously stored data stays. It is called
    * on every state change and before each script step.
    */
   public final void save( ) {
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream(  );
         DataOutputStream dos = new DataOutputStream( baos );
         this.writeState( dos );
         // A slot outside 0 to 2, such as -1 after stateExit, stores nothing.
         switch ( this.slot ) {
            case 0:
               Engine.getInstance( ).battleId0 = this.id;
               Engine.getInstance( ).battleData0 = baos.toByteArray(  );
               break;
            case 1:
               Engine.getInstance( ).battleId1 = this.id;
               Engine.getInstance( ).battleData1 = baos.toByteArray(  );
               break;
            case 2:
               Engine.getInstance( ).battleId2 = this.id;
               Engine.getInstance( ).battleData2 = baos.toByteArray(  );
         }
         dos.close(  );
         baos.close(  );
      } catch ( Exception e ) {
      }

   }


   /**
    * Chooses the next state from the last key. A press of key selects next, and any other press
    * selects otherNext unless that is -1, in which case other keys are ignored; with no press the
    * state stays. Example: showdown calls it with (3, 6, 7), so key 3 opens the word table and any
    * other key ends the hand.
    */
   private void chooseNextState( int key, byte next, byte otherNext ) {
      // On the entry tick the key from the previous state is discarded, so it cannot trigger this
      // state's choice.
      if ( this.stateEntered ) {
         this.lastKey =  - 1;
      }
      if ( this.lastKey == key ) {
         this.nextState = next;
      } else if ( this.lastKey != -1 && otherNext != -1 ) {
         this.nextState = otherNext;
      }
   }


   /**
    * Low stake is stake plus a surcharge from extraStakes, chosen by counting slots without money
    * over all slots, not just the queue.
    */
   public final int getLowStake( ) {
      int lim = this.stake;
      int d = 0;

      int c;
      for ( c = 0; c < this.slots.length; ++c ) {
         if ( !this.slots[c].hasMoney( ) ) {
            ++d;
         }
      }

      // Example: stake 3 with two broke slots gives 3 + extraStakes[2] = 5, so the high stake is
      // 10.
      c = lim + extraStakes[d];
      return c;
   }


   /**
    * Always twice the low stake.
    */
   public final int getHighStake( ) {
      return this.getLowStake(  ) * 2;
   }


   /**
    * Example: stake 3 gives 60.
    */
   public final int getStartMoney( ) {
      return this.stake * 20;
   }


   /**
    * True when at least two queue entries have won set.
    */
   public final boolean hasSeveralWinners( ) {
      int i = 0;

      for ( int j = 0; j < this.queue.length; ++j ) {
         if ( this.queue[j].won ) {
            ++i;
         }
      }

      if ( i >= 2 ) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * Gives the slot that follows i in turn order. Humans go in slot order; after the last human
    * the turn goes to the third computer (or the last when there are fewer), counts down to the
    * first computer, then continues through the fourth, fifth and sixth, then returns to slot 0.
    * Example with one human and six computers: 0, 3, 2, 1, 4, 5, 6, 0. Computers past the sixth
    * are never reached, and with only humans the last one returns to 0.
    */
   private int nextIndex( int i ) {
      i -= this.humanCount;
      int a;
      if ( i < 0 ) {
         if ( i == -1 ) {
            a = 2 + this.humanCount;
            if ( a <= this.slots.length - this.humanCount ) {
               return a;
            } else {
               return this.humanCount == this.slots.length ? 0 : this.slots.length - 1;
            }
         } else {
            return i + 1 + this.humanCount;
         }
      } else if ( i < 3 ) {
         a = i - 1;
         if ( a < 0 ) {
            a = 3;
            if ( 3 + this.humanCount >= this.slots.length ) {
               a = -this.humanCount;
            }
         }
      } else {
         // Computers 3 and up count up, wrapping to slot 0 after the last computer or after
         // computer 5.
         a = i + 1;
         if ( a >= 6 || a >= this.slots.length - this.humanCount ) {
            a = -this.humanCount;
         }
      }

      return a + this.humanCount;
   }


   /**
    * Counts the units with money, then walks nextIndex from the seat after the dealer until that
    * many units are placed.
    */
   private void rebuildQueue( ) {
      int m = 0;

      int i;
      for ( i = 0; i < this.slots.length; ++i ) {
         if ( this.slots[i].hasMoney( ) ) {
            ++m;
         }
      }

      this.queue = new Unit[m];
      i = this.nextIndex( this.dealerIndex );

      for ( int j = 0; j < m; ++j ) {
         // Skips slots without money before each pick.
         for ( ; !this.slots[i].hasMoney( ); i = this.nextIndex( i ) ) {
            ;
         }

         this.queue[j] = this.slots[i];
         i = this.nextIndex( i );
      }

   }


   /**
    * On the won and lost screens, codes 0 and 1 page backwards and forwards through GameScreen
    * slots and are consumed there. Every other code is recorded for chooseNextState and passed to
    * the popup and to every unit.
    */
   public final void moveCursor( int code ) {
      if ( this.state == 9 || this.state == 10 ) {
         int step = 0;
         if ( code == 0 ) {
            step = -1;
         } else if ( code == 1 ) {
            step = 1;
         }
         if ( step != 0 ) {
            // Wraps around both ends and repeats until it lands on a GameScreen, so at least one
            // slot must be one.
            do {
               this.shownIndex += step;
               if ( this.shownIndex < 0 ) {
                  this.shownIndex = this.slots.length - 1;
               } else if ( this.shownIndex >= this.slots.length ) {
                  this.shownIndex = 0;
               }
            } while ( !( this.slots[this.shownIndex] instanceof GameScreen ) );
            return;
         }
      }
      this.lastKey = code;
      if ( this.popup != null ) {
         this.popup.handleKey( code );
      }
      for ( int n = 0; n < this.slots.length; n++ ) {
         this.slots[n].handleKey( code );
      }
   }


   /**
    * Font height plus 1 without a bar tile; with a tile, the larger of the tile height and the
    * font height.
    */
   public static final int getBarHeight( ) {
      Font2 f = FontManager.getFont( 2 );
      int height = f.getHeight(  ) + 1;
      if ( Images.barTile != null ) {
         height = Math.max( Images.barTile.getHeight(  ), f.getHeight(  ) );
      }
      return height;
   }


   /**
    * Draws the bar at the bottom of the play area: a label at the left followed by "$low/high", a
    * second label right of centre, and tiles across the middle. mid is the half-width of the tiled
    * gap; it starts at a tenth of the screen and shrinks so the left text fits in the left half.
    * Example: a 240-pixel screen gives mid 24 unless the left text is wider than 96 pixels.
    */
   private void drawStatusBar( Graphics g ) {
      Font2 valueFont = FontManager.getFont( 2 );
      Font2 labelFont = FontManager.getFont( 1 );
      String one = Strings.get( 114 ) + " ";
      String two = Strings.get( 115 );
      String previous = "$" + this.getLowStake(  ) + "/" + this.getHighStake(  );
      int middle = getBarHeight(  );
      int y = Engine.getPlayHeight(  ) - middle;
      int tY = Engine.getPlayHeight(  ) - valueFont.getHeight(  );
      int desc_y = Engine.getPlayHeight(  ) - labelFont.getHeight(  );
      int mid = GameMIDlet.screenWidth / 10;
      int total = valueFont.stringWidth( previous ) + labelFont.stringWidth( one );
      if ( GameMIDlet.screenWidth / 2 - mid < total ) {
         mid = GameMIDlet.screenWidth / 2 - total;
      }
      g.setColor( 468736 );
      g.drawLine( 0, y - 1, GameMIDlet.screenWidth, y - 1 );
      g.setColor( 73728 );
      g.fillRect( 0, y, GameMIDlet.screenWidth, middle );
      int i;
      if ( Images.barTile != null ) {
         // Tiles fill the 2 * mid span centred on the screen; any remainder narrower than one tile
         // stays uncovered.
         int cnt = mid * 2 / Images.barTile.getWidth(  );
         int px = GameMIDlet.screenWidth / 2 - mid;
         for ( i = 0; i < cnt; ++i ) {
            g.drawImage( Images.barTile, px + i * Images.barTile.getWidth(  ), y, Graphics.LEFT|Graphics.TOP );
         }
      }
      int d;
      d = labelFont.stringWidth( one );
      labelFont.drawString( g, one, 0, desc_y, Graphics.LEFT|Graphics.TOP );
      labelFont.drawString( g, two, GameMIDlet.screenWidth / 2 + mid, desc_y, Graphics.LEFT|Graphics.TOP );
      Font2 numberFont = valueFont;
      // A stake number is drawn in font 4 unless it equals roundStake, so only the stake in play
      // keeps the value font.
      if ( this.roundStake != this.getLowStake(  ) ) {
         numberFont = FontManager.getFont( 4 );
      }
      valueFont.drawString( g, "$", d, tY, Graphics.LEFT|Graphics.TOP );
      d += valueFont.stringWidth( "$" );
      numberFont.drawString( g, "" + this.getLowStake(  ), d, tY, Graphics.LEFT|Graphics.TOP );
      d += numberFont.stringWidth( "" + this.getLowStake(  ) );
      valueFont.drawString( g, "/", d, tY, Graphics.LEFT|Graphics.TOP );
      d += valueFont.stringWidth( "/" );
      numberFont = valueFont;
      if ( this.roundStake != this.getHighStake(  ) ) {
         numberFont = FontManager.getFont( 4 );
      }
      numberFont.drawString( g, "" + this.getHighStake(  ), d, tY, Graphics.LEFT|Graphics.TOP );
   }


   /**
    * State 13 blanks the screen. Otherwise the slot's background and the status bar come first,
    * then one of three views: a player card on the won and lost screens (9, 10), the word table in
    * state 6, or the table itself with units, shared letters, popup, notices and, in state 5, the
    * showdown message.
    */
   public final void paint( Graphics g ) {
      if ( this.state == 13 ) {
         g.setColor( 0 );
         g.fillRect( 0, 0, GameMIDlet.screenWidth, GameMIDlet.screenHeight );
      } else {
         int headY = 0;
         Font2 font = FontManager.getFont( 1 );
         Font2 headerFont = FontManager.getFont( 1 );
         Image img = null;
         switch ( this.slot ) {
            case 0:
               img = Images.background0;
               break;

            case 1:
               img = Images.background1;
               break;

            case 2:
               img = Images.background2;
               break;
         }
         if ( img != null ) {
            // The clip covers the play area, and the space below the image down to the play height
            // is filled with a flat colour.
            g.setClip( 0, 0, GameMIDlet.screenWidth, Engine.getPlayHeight(  ) );
            g.drawImage( img, ( GameMIDlet.screenWidth - img.getWidth(  ) ) / 2, 0, Graphics.LEFT|Graphics.TOP );

            g.setColor( 65793 );
            g.fillRect( 0, img.getHeight(  ), GameMIDlet.screenWidth, Engine.getPlayHeight(  ) - img.getHeight(  ) );
         }
         this.drawStatusBar( g );
         // shownIndex must hold a GameScreen here. stateWon and stateLost reset it to 0, a human
         // slot in the constructor's layout, and moveCursor only stops on GameScreen slots.
         if ( this.state == 10 ||
            this.state == 9 ) {
            GameScreen player = ( GameScreen )this.slots[this.shownIndex];
            this.drawBackground( g );
            int imgx = GameMIDlet.screenWidth / 2 - Images.unitImage.getWidth(  ) / 2;
            int imgy = Engine.getPlayHeight(  ) * 80 / 100 - Images.unitImage.getHeight(  ) / 2;
            if ( player.hasMoney( ) ) {
               g.drawImage( Images.unitImage, imgx, imgy, 0 );
            } else {
               g.drawImage( Images.lostUnitImage, imgx, imgy, 0 );
            }
            int left = GameMIDlet.screenWidth / 100 + 2;
            int top = Engine.getPlayHeight(  ) * 11 / 100;
            int width =
            GameMIDlet.screenWidth - left * 2;

            int rowHeight = FontManager.getFont( 2 ).getHeight(  ) + 8;
            int rows;
            // The money row appears only while the player still has money.
            if ( player.hasMoney( ) ) {
               rows = 4;
            } else {
               rows = 3;
            }
            int height = rows * rowHeight;
            // The value column sits at 59% of the width and moves right if the widest label plus 8
            // pixels would not fit.
            int column = GameMIDlet.screenWidth * 59 / 100;
            int labelWidth = Math.max( 0,
                  font.stringWidth( Strings.get( 116 ) ) );
            labelWidth = Math.max( labelWidth,
                  font.stringWidth( Strings.get( 117 ) ) );
            labelWidth = Math.max( labelWidth,
                  font.stringWidth( Strings.get( 118 ) ) );
            if ( column < labelWidth + 8 ) {
               column = 8 + labelWidth;
            }
            g.setColor(  0xffffff );
            g.drawLine( left, top, left + width, top );
            g.drawLine( left + width, top, left + width, top + height );
            g.drawLine( left, top + height, left, top );
            g.drawLine( column, top, column, top + height );
            for ( int p = 0; p < rows; p++ ) {
               g.drawLine( left, top + rowHeight * ( p + 1 ), left + width, top + rowHeight * ( p + 1 ) );
            }
            font.drawString( g,
                  Strings.get( 122 ) + ": " + player.name, GameMIDlet.screenWidth / 2, top -
                  FontManager.getFont( 1 ).getHeight(  ) - 4, Graphics.HCENTER );

            font.drawString( g, Strings.get( 116 ), left + 4,
                  top + 4, Graphics.LEFT|Graphics.TOP );
            font.drawString( g, Strings.get( 117 ), left + 4, top + 4 + rowHeight, Graphics.LEFT|Graphics.TOP );
            font.drawString(
                  g, Strings.get( 118 ), left + 4, top + 4 + rowHeight * 2, Graphics.LEFT|Graphics.TOP );

            if ( player.hasMoney( ) ) {
               font.drawString( g, Strings.get( 119 ), left + 4, top + 4 + rowHeight * 3, Graphics.LEFT|Graphics.TOP );
            }

            font.drawString( g, Integer.toString( player.points ), column + 4,
                  top + 4, Graphics.LEFT|Graphics.TOP );
            font.drawString( g, Integer.toString( player.rounds ), column + 4, top + 4 + rowHeight, Graphics.LEFT|Graphics.TOP );
            font.drawString( g, Engine.localize( player.bestWord.toUpperCase(  ) ), column + 4, top + 4 + rowHeight * 2, Graphics.LEFT|Graphics.TOP );
            if ( player.hasMoney( ) ) {
               font.drawString( g, Integer.toString( player.money ), column + 4, top + 4 + rowHeight * 3, Graphics.LEFT|Graphics.TOP );
            }

            // Mode 2, where moveCursor can page through several humans, gets small arrow marks
            // near both edges.
            if ( this.id == 2 ) {
               int s = GameMIDlet.screenWidth * 5 / 100;
               int e = GameMIDlet.screenWidth - s;
               int y = Engine.getPlayHeight(  ) * 5 / 100;
               g.setColor( 255, 255, 0 );
               g.drawLine( s, y, s - 3, y + 3 );
               g.drawLine( s, y + 6, s - 3, y + 3 );
               g.drawLine( s, y, s, y + 6 );
               g.drawLine( s - 1, y + 2, s - 1, y + 4 );
               g.drawLine( s - 2, y + 3, s - 1, y + 3 );
               g.drawLine( e, y, e + 3, y + 3 );
               g.drawLine( e, y + 6, e + 3, y + 3 );
               g.drawLine( e, y, e, y + 6 );
               g.drawLine( e + 1, y + 2, e + 1, y + 4 );
               g.drawLine( e + 2, y + 3, e + 1, y + 3 );
            }

         } else if ( this.state == 6 ) {
            // Word table for state 6: one row per queue entry that has not folded, showing name,
            // word and score, with winners outlined.
            this.drawBackground( g );
            int imgx = GameMIDlet.screenWidth / 2 - Images.armyImage.getWidth(  ) / 2;
            int imgy = Engine.getPlayHeight(  ) * 80 / 100 - Images.armyImage.getHeight(  ) / 2;
            g.drawImage( Images.armyImage, imgx, imgy, 0 );

            int u = GameMIDlet.screenWidth / 100 + 2;
            headY = Engine.getPlayHeight(  ) * 11 / 100;
            int tableWidth = GameMIDlet.screenWidth - u * 2;
            int rowHeight = FontManager.getFont( 1 ).getHeight(  ) + 8;
            // Rows count only entries that have not folded, so the table height matches the rows
            // drawn below.
            int rows = 0;
            for ( int x = 0; x < this.queue.length; ++x ) {
               if ( !this.queue[x].folded ) {
                  ++rows;
               }
            }

            int tableHeight = rows * rowHeight;
            int sep1 = GameMIDlet.screenWidth * 42 / 100;
            int sep2 = GameMIDlet.screenWidth * 85 / 100;
            // The name column fits a computer name formatted with a two-digit number.
            int nameWidth = font.stringWidth( Strings.format( 113, new String[] {
                  "10"
            } ) );
            if ( sep1 < nameWidth + 4 ) {
               sep1 = 4 + nameWidth;
            }
            g.setColor( 16777215 );
            g.drawLine( u, headY, u + tableWidth, headY );
            g.drawLine( u + tableWidth, headY, u + tableWidth, headY + tableHeight );
            g.drawLine( u, headY + tableHeight, u, headY );
            g.drawLine( sep1, headY, sep1, headY + tableHeight );
            g.drawLine( sep2, headY, sep2, headY + tableHeight );
            for ( int x = 0; x < rows; x++ ) {
               g.drawLine( u, headY + rowHeight * ( x + 1 ), u + tableWidth, headY + rowHeight * ( x + 1 ) );
            }
            headerFont.drawString( g, Strings.get( 120 ), u + ( sep1 - u ) / 2, headY -
                  FontManager.getFont( 1 ).getHeight(  ) - 4, Graphics.HCENTER );

            headerFont.drawString( g, Strings.get( 121 ), sep1 + ( sep2 - sep1 ) / 2, headY -
                  FontManager.getFont( 1 ).getHeight(  ) - 4, Graphics.HCENTER );
            headerFont.drawString( g, Strings.get(
                  91 ), u + tableWidth, headY -
                  FontManager.getFont( 1 ).getHeight(  ) - 4, Graphics.RIGHT );

            // x walks the queue while q counts drawn rows, so folded entries leave no gap.
            for ( int x = 0, q = 0; x < this.queue.length; ++x ) {
               if ( !this.queue[x].folded ) {
                  int rowY = headY + 4 + q * rowHeight;
                  font.drawString( g, this.queue[x].name, u + 4, rowY, Graphics.LEFT|Graphics.TOP );

                  font.drawString( g, Engine.localize( this.queue[x].word ).toUpperCase(
                        ), 4 + sep1, rowY, Graphics.LEFT|Graphics.TOP );
                  font.drawString( g,
                        Integer.toString( this.queue[x].
                              wordScore ), 4 + sep2, rowY, Graphics.LEFT|Graphics.TOP );
                  // Winners get a frame of 3-pixel bars around their row.
                  if ( this.queue[x].won ) {
                     g.setStrokeStyle( 0 );
                     g.setColor( 16711680 );
                     g.fillRect( u - 1, headY + q *
                           rowHeight - 1, tableWidth + 3, 3 );
                     g.fillRect( u - 1, headY + q *
                           rowHeight - 1, 3, rowHeight + 3 );
                     g.fillRect( u + tableWidth - 1, headY + q *
                           rowHeight - 1, 3, rowHeight + 3 );
                     g.fillRect( u - 1, headY + ( q + 1 ) *
                           rowHeight - 1, tableWidth + 3, 3 );
                  }

                  ++q;
               }
            }
         } else {
            int vy;
            // In the default view units are drawn first, so the shared box, popup and notices draw
            // over them.
            for ( vy = 0; vy < this.slots.length; ++vy ) {
               this.slots[vy].draw( g );
            }
            int headEndX;
            // The shared-letter box is shown only for slot 0, outside showdown. It is two thirds
            // of the screen wide but at least six and a half symbol widths, centred horizontally,
            // and its top starts at mid-screen, clamped to sit below the lowest computer and above
            // the editor area.
            if ( this.slot == 0 && this.state != 5 ) {
               int sz = FontManager.getSymbolWidth( 1 );
               headEndX = sz * 6 + sz / 2;
               int boxw = GameMIDlet.screenWidth * 2 / 3;
               if ( boxw < headEndX ) {
                  boxw = headEndX;
               }
               int boxh = FontManager.getLineHeight(  ) + 4;
               int centerX = ( GameMIDlet.screenWidth - boxw ) >> 1;
               int centerY = GameMIDlet.screenHeight >> 1;
               // maxY is applied after minY, so when the two cross the box sits at maxY.
               int minY = this.lowestComputerY(  ) + FontManager.getLineHeight(  );
               int maxY = NameEditor.getTopY(  ) - FontManager.getLineHeight(
                     ) / 5 - boxh;
               if ( centerY < minY ) {
                  centerY = minY;
               }
               if ( centerY > maxY ) {
                  centerY = maxY;
               }
               // Spreads sharedCount letters with equal gaps. Example: boxw 160, sz 10 and five
               // letters give per = (160 - 50) / 6 = 18, so letters start at centerX + 19 and step
               // by 28.
               int per = ( boxw - sz * this.sharedCount ) /
                     ( this.sharedCount + 1 );
               g.setColor( 0xb7c662 );
               g.drawRect( centerX, centerY, boxw, boxh );
               int letterPos = centerX + ( per + 1 );
               for ( int q = 0; q < this.sharedCount; q++ ) {
                  FontManager.drawGlyph( g, 1, 0, false, this.sharedLetter( q ), letterPos + q *
                        ( sz + per ), centerY + 2, 0 );
               }
               headerFont.drawString( g, Strings.get( 92 ),
                     GameMIDlet.screenWidth >> 1, centerY -
                     headerFont.getHeight(
                     ), Graphics.HCENTER );
            }

            if ( this.popup != null ) {
               this.popup.paint( g );
            }
            for ( vy = 0; vy < this.slots.length; vy++ ) {
               this.slots[vy].paintNotice( g );
            }
            // Showdown message: a heading and detail lines in a bubble above a text panel near the
            // bottom.
            if ( this.state == 5 ) {
               String heading = null;
               String[] parts = null;
               headEndX = GameMIDlet.screenWidth * 3 / 4;
               // With several winners, up to two are listed by name under a fixed line; more are
               // reported as a count in wrapped text.
               if ( this.hasSeveralWinners(  ) ) {
                  heading = Strings.get(
                        123 );
                  int winners = 0;
                  for ( int q = 0; q < this.queue.length; q++ ) {
                     if ( this.queue[q].won ) {
                        ++winners;
                     }
                  }
                  if ( winners <= 2 ) {
                     parts = new String[ winners + 1];
                     parts[0] = Strings.get( 124 );
                     int v = 1;

                     for ( int q = 0; q < this.queue.length; q++ ) {
                        if ( this.queue[q].won ) {
                           parts[v] = this.queue[q].name;
                           ++v;
                        }
                     }
                  } else {
                     parts = FontManager.wrapText( Strings.format(
                           125, new String[] {
                           "" + winners
                        }), headEndX, headerFont );
                  }
               } else {
                  // The single winner is the last queue entry with won set; at least one entry
                  // must have won set in state 5.
                  Unit u = null;
                  for ( int q = 0; q < this.queue.length; q++ ) {
                     if ( this.queue[q].won ) {
                        u = this.queue[q];
                     }
                  }
                  heading = Strings.format( 126,
                        new String[] {
                        u.name
                     } );

                  // A positive score shows the word and its score; otherwise a wrapped message
                  // fits the bubble's label width.
                  if ( u.wordScore > 0 ) {
                     parts = new String[3];
                     parts[0] = Strings.get( 127 );
                     parts[1] = Engine.localize( u.word );
                     parts[2] = Strings.format(
                           128, new String[] {
                           "" + u.wordScore
                        });
                  } else {
                     parts = FontManager.wrapText( Strings.get(
                           129 ), SpeechBubble.getLabelWidth(
                              ), headerFont );
                  }
               }
               // The text never changes, so it is wrapped once and cached.
               if ( this.messageLines == null ) {
                  Font2 f = FontManager.getFont( 2 );
                  this.messageLines = FontManager.wrapText( Strings.get(
                        130 ), GameMIDlet.screenWidth * 3 / 4, f );
               }

               // The panel sits above the content bottom, leaving room for an icon height, and
               // panelX centres the three-quarter-width box.
               panelHeight = NameEditor.measureLines( this.messageLines );
               panelY = Engine.getContentBottom(  ) - panelHeight -
                     FontManager.getIconHeight(
                     );
               panelX = ( GameMIDlet.screenWidth - headEndX ) / 2;
               NameEditor.drawTextBox( g, this.messageLines, panelX, panelY, headEndX );
               int textTop = panelY - FontManager.getIconHeight(  ) / 2;
               // drawBubble returns a y position that, offset by getValueY, is where the detail
               // lines start; each following line goes one font height lower.
               textTop = SpeechBubble.drawBubble(
                     g, heading, 1, textTop, false );
               int cx = GameMIDlet.screenWidth / 2;
               textTop += SpeechBubble.getValueY(  );
               for ( int row = 0; row < parts.length; row++ ) {
                  headerFont.drawString( g, parts[row], cx, textTop, Graphics.TOP|Graphics.HCENTER );
                  textTop += headerFont.getHeight(  );
               }
            }
         }
      }
   }


   /**
    * Paints the backdrop for the result screens and the word table: a vertical gradient in 4-pixel
    * bands over the play area, then overlapping ground tiles along the bottom.
    */
   private void drawBackground( Graphics g ) {
      g.setClip( 0, 0, GameMIDlet.screenWidth, Engine.getPlayHeight(  ) );
      int c1 = 0x52500;
      int c2 = 0x499b31;
      // Per-band colour step of a vertical gradient from c1 to c2, one channel at a time
      int rstp = ( ( c2 & 0xff0000 ) - ( c1 & 0xff0000 ) ) /
            ( Engine.getPlayHeight(  ) / 4 ) & 0xff0000;
      // 30208 and 49 equal the green and blue differences between c2 and c1. Example: a play
      // height of 320 gives 80 bands, and 30208 / 80 = 377, masked to 256, so green rises by one
      // step per band. Masking keeps each step inside its own channel.
      int gstp = 30208
            / ( Engine.getPlayHeight(  ) / 4 ) & 0xff00;
      int bstp = 49
            / ( Engine.getPlayHeight(  ) / 4 ) & 0xff;

      // clr starts at c1 and gains one step per band.
      int clr = c1;
      for ( int y = 0; y < Engine.getPlayHeight(  ); y += 4 ) {
         g.setColor( clr );
         g.fillRect( 0, y, GameMIDlet.screenWidth, 4 );
         clr += rstp;
         clr += gstp;
         clr += bstp;
      }

      // Tiles step by their width minus 10, so neighbours overlap. The two beside the centre tile
      // sit lower than it, and the outer ones sit higher.
      int imgx = GameMIDlet.screenWidth / 2 - Images.groundTile.getWidth(  ) / 2;
      int imgy = Engine.getPlayHeight(  ) - Images.groundTile.getHeight(  ) * 10 / 15;
      int step = Images.groundTile.getWidth(  ) - 10;
      int tileHeight = Images.groundTile.getHeight(  );
      int count = GameMIDlet.screenWidth / step;

      g.drawImage( Images.groundTile, imgx, imgy, 0 );
      g.drawImage( Images.groundTile, imgx - step, imgy + tileHeight * 30 / 100, 0 );
      g.drawImage( Images.groundTile, imgx + step, imgy + tileHeight * 20 / 100, 0 );

      // Adds count - 2 further pairs outward. Example: a 240-pixel screen and a 60-pixel tile give
      // step 50, count 4 and two extra pairs.
      for ( int p = 0; p <= count - 3; ++p ) {
         g.drawImage( Images.groundTile, imgx - step - ( 1 + p ) * step, imgy -
               tileHeight * 20 / 100, 0 );
         g.drawImage( Images.groundTile, imgx + step + ( 1 + p ) * step, imgy -
               tileHeight * 18 / 100, 0 );
      }

   }


   /**
    * Largest getY among Soldier slots, or 0 if there are none; paint keeps the shared box below
    * it.
    */
   public final int lowestComputerY( ) {
      int a = 0;

      for ( int i = 0; i < this.slots.length; ++i ) {
         Unit u = this.slots[i];
         if ( u.getY(  ) > a && u instanceof Soldier ) {
            a = u.getY(  );
         }
      }

      return a;
   }


   /**
    * One tick: apply a pending state, scale delta by the speed setting, tick the popup and every
    * unit, then run the current state's handler, which may set nextState for the next tick.
    */
   public final void update( int delta ) {
      this.stateEntered = false;

      // Saving before the switch stores the old state with nextState still pending, so a reloaded
      // table replays the same transition.
      if ( this.nextState != -1 ) {
         this.save(  );
         this.state = this.nextState;
         this.nextState = -1;
         this.stateEntered = true;
      }

      // Speed setting 1 doubles the elapsed time and setting 2 quadruples it.
      if ( Settings.get( Settings.SPEED ) == 1 ) {
         delta *= 2;
      } else if ( Settings.get( Settings.SPEED ) == 2 ) {
         delta *= 4;
      }

      if ( this.popup != null ) {
         this.popup.countdown( delta );
      }

      int a;
      for ( a = 0; a < this.slots.length; ++a ) {
         this.slots[a].update( delta );
      }

      switch ( this.state ) {
         case 0:
            this.nextState = 1;
            break;

         case 1:
            this.stateStart(  );
            break;

         case 2:
            this.stateAnte(  );
            break;

         case 3:
            this.stateScript(  );
            break;

         case 4:
            this.statePayOut(  );
            break;

         case 5:
            this.stateShowdown(  );
            break;

         case 6:
            // The word table returns to showdown on key 6; other keys are ignored.
            this.chooseNextState( 6,  (byte) 5, ( byte ) -1 );
            break;

         case 7:
            this.stateEndHand(  );
            break;

         case 8:
            this.stateCheckUnits(  );
            break;

         case 9:
            this.stateWon(  );
            break;

         case 10:
            this.stateLost(  );
            break;

         // States 11 and 12 only tick the units.
         case 11:
         case 12:
            break;

         case 13:
            this.stateExit(  );
      }

   }


   /**
    * Entry-only setup for a hand: clears dealer flags, advances the dealer, rebuilds the queue,
    * resets the script and deals letters for the slot. The state always passes to ante on the next
    * tick, so this setup runs once.
    */
   private void stateStart( ) {
      int a;
      if ( this.stateEntered ) {
         Engine.getInstance( ).setMusic( 1 );

         for ( a = 0; a < this.slots.length; ++a ) {
            this.slots[a].dealer = false;
         }

         // The first hand tries slot 0, and later hands take the next seat in turn. Either way
         // seats without money are skipped, so at least one slot must have money.
         do {
            if ( this.dealerIndex == -1 ) {
               this.dealerIndex = 0;
            } else {
               this.dealerIndex = this.nextIndex( this.dealerIndex );
            }
         } while ( !this.slots[this.dealerIndex].hasMoney( ) );

         this.slots[this.dealerIndex].dealer = true;

         // The queue must be rebuilt before buildLetters, which sizes the deal by queue.length.
         this.rebuildQueue(  );
         this.scriptStep = 0;
         this.stepStarted = true;
         // Slot 0: five shared letters and two per player, all type 3. Slot 1: seven per player,
         // typed two as 3, four as 2, one as 3. Slot 2: five per player, all type 3.
         switch ( this.slot ) {
            case 0:
               this.buildLetters( 5, 2, 2, 0, 0 );
               break;

            case 1:
               this.buildLetters( 0, 7, 2, 4, 1 );
               break;

            case 2:
               this.buildLetters( 0, 5, 5, 0, 0 );
         }

         this.sharedCount = 0;
         for ( a = 0; a < this.queue.length; ++a ) {
            this.queue[a].newHand(  );
         }
      }

      this.nextState = 2;
   }


   /**
    * Everyone in the queue antes the low stake, and a bubble shows the amount and the resulting
    * pot. The state waits until that bubble stops being active, then moves to the script.
    */
   private void stateAnte( ) {
      if ( this.stateEntered ) {
         for ( int a = 0; a < this.queue.length; ++a ) {
            this.queue[a].setBet( this.getLowStake(  ) );
         }

         this.popup = new SpeechBubble( this.slot, Strings.get(
                     131 ), Strings.get(
                     132 ), "$" + this.getLowStake(  ), 0, this.getPot(  ) );

      }

      if ( this.popup == null || !this.popup.isActive(  ) ) {
         this.popup = null;
         this.nextState = 3;
      }

   }


   /**
    * Starts each step on its first tick and polls isDone on later ticks, with at most one step
    * change per tick. Once every step is done, payout follows; an empty script goes straight to
    * payout.
    */
   private void stateScript( ) {
      if ( this.scriptStep < this.script.length ) {
         if ( this.stepStarted ) {
            // Saving before each start lets a reloaded table resume at this step with stepStarted
            // still true, so start runs again.
            this.save(  );
            this.script[this.scriptStep].start(  );
            this.stepStarted = false;
         } else if ( this.script[this.scriptStep].isDone(
                 ) ) {
            ++this.scriptStep;
            this.stepStarted = true;
         }
      }

      if ( this.scriptStep == this.script.length ) {
         this.nextState = 4;
      }

   }


   /**
    * Splits the pot in layers. Each pass takes the smallest positive bet as min and builds a layer
    * of min times the number of units still betting. That layer is shared among the unfolded
    * bettors with the best wordScore, while the rest pay min. Example: bets 10, 10 and 4 give a
    * first layer of 3 × 4 = 12 for the best unfolded word among all three.
    */
   private void statePayOut( ) {
      this.totalSum = this.getPot(  );
      boolean shouldSave = false;

      // The loop ends only when getPot reaches 0, so takeShare and payShare must lower the bets
      // they are given.
      do {
         int n = 0;
         int min = Integer.MAX_VALUE;

         int i;
         for ( i = 0; i < this.queue.length; ++i ) {
            if ( this.queue[i].bet > 0 ) {
               ++n;
               min = Math.min( min, this.queue[i].bet );
            }
         }

         int sum = min * n;
         int max = 0;

         for ( i = 0; i < this.queue.length; ++i ) {
            if ( !this.queue[i].folded && this.queue[i].bet > 0 ) {
               max = Math.max( this.queue[i].wordScore, max );
            }
         }

         // lock counts the tied winners of this layer. shouldSave records whether any of them is a
         // human, and is used only to select the sound at the end.
         int lock = 0;
         int j;
         for ( i = 0; i < this.queue.length; ++i ) {
            if ( !this.queue[i].folded && this.queue[i].bet > 0 && this.queue[i].wordScore == max ) {
               ++lock;
               if ( this.queue[i] instanceof GameScreen ) {
                  shouldSave = true;
               }
            }
         }

         // Walking the queue backwards while dividing what is left by the winners left gives the
         // remainder to the earliest winners. Example: a layer of 10 shared by three gives 3 to
         // the last, then 7 / 2 = 3, then 4 to the first.
         for ( i = this.queue.length - 1; i >= 0; --i ) {
            if ( this.queue[i].bet > 0 ) {
               if ( !this.queue[i].folded && this.queue[i].wordScore == max ) {
                  j = sum / lock;
                  this.queue[i].takeShare( min, j );
                  sum -= j;
                  --lock;
               } else {
                  this.queue[i].payShare( min );
               }
            }
         }
      } while ( this.getPot(  ) > 0 );

      // Each human in the queue is told the round is over.
      for ( int i = 0; i < this.queue.length; i++ ) {
         if ( this.queue[i] instanceof GameScreen ) {
            ( ( GameScreen )this.queue[i] ).finishRound(  );
         }
      }

      Engine.playSound( shouldSave ? 41 : 36 );

      this.nextState = 5;
   }


   /**
    * On entry the shared box is emptied and the music changes. Key 3 opens the word table (6), and
    * any other key ends the hand (7).
    */
   private void stateShowdown( ) {
      if ( this.stateEntered ) {
         Engine.getInstance( ).setMusic( 4 );
         this.sharedCount = 0;
      }

      this.chooseNextState(3, (byte) 6, (byte)7 );
   }


   /**
    * Tells every queue entry the hand has ended, then moves to the unit check.
    */
   private void stateEndHand( ) {
      if ( this.stateEntered ) {
         Engine.getInstance( ).setMusic( 4 );

         for ( int a = 0; a < this.queue.length; ++a ) {
            this.queue[a].endHand(  );
         }

      }

      this.nextState = 8;
   }


   /**
    * Decides what follows a hand from how many humans and computers still have money. In mode 0,
    * every broke seat from 1 up is refilled with a fresh Soldier. A broke human gets start money
    * with no state set, so the check runs again next tick and then starts a hand.
    */
   private void stateCheckUnits( ) {
      if ( this.id == 0 ) {
         for ( int i = 1; i < this.slots.length; ++i ) {
            if ( !this.slots[i].hasMoney( ) ) {
               this.slots[i] = new Soldier( this, Strings.format( 113, new String[] {
                        "" + i
                     }), this.getStartMoney(  ), i - 1, this.level );

            }
         }
      }

      int s = 0;
      int f = 0;

      for ( int i = 0; i < this.slots.length; ++i ) {
         if ( this.slots[i].hasMoney( ) ) {
            if ( this.slots[i] instanceof GameScreen ) {
               ++s;
            } else if ( this.slots[i] instanceof Soldier ) {
               ++f;
            }
         }
      }

      if ( this.id == 0 ) {
         if ( s == 0 ) {
            this.slots[0].money = this.getStartMoney(  );
         } else {
            this.nextState = 1;
         }
      } else if ( this.id == 1 ) {
         // Mode 1 is won when no computer has money and lost when no human has; otherwise another
         // hand starts.
         if ( f == 0 ) {
            this.nextState = 9;
         } else if ( s == 0 ) {
            this.nextState = 10;
         } else {
            this.nextState = 1;
         }
      } else if ( this.id == 2 ) {
         // Mode 2 counts only humans: none left loses, one left wins, and more play on.
         if ( s == 0 ) {
            this.nextState = 10;
         } else if ( s == 1 ) {
            this.nextState = 9;
         } else {
            this.nextState = 1;
         }
      }

      // Requests a garbage collection between hands.
      System.gc(  );
   }


   /**
    * Lost screen: starts at slot 0 and plays a sound on entry. Key 6 leads to the exit state;
    * other keys do nothing.
    */
   private void stateLost( ) {
      if ( this.stateEntered ) {
         this.shownIndex = 0;
         Engine.playSound( 39 );
      }

      if ( this.id == 2 ) {
         this.chooseNextState( 6,  (byte)13, ( byte ) -1 );
      } else {
         this.chooseNextState( 6, (byte)13, ( byte ) -1 );
      }

   }


   /**
    * Won screen, with the same flow as the lost screen.
    */
   private void stateWon( ) {
      if ( this.stateEntered ) {
         this.shownIndex = 0;
         Engine.playSound( 40 );
      }

      if ( this.id == 2 ) {
         this.chooseNextState( 6,  (byte) 13, ( byte ) -1 );
      } else {
         this.chooseNextState( 6,  (byte) 13, ( byte ) -1 );
      }

   }


   /**
    * On entry, hands control back to the engine and clears slot and id, so later saves store
    * nothing.
    */
   private void stateExit( ) {
      if ( this.stateEntered ) {
         Engine.getInstance(  ).quitBattle(  );
         this.slot = -1;
         this.id = -1;
      }

   }


   // Mask marking a letter as owned by the queue entry at the given index
   public static final char bit( int i ) {
      // Example: bit(2) is 4. Masks fit a char for indices 0 to 15, and none equals the 0xff
      // shared mark.
      return ( char )( 1 << i );
   }


   /**
    * Position of u in the queue by identity, or -1.
    */
   public final int indexOf( Unit u ) {
      for ( int i = 0; i < this.queue.length; ++i ) {
         if ( this.queue[i] == u ) {
            return i;
         }
      }

      return -1;
   }


   /**
    * Returns u's n-th letter (counting from 0) in array order, or 0 if u has fewer. For a unit
    * outside the queue, bit(-1) casts to 0, which matches no owner mask built for a queue of up to
    * 16 entries, so 0 is returned.
    */
   public final char letterFor( Unit u, int n ) {
      int q = this.indexOf( u );
      char[] all = this.letters;

      for ( int i = 0; i < all.length; ++i ) {
         char l = all[i];
         // n is decremented only on u's letters, because && skips the decrement otherwise.
         if ( this.owners[i] == bit( q ) && n-- == 0 ) {
            return l;
         }
      }

      return 0;
   }


   /**
    * Same walk as letterFor, returning the type of that letter instead.
    */
   public final char letterTypeFor( Unit u, int n ) {
      int q = this.indexOf( u );
      char[] all = this.letters;

      for ( int i = 0; i < all.length; ++i ) {
         if ( this.owners[i] == bit( q ) && n-- == 0 ) {
            return this.letterTypes[i];
         }
      }

      return 0;
   }


   /**
    * The n-th shared letter, or 0 when fewer exist; paint draws the first sharedCount of them.
    */
   public final char sharedLetter( int n ) {
      char[] all = this.letters;

      for ( int i = 0; i < all.length; ++i ) {
         char l = all[i];
         if ( this.owners[i] == '\u00ff' && n-- == 0 ) {
            return l;
         }
      }

      return 0;
   }


   /**
    * Starts a betting round with the given raise amount and records the highest current bet.
    */
   public final void startRound( int n ) {
      this.roundStake = n;
      this.roundStartBet = 0;
      for ( int i = 0; i < this.queue.length; ++i ) {
         this.roundStartBet = Math.max( this.queue[i].bet, this.roundStartBet );
      }
   }


   /**
    * Highest bet in the queue, or 0 when the queue is empty.
    */
   public final int getHighestBet( ) {
      int m = 0;

      for ( int i = 0; i < this.queue.length; ++i ) {
         m = Math.max( this.queue[i].bet, m );
      }

      return m;
   }


   /**
    * Example: a highest bet of 8 and a roundStake of 4 give 12.
    */
   public final int getRaiseTo( ) {
      return this.getHighestBet(  ) + this.roundStake;
   }


   /**
    * Sum of queue bets; units outside the queue add nothing.
    */
   public final int getPot( ) {
      int sum = 0;

      for ( int i = 0; i < this.queue.length; ++i ) {
         sum += this.queue[i].bet;
      }

      return sum;
   }


   /**
    * True only when exactly one entry has not folded.
    */
   public final boolean hasOneLeft( ) {
      int c = 0;

      for ( int i = 0; i < this.queue.length; ++i ) {
         if ( !this.queue[i].folded ) {
            ++c;
         }
      }

      if ( c == 1 ) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * True when exactly one entry is not all in; folded entries count too.
    */
   public final boolean hasOneNotAllIn( ) {
      int c = 0;

      for ( int i = 0; i < this.queue.length; ++i ) {
         if ( !this.queue[i].isAllIn(  ) ) {
            ++c;
         }
      }

      if ( c == 1 ) {
         return true;
      } else {
         return false;
      }
   }


   /**
    * True when every unfolded entry that is not all in has bet the highest unfolded bet; all-in
    * entries may be lower. Example: bets 10, 10 and an all-in 6 are balanced, while 8 and 10 are
    * not. With no such entry the result is true.
    */
   public final boolean isBalanced( ) {
      int min = 10000;
      int max = 0;
      boolean same = true;

      for ( int i = 0; i < this.queue.length; ++i ) {
         if ( !this.queue[i].folded ) {
            if ( !this.queue[i].isAllIn(  ) ) {
               min = Math.min( min, this.queue[i].bet );
               same = false;
            }

            max = Math.max( max, this.queue[i].bet );
         }
      }

      // min is the lowest of those bets, so min equal to max means they are all equal.
      if ( !same && min != max ) {
         return false;
      } else {
         return true;
      }
   }


   /**
    * Drops the worker once hasNext reports true.
    */
   public final void pollWorker( ) {
      if ( this.worker != null && this.worker.hasNext(  ) ) {
         this.worker = null;
      }

   }


   /**
    * Spins without sleeping until hasNext reports true, then drops the worker.
    */
   public final void waitWorker( ) {
      if ( this.worker != null ) {
         while ( !this.worker.hasNext(  ) ) {
            ;
         }
         this.worker = null;
      }
   }


   /**
    * Reveals more shared letters; paint shows sharedCount of them.
    */
   public final void addShared( int amount ) {
      this.sharedCount += amount;
   }


   /**
    * Draws a weighted letter from the bag and puts it in place of u's n-th letter; the letter it
    * replaces is not returned to the bag. The drawn letter is returned even when u has no n-th
    * letter.
    */
   public final char exchangeLetter( Unit u, int n ) {
      int i = Engine.pickWeighted( this.bag );
      --this.bag[i];
      char l = ( char )( 65 + i );
      int q = this.indexOf( u );
      for ( int j = 0; j < this.letters.length; j++ ) {
         // After the match n is negative, so later letters of u are left alone.
         if ( this.owners[j] == bit( q ) && n-- == 0 ) {
            this.letters[j] = l;
         }
      }
      return l;
   }


   /**
    * Deals a hand: startItems shared letters, then count letters for each queue entry. It fills
    * letters, owners and letterTypes in parallel and restarts the worker.
    */
   protected final void buildLetters( int startItems, int count, int faceDown, int faceUp, int lastFaceDown ) {
      // Example: slot 0 with three units in the queue gives 5 + 2 × 3 = 11 letters.
      int total = startItems + count * this.queue.length;
      this.letters = new char[total];
      this.bag = Engine.wordGrid.getLetterCounts(  );
      // A word from the grid fills the first positions, taking its letters from the bag where
      // counts remain, and the rest are drawn by weight. Each letter must map to a bag index
      // counted from 'A'. With startItems 0, the word lands on the first dealt letters.
      String start = Engine.wordGrid.scanWord( 2, 3 );
      int i;
      for ( i = 0; i < this.letters.length; ++i ) {
         if ( i < start.length(  ) ) {
            char l = start.charAt( i );
            if ( this.bag[l - 65] > 0 ) {
               --this.bag[l - 65];
            }
            this.letters[i] = l;
         } else {
            int r = Engine.pickWeighted( this.bag );
            --this.bag[r];
            this.letters[i] = ( char )( 65 + r );
         }
      }

      int n;
      int a;
      char b;
      // Thirty random swaps among the shared positions mix the word's letters; dealt letters are
      // not shuffled.
      if ( startItems > 0 ) {
         for ( i = 0; i < 30; ++i ) {
            n = Engine.random( startItems );
            a = Engine.random( startItems );
            if ( n != a ) {
               b = this.letters[n];
               this.letters[n] = this.letters[a];
               this.letters[a] = b;
            }
         }
      }

      // Shared letters are marked with 0xff, the rest with their owner's bit
      this.owners = new char[total];
      for ( i = 0; i < startItems; ++i ) {
         this.owners[i] = '\u00ff';
      }

      // Each block of count letters goes to one queue entry. Example: count 2 after 5 shared
      // letters gives positions 5 and 6 to bit(0) and 7 and 8 to bit(1).
      for ( i = 0; i < count * this.queue.length; ++i ) {
         this.owners[i + startItems] = bit( i / count );
      }

      this.letterTypes = new char[total];
      for ( i = 0; i < startItems; ++i ) {
         this.letterTypes[i] = 1;
      }

      // Within each block, the first faceDown letters get type 3, the next faceUp letters type 2,
      // and the rest type 3. Example: slot 1 types its seven letters as 3, 3, 2, 2, 2, 2, 3.
      for ( i = 0; i < count * this.queue.length; ++i ) {
         if ( i % count < faceDown ) {
            this.letterTypes[i + startItems] = 3;
         } else if ( i % count < faceDown + faceUp ) {
            this.letterTypes[i + startItems] = 2;
         } else {
            this.letterTypes[i + startItems] = 3;
         }
      }

      // The worker starts over the new letters as soon as they are dealt.
      this.worker = new WordFinder( this.queue, this.letters, this.owners );
   }
}
