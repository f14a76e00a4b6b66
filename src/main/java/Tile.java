import javax.microedition.lcdui.Graphics;

public final class Tile extends Actor {
   private int kind;
   public boolean mirrored;
   private char symbol;
   private int extra;
   public int value;

   public Tile(int kind, boolean mirrored, char symbol, int extra) {
      this.kind = kind;
      this.mirrored = mirrored;
      this.symbol = symbol;
      this.extra = extra;
      this.value = 0;
   }

   public final int measure() {
      return FontManager.getSymbolWidth(this.kind);
   }

   public final void paintTile(Graphics graphics) {
      if (this.visible) {
         FontManager.drawGlyph(graphics, this.kind, this.value, this.mirrored, this.symbol, this.posX, this.posY, this.extra);
      }

   }
}
