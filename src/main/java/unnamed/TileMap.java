/*
 * Holds one level's tile graphics. loadTiles decodes one image per bank, and loadLevel parses a
 * level resource into banks of source rectangles and into layers of segments, each segment a list
 * of spans. draw blits every span of one segment from its bank image, and findCell finds a given
 * cell's span, with optional horizontal mirroring. Spans refer to banks and cells by index, so the
 * tiles, blocks and layers must come from matching data; clear drops all three.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
   /**
    * One image per bank; draw uses tiles[bank], so the order of ids given to loadTiles sets the
    * bank numbers.
    */
   private ImageHolder[] tiles;
   /**
    * For each bank, the source rectangles indexed by a span's cell number.
    */
   private TileRegion[][] blocks;
   public LevelData[] layers;
   private byte blockBankCount;
   private int layerCount;

   public TileMap() {
      new FrameRef();
      new FrameRef();
   }

   /**
    * Replaces any previous images; each resource's bytes go through Host.prepareData before the
    * image is built from them.
    */
   public final void loadTiles(int[] ids) {
      this.tiles = new ImageHolder[ids.length];

      for(int i = 0; i < ids.length; ++i) {
         this.tiles[i] = new ImageHolder();
         ImageHolder tile = this.tiles[i];
         int id = ids[i];
         byte[] bs = ImageLoader.loadBytes(id);
         Host.prepareData(bs);
         tile.image = ImageLoader.createImage(id, bs);
      }

   }

   /**
    * Releases images, spans, segments, layers and blocks, then sets layerCount to zero. Each group
    * is checked for null first, so a second call, or a call before any load, only resets the
    * count.
    */
   public final void clear() {
      int t = this.layerCount;
      int i;
      int i2;
      int i3;
      int spanIndex;
      if (this.tiles != null) {
         for(byte tileIndex = 0; tileIndex < this.tiles.length; ++tileIndex) {
            if (this.tiles[tileIndex] != null) {
               this.tiles[tileIndex].image = null;
               this.tiles[tileIndex] = null;
            }
         }

         this.tiles = null;
      }

      if (this.layers != null) {
         for(i = 0; i < t; ++i) {
            i2 = this.layers[i].frameCount;

            for(i3 = 0; i3 < i2; ++i3) {
               for(spanIndex = 0; spanIndex < this.layers[i].entries[i3].offset; ++spanIndex) {
                  if (this.layers[i].entries[i3].spans[spanIndex] != null) {
                     this.layers[i].entries[i3].spans[spanIndex] = null;
                  }
               }

               this.layers[i].entries[i3].offset = 0;
               if (this.layers[i].entries[i3].spans != null) {
                  this.layers[i].entries[i3].spans = null;
               }
            }

            this.layers[i].frameCount = 0;
            if (this.layers[i].entries != null) {
               this.layers[i].entries = null;
            }
         }

         this.layers = null;
      }

      if (blocks != null) {
         for(i = 0; i < blocks.length; ++i) {
            if (blocks[i] != null) {
               blocks[i] = null;
            }
         }

         blocks = null;
      }

      this.layerCount = 0;
   }

   /**
    * Reads the level in a fixed order: a byte bank count; per bank, a short count and count >> 3
    * groups of four shorts; a short layer count; per layer, segment count, width and height; per
    * segment, span count, width, height and two skipped shorts; per span, x, y and cell shorts, a
    * flipped boolean and a bank byte.
    */
   public final void loadLevel(int levelId) {
      ImageLoader.openResource(levelId);
      this.blockBankCount = Host.readByte();
      blocks = new TileRegion[this.blockBankCount][];

      for(int bank = 0; bank < this.blockBankCount; ++bank) {
         short count = ShortReader.readShort();
         blocks[bank] = new TileRegion[count];
         short[] ss = new short[4];

         // Only count >> 3 entries are filled: count 80 allocates 80 slots but reads 10
         // rectangles, leaving the rest null.
         for(int i2 = 0; i2 < count >> 3; ++i2) {
            for(int i3 = 0; i3 < 4; ++i3) {
               ss[i3] = ShortReader.readShort();
            }

            blocks[bank][i2] = new TileRegion(ss[0], ss[1], ss[2], ss[3]);
         }
      }

      short layerTotal = ShortReader.readShort();
      this.layerCount = layerTotal;
      this.layers = new LevelData[layerTotal];

      for(int layer = 0; layer < layerTotal; ++layer) {
         short segCount = ShortReader.readShort();
         short width = ShortReader.readShort();
         short height = ShortReader.readShort();
         this.layers[layer] = new LevelData();
         this.layers[layer].frameCount = segCount;
         this.layers[layer].width = width;
         this.layers[layer].height = height;
         Segment[] segs = new Segment[segCount];
         this.layers[layer].entries = segs;

         for(int seg = 0; seg < segCount; ++seg) {
            short spanCount = ShortReader.readShort();
            short segWidth = ShortReader.readShort();
            short segHeight = ShortReader.readShort();
            // These two shorts are read and discarded so the next span starts at the right place
            // in the stream.
            ShortReader.readShort();
            ShortReader.readShort();
            this.layers[layer].entries[seg] = new Segment();
            this.layers[layer].entries[seg].offset = spanCount;
            this.layers[layer].entries[seg].width = segWidth;
            this.layers[layer].entries[seg].height = segHeight;
            Span[] spans = new Span[spanCount];
            this.layers[layer].entries[seg].spans = spans;

            for(int i3 = 0; i3 < spanCount; ++i3) {
               Segment segment = this.layers[layer].entries[seg];
               Span span = new Span();
               span.x = ShortReader.readShort();
               span.y = ShortReader.readShort();
               span.cell = ShortReader.readShort();
               span.flipped = Host.readBoolean();
               span.bank = Host.readByte();
               segment.spans[i3] = span;
            }
         }
      }

   }

   /**
    * Draws each span of the chosen segment at its position plus (dx, dy), copying rectangle
    * blocks[bank][cell] from tiles[bank]. Spans with the flipped flag set pass 2 instead of 0 as
    * the last drawRegion argument.
    */
   public final void draw(Graphics graphics, RegionDrawer drawer, boolean flipped, int layer, int segment, int dx, int dy, int unusedParam) {
      if (this.layers != null) {
         // Nothing is drawn before a level loads, for a negative layer, or when segment is not
         // below the layer's segment count.
         if (layer >= 0 && segment < this.layers[layer].frameCount) {
            int s = this.layers[layer].entries[segment].offset;

            for(int i = 0; i < s; ++i) {
               Segment seg;
               int x = (seg = this.layers[layer].entries[segment]).spans[i].x;
               int y = seg.spans[i].y;
               int c = seg.spans[i].cell;
               byte b = seg.spans[i].bank;
               short sc = this.blocks[b][c].width;
               short sd = this.blocks[b][c].height;
               short sb = this.blocks[b][c].srcY;
               int py = y + dy;
               int mirror = 0;
               int px = x + dx;
               short sa = this.blocks[b][c].srcX;
               if (seg.spans[i].flipped) {
                  mirror = 1;
               }

               ImageHolder tile = this.tiles[b];
               if (mirror == 0) {
                  RegionDrawer.drawRegion(graphics, tile, px, py, sa, sb, sc, sd, 0);
               } else {
                  RegionDrawer.drawRegion(graphics, tile, px, py, sa, sb, sc, sd, 2);
               }
            }
         }

      }
   }

   /**
    * Searches the segment's spans from last to first and returns the position of the first span
    * found with this cell in bank 0, so the latest matching span wins. When flipped, x is mirrored
    * within the segment width: width 64, span x 10 and cell width 16 give baseX + 38. With no
    * match, the returned FrameRef keeps its default fields.
    */
   public final FrameRef findCell(boolean flipped, int layer, int segment, int cell, int baseX, int baseY) {
      FrameRef frame = new FrameRef();

      for(int i = layers[layer].entries[segment].offset - 1; i >= 0; --i) {
         byte b;
         if (layers[layer].entries[segment].spans[i].cell == cell && (b = layers[layer].entries[segment].spans[i].bank) == 0) {
            int segWidth = layers[layer].entries[segment].width;
            frame.width = this.blocks[b][cell].width;
            if (flipped) {
               frame.x = baseX + (segWidth - layers[layer].entries[segment].spans[i].x - frame.width);
            } else {
               frame.x = baseX + layers[layer].entries[segment].spans[i].x;
            }

            frame.y = layers[layer].entries[segment].spans[i].y + baseY;
            return frame;
         }
      }

      return frame;
   }
}
