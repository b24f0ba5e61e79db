/*
 * Measures and draws text with a sprite glyph table once one is set, and otherwise with the device
 * font. Each string is first copied into one static char buffer shared by every instance, then
 * measured or drawn from it, so each call overwrites what the last one left there. Glyph-table
 * metrics sit in the order fields of fixed entries: index 0 holds the line height, 1 the baseline,
 * 2 the advance for a missing character, and 6 selects how aligned text is measured.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
   private Font font = Font.getFont(0, 0, 0);
   private Sprite[] glyphs;
   private static char[] buffer;

   public final boolean hasGlyphs() {
      return this.glyphs != null;
   }

   public final Sprite[] getGlyphs() {
      return this.glyphs;
   }

   public final void setStyle(Sprite[] newGlyphs) {
      this.glyphs = newGlyphs;
      // 255 marks a table whose character codes are still packed as deltas; decode them once
      if (this.glyphs != null && newGlyphs[3].order == 255) {
         // Clearing the marker stops a second setStyle call on the same table from decoding it
         // again.
         newGlyphs[3].order = 0;
         short code = 0;

         for (int i = 0; i < newGlyphs.length; i++) {
            Sprite glyph;
            // Each entry adds offsetX as the high byte and offsetY as the low byte to a running
            // code, so offsets 0/65 then 0/1 give codes 65 and 66; the real offsets then come from
            // delay and repeat, and delay keeps the code.
            code = (short)(code + ((glyph = newGlyphs[i]).offsetX << 8) + (glyph.offsetY & 255));
            glyph.offsetX = glyph.delay;
            glyph.offsetY = glyph.repeat;
            glyph.delay = code;
         }
      }
   }

   // Binary search over the glyphs, which are sorted by character code
   private Sprite findGlyph(char ch) {
      // Returns null when no table is set or the character is absent; codes are compared as
      // unsigned chars.
      Sprite result = null;
      if (this.glyphs != null) {
         int low = 0;

         for (int high = this.glyphs.length - 1; low <= high;) {
            int mid;
            char code;
            if ((code = (char)this.glyphs[mid = low + high >> 1].delay) < ch) {
               low = mid + 1;
            } else {
               if (code <= ch) {
                  return this.glyphs[mid];
               }

               high = mid - 1;
            }
         }
      }

      return result;
   }

   public final int getHeight() {
      // Stays zero only when there is neither a glyph table nor a font.
      int height = 0;
      if (this.glyphs != null) {
         height = this.glyphs[0].order;
      } else if (this.font != null) {
         height = this.font.getHeight();
      }

      return height;
   }

   public final int charWidth(char ch) {
      // Reuses the shared buffer, which grows only when it is still empty.
      ensureBuffer(1);
      buffer[0] = ch;
      return this.measureChars(buffer, 0, 1);
   }

   public final int stringWidth(String text) {
      int length;
      copyChars(text, 0, length = text.length());
      return this.measureChars(buffer, 0, length);
   }

   private int measureChars(char[] chars, int offset, int length) {
      int width = 0;
      int end;
      Sprite glyph;
      if (this.glyphs != null) {
         for (end = offset + length; offset < end; ++offset) {
            // typeBits is the advance, and a character missing from the table advances by the
            // default in entry 2, so advances 5 and 4 plus one missing character with default 6
            // sum to 15.
            width += (glyph = this.findGlyph(chars[offset])) != null ? glyph.typeBits : this.glyphs[2].order;
         }
         return width;
      } else {
         if (length != 0 && this.font != null) {
            width = this.font.charsWidth(chars, offset, length);
         }

         return width;
      }
   }

   // Measured on the reference glyph 'R'; the argument is not used
   public final int charHeight(char ch) {
      ensureBuffer(1);
      buffer[0] = 'R';
      char[] chars = buffer;
      int extent = 0;
      if (this.glyphs != null) {
         // The result is the lowest pixel of 'R', offsetY plus height, or zero when the table
         // lacks that glyph.
         int max = 0;

         for (int i = 0; i < 1; ++i) {
            Sprite glyph;
            if ((glyph = this.findGlyph(chars[i])) != null) {
               int bottom = glyph.offsetY + glyph.height;
               if (max < bottom) {
                  max = bottom;
               }
            }
         }

         return max;
      } else {
         if (this.font != null) {
            extent = this.font.getHeight();
         }

         return extent;
      }
   }

   public final void drawString(Graphics g, String text, int offset, int length, int x, int y, int anchor) {
      // The substring lands at the start of the buffer, so drawing begins at index 0.
      copyChars(text, offset, length);
      drawChars(g, buffer, 0, length, x, y, anchor);
   }

   public final void drawString(Graphics g, String text, int x, int y, int anchor) {
      int length;
      copyChars(text, 0, length = text.length());
      drawChars(g, buffer, 0, length, x, y, anchor);
   }

   private void drawChars(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
      // 64 = Graphics.BASELINE, 32 = Graphics.BOTTOM
      if ((anchor & 64) != 0) {
         // Converts y from the requested baseline to the top edge that painting uses.
         int baseline = 0;
         if (this.glyphs != null) {
            baseline = this.glyphs[1].order;
         } else if (this.font != null) {
            baseline = this.font.getBaselinePosition();
         }

         y -= baseline;
      } else if ((anchor & 32) != 0) {
         y -= this.getHeight();
      }

      // Graphics.HCENTER or Graphics.RIGHT: shift left by half or all of the width
      if ((anchor & 9) != 0) {
         int firstOffset = 0;
         Sprite first;
         if (this.glyphs != null && 0 < chars.length && (first = this.findGlyph(chars[0])) != null) {
            firstOffset = first.offsetX;
         }

         int width;
         // With entry 6 set, the width is the sum of advances; otherwise it is the ink extent,
         // ending at the right edge of the last found glyph and widened by any negative left
         // offset of the first.
         if (this.glyphs != null && this.glyphs[6].order != 0) {
            width = this.measureChars(chars, 0, length);
         } else if (this.glyphs != null) {
            int right = 0;
            int advance = 0;

            for (int i = 0; i < length; ++i) {
               Sprite glyph;
               if ((glyph = this.findGlyph(chars[i])) != null) {
                  right = advance + (glyph.offsetX + glyph.width);
                  advance += glyph.typeBits;
               } else {
                  advance += this.glyphs[2].order;
               }
            }

            if (firstOffset < 0) {
               right -= firstOffset;
            }

            width = right;
         } else {
            width = this.measureChars(chars, 0, length);
         }

         // HCENTER has bit 1 set, so the width is halved, while RIGHT shifts by zero: a width of
         // 40 moves x left by 20 or by 40.
         x -= width >> (anchor & 1);
      }

      if (this.glyphs != null) {
         for (; offset < length; ++offset) {
            Sprite glyph;
            if ((glyph = this.findGlyph(chars[offset])) != null) {
               // Each glyph paints at the pen position, which then advances by its typeBits.
               glyph.paint(g, x, y, 0);
               x += glyph.typeBits;
            } else {
               x += this.glyphs[2].order;
            }
         }
      } else if (length != 0 && this.font != null) {
         if (g.getFont() != this.font) {
            g.setFont(this.font);
         }

         // Anchor 20 is TOP|LEFT, because x and y were already adjusted above.
         g.drawChars(chars, 0, length, x, y, 20);
      }

   }

   private static void ensureBuffer(int size) {
      // The buffer only grows, and a new one loses its earlier contents, which callers refill
      // right after.
      if (buffer == null || buffer.length < size) {
         buffer = new char[size];
      }

   }

   private void copyChars(String text, int offset, int length) {
      ensureBuffer(length);
      text.getChars(offset, offset + length, buffer, 0);
   }
}
