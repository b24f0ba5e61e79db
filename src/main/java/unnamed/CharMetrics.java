/*
 * Plain mutable record holding a position, two short offsets and two byte bearings.
 */
package unnamed;

final class CharMetrics {
   int position;
   short xOffset;
   short yOffset;
   byte leftBearing;
   byte topBearing;

   private CharMetrics() {
   }

   CharMetrics(byte tag) {
      this();
   }
}
