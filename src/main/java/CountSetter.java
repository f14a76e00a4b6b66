public final class CountSetter implements Filter {
   private int count;

   public CountSetter(int count) {
      this.count = count;
   }

   public final boolean accept(Actor actor, int step) {
      ((Tile)actor).value = this.count;
      return true;
   }
}
