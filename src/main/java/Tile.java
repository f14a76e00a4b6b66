/*
 * An Actor that draws one glyph of a given kind, frame and letter at its position through
 * FontManager, skipping drawing while it is hidden.
 */
import javax.microedition.lcdui.Graphics;

public final class Tile extends Actor {
   private int kind;
   public boolean active;
   private char letter;
   private int anchor;
   public int frame;

   public Tile(int kind, boolean active, char letter, int anchor) {
      this.kind = kind;
      this.active = active;
      this.letter = letter;
      this.anchor = anchor;
      this.frame = 0;
   }

   public final int measure() {
      return FontManager.getSymbolWidth(this.kind);
   }

   public final void paintTile(Graphics graphics) {
      if (this.visible) {
         FontManager.drawGlyph(graphics, this.kind, this.frame, this.active, this.letter, this.posX, this.posY, this.anchor);
      }

   }
}
