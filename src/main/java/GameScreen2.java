/*
 * Full-screen game canvas that hands painting, key events and visibility changes to a GameMIDlet.
 * It also draws up to two command labels or icons along its bottom edge. setCommand puts a command
 * in the left or right slot by its type, and keys -6 and -7 fire those slots through
 * midlet.handleCommand. All other keys go to the midlet's key handlers. The paused and ignoreShow
 * flags, set by setActive, stop the midlet from getting pause or show calls for display changes it
 * made itself. midlet must be assigned before any callback arrives, since every one of them
 * dereferences it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen2 extends GameCanvas implements CommandListener {
   /**
    * The left slot takes SCREEN, OK, HELP or ITEM commands and the right slot takes BACK, CANCEL,
    * STOP or EXIT; a non-null icon is drawn in place of the label.
    */
   private Command leftCommand = null;
   private Command rightCommand = null;
   private Image leftIcon = null;
   private Image rightIcon = null;
   public GameMIDlet midlet = null;
   /**
    * Set by setActive(true) so that the showNotify caused by setCurrent is used up once instead of
    * reaching midlet.onShow.
    */
   private boolean ignoreShow = false;
   /**
    * While true, hideNotify does not call midlet.pauseApp; setActive(false) sets it and
    * setActive(true) clears it.
    */
   private boolean paused = false;
   private Font labelFont;

   public GameScreen2() {
      // Passing false keeps key events coming to keyPressed, keyRepeated and keyReleased, and all
      // input here depends on them.
      super(false);
      this.setFullScreenMode(true);
      this.labelFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
   }

   public final void paint(Graphics graphics) {
      // Paint, key and visibility callbacks each catch and discard any Throwable, so a failing
      // midlet call just ends that callback.
      try {
         this.midlet.paintGame(graphics);
         this.drawCommands(graphics);
      } catch (Throwable e) {
      }

   }

   protected final void keyPressed(int keyCode) {
      try {
         // Codes -6 and -7 go to the left and right command slots. A press on an empty slot does
         // nothing and is not passed to the midlet.
         if (keyCode == -6) {
            if (this.leftCommand != null) {
               this.midlet.handleCommand(this.leftCommand);
            }
         } else if (keyCode == -7) {
            if (this.rightCommand != null) {
               this.midlet.handleCommand(this.rightCommand);
            }
         } else {
            this.midlet.onKeyPressed(keyCode);
         }
      } catch (Throwable e) {
      }

   }

   protected final void keyRepeated(int keyCode) {
      try {
         // Repeats and releases of the two command keys are dropped, so the midlet only ever sees
         // those keys as commands.
         if (keyCode != -6 && keyCode != -7) {
            this.midlet.onKeyRepeated(keyCode);
         }
      } catch (Throwable e) {
      }

   }

   protected final void keyReleased(int keyCode) {
      try {
         if (keyCode != -6 && keyCode != -7) {
            this.midlet.onKeyReleased(keyCode);
         }
      } catch (Throwable e) {
      }

   }

   protected final void hideNotify() {
      try {
         if (!this.paused) {
            this.midlet.pauseApp();
         }
      } catch (Throwable e) {
      }

   }

   protected final void showNotify() {
      try {
         if (this.ignoreShow) {
            this.ignoreShow = false;
         } else {
            this.midlet.onShow();
         }
      } catch (Throwable e) {
      }

   }

   public final void setActive(boolean active) {
      if (active) {
         this.paused = false;
         this.ignoreShow = true;
         // The show notification this triggers is the one that ignoreShow skips. Deactivating only
         // sets paused and leaves the display unchanged.
         Display.getDisplay(this.midlet).setCurrent(this);
      } else {
         this.paused = true;
      }

   }

   public final void setCommand(Command command, Image icon) {
      switch (command.getCommandType()) {
         case Command.SCREEN:
         case Command.OK:
         case Command.HELP:
         case Command.ITEM:
            this.leftCommand = command;
            this.leftIcon = icon;
            break;
         case Command.BACK:
         case Command.CANCEL:
         case Command.STOP:
         case Command.EXIT:
            this.rightCommand = command;
            this.rightIcon = icon;
      }

   }

   /**
    * Clears the slot for this command's type even if a different command sits there. Types outside
    * both groups change nothing.
    */
   public final void removeCommand(Command command) {
      switch (command.getCommandType()) {
         case Command.SCREEN:
         case Command.OK:
         case Command.HELP:
         case Command.ITEM:
            this.leftCommand = null;
            this.leftIcon = null;
            break;
         case Command.BACK:
         case Command.CANCEL:
         case Command.STOP:
         case Command.EXIT:
            this.rightCommand = null;
            this.rightIcon = null;
      }

   }

   private void drawCommands(Graphics graphics) {
      int baseline = GameMIDlet.screenHeight - 2;
      // Clips to a bottom strip one font height plus 6 pixels tall. For example, a 12-pixel font
      // on a 320-pixel screen gives a clip from y 302 to 319; icons sit bottom-anchored at 318 and
      // text at 317.
      graphics.setClip(0, GameMIDlet.screenHeight - (this.labelFont.getHeight() + 2 + 4), GameMIDlet.screenWidth, this.labelFont.getHeight() + 2 + 4);
      graphics.setFont(this.labelFont);
      String label;
      int position;
      if (this.leftCommand != null) {
         label = this.leftCommand.getLabel();
         if (this.leftIcon != null) {
            graphics.drawImage(this.leftIcon, 2, baseline, Graphics.BOTTOM | Graphics.LEFT);
         } else {
            position = baseline - 1;
            // black outline first, then the white label on top
            graphics.setColor(0);
            graphics.drawString(label, 2, position, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(label, 3, position - 1, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(label, 4, position, Graphics.BOTTOM | Graphics.LEFT);
            graphics.drawString(label, 3, position + 1, Graphics.BOTTOM | Graphics.LEFT);
            graphics.setColor(16777215);
            graphics.drawString(label, 3, position, Graphics.BOTTOM | Graphics.LEFT);
         }
      }

      if (this.rightCommand != null) {
         label = this.rightCommand.getLabel();
         if (this.rightIcon != null) {
            graphics.drawImage(this.rightIcon, GameMIDlet.screenWidth - 2, baseline, Graphics.BOTTOM | Graphics.RIGHT);
         } else {
            // The right label is anchored by its right edge at screenWidth - 2 and is outlined the
            // same way as the left one.
            position = GameMIDlet.screenWidth - 2;
            int labelY = baseline - 1;
            graphics.setColor(0);
            graphics.drawString(label, position - 1, labelY, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawString(label, position, labelY - 1, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawString(label, position + 1, labelY, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.drawString(label, position, labelY + 1, Graphics.BOTTOM | Graphics.RIGHT);
            graphics.setColor(16777215);
            graphics.drawString(label, position, labelY, Graphics.BOTTOM | Graphics.RIGHT);
         }
      }

   }

   public final void commandAction(Command command, Displayable displayable) {
      // Commands sent by the platform take the same handleCommand path as the two soft keys.
      this.midlet.handleCommand(command);
   }
}
