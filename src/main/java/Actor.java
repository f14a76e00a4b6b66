/*
 * Runs a queue of Filter tasks for a positioned, showable object, one at a time. addTask fills the
 * current slot first and queues later tasks. Each runTasks call moves the queue head into an empty
 * slot, then runs that task once with the step value.
 */
import java.util.Vector;

public abstract class Actor {
   public int posX;
   public int posY;
   public boolean visible = true;
   protected Filter task;
   protected Vector taskQueue;

   public final boolean hasTasks() {
      // The object counts as idle only when both are null; runTasks nulls an emptied queue so that
      // this check stays accurate.
      return this.task != null || this.taskQueue != null;
   }

   public final void addTask(Filter next) {
      if (this.task == null) {
         this.task = next;
      } else {
         if (this.taskQueue == null) {
            this.taskQueue = new Vector();
         }

         this.taskQueue.addElement(next);
      }

   }

   public final void runTasks(int step) {
      if (this.task == null && this.taskQueue != null && this.taskQueue.size() > 0) {
         this.task = (Filter)this.taskQueue.elementAt(0);
         this.taskQueue.removeElementAt(0);
         if (this.taskQueue.size() == 0) {
            this.taskQueue = null;
         }
      }

      // a task is dropped once it reports completion
      if (this.task != null && this.task.run(this, step)) {
         this.task = null;
      }

   }

   public final void clearTasks() {
      this.task = null;
      this.taskQueue = null;
   }
}
