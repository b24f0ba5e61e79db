/*
 * Holds three Rect cells and three ItemState shots, all allocated by the constructor; release
 * drops every reference to them and to both arrays, so neither may be used afterwards.
 */
package unnamed;

public final class Hero extends Slot {
   public boolean dirty;
   public TileMap skin = null;
   ItemState[] shots;
   Rect[] cells = new Rect[3];

   public Hero() {
      for(int i = 0; i < this.cells.length; ++i) {
         this.cells[i] = new Rect();
      }

      this.shots = new ItemState[3];

      for(int i = 0; i < 3; ++i) {
         this.shots[i] = new ItemState();
      }

   }

   final void release() {
      for(int i = 0; i < 3; ++i) {
         this.shots[i] = null;
      }

      this.shots = null;

      for(int i = 0; i < this.cells.length; ++i) {
         this.cells[i] = null;
      }

      this.cells = null;
   }
}
