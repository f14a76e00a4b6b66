/**
 * Task that sets a Tile's frame to a fixed value and then finishes at once.
 */
public final class CountSetter implements Filter {
   private int frame;

   public CountSetter(int frame) {
      this.frame = frame;
   }

   public final boolean run(Actor actor, int step) {
      ((Tile)actor).frame = this.frame;
      return true;
   }
}
