/**
 * A StepTask in which units lay their words: kind 1 picks GameScreen units and kind 2 picks
 * Soldiers. start waits on the battle worker and, for kind 2, resets every Soldier's letter row.
 * apply starts layWord on matching units still in the hand. isDoneWith polls hasLaidWord, counting
 * folded or non-matching units, or a battle with one unit left, as done.
 */
public final class UnitFilter extends StepTask {
   private char kind;

   public UnitFilter(char kind) {
      this.kind = kind;
   }

   public final void start() {
      super.start();
      BattleScreen battle = Engine.getBattle();
      battle.waitWorker();
      if (this.kind == 2) {
         for(int i = 0; i < battle.queue.length; ++i) {
            if (battle.queue[i] instanceof Soldier) {
               ((Soldier)battle.queue[i]).resetLetterRow();
            }
         }
      }

   }

   public final void apply(Unit unit) {
      if (!Engine.getBattle().hasOneLeft() && !unit.folded) {
         if (this.matchesKind(unit)) {
            unit.layWord();
         }

      }
   }

   public final boolean isDoneWith(Unit unit) {
      if (Engine.getBattle().hasOneLeft()) {
         return true;
      } else if (unit.folded) {
         return true;
      } else {
         return this.matchesKind(unit) ? unit.hasLaidWord() : true;
      }
   }

   private boolean matchesKind(Unit unit) {
      return this.kind == 1 && unit instanceof GameScreen || this.kind == 2 && unit instanceof Soldier;
   }
}
