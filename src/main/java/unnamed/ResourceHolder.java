package unnamed;

public final class ResourceHolder extends Slot {
   public boolean dirty;
   public TileMap skin = null;
   ItemState[] frames;
   Cell[] cells = new Cell[3];

   public ResourceHolder() {
      for(int i = 0; i < this.cells.length; ++i) {
         this.cells[i] = new Cell();
      }

      this.frames = new ItemState[3];

      for(int i = 0; i < 3; ++i) {
         this.frames[i] = new ItemState();
      }

   }

   final void release() {
      for(int i = 0; i < 3; ++i) {
         this.frames[i] = null;
      }

      this.frames = null;

      for(int i = 0; i < this.cells.length; ++i) {
         this.cells[i] = null;
      }

      this.cells = null;
   }
}
