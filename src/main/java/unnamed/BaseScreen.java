/*
 * Base for the game's screens: each instance gets its own Timing and empty update, key, show, hide
 * and paint hooks for subclasses. setMode forwards a mode to the shared manager when one is set,
 * and always stores it in GameCore.musicTrack.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BaseScreen {
   protected Timing state;
   static ScreenManager manager;
   public static Object shared;
   boolean active = true;
   int counter = 0;

   public BaseScreen() {
      this.state = new Timing();
   }

   public void update() {
   }

   protected void onKeyPressed(int key) {
   }

   protected void onKeyReleased(int key) {
   }

   protected void onShow(boolean shown) {
   }

   protected void onHide(boolean hidden) {
   }

   protected void paint(Graphics graphics) {
   }

   public static void setMode(int mode, boolean flag) {
      if (manager != null) {
         manager.changeMode(mode, flag);
      }

      GameCore.musicTrack = (byte)mode;
   }
}
