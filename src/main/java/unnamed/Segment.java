/*
 * Plain mutable record of a height, a width, an offset and an array of spans.
 */
package unnamed;

public final class Segment {
   public int height;
   int offset;
   public int width;
   Span[] spans;
}
