package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TileMap {
   private ImageHolder[] tiles;
   private TileRegion[][] blocks;
   public LevelData[] layers;
   private ShortReader reader = new ShortReader();
   private byte blockBankCount;
   private int layerCount;

   public TileMap() {
      new FrameRef();
      new FrameRef();
   }

   public final void loadTiles(int[] ids) {
      this.tiles = new ImageHolder[ids.length];

      for(int i = 0; i < ids.length; ++i) {
         this.tiles[i] = new ImageHolder();
         ImageHolder tile = this.tiles[i];
         int id = ids[i];
         ImageHolder tile1 = tile;
         ImageHolder tile2 = tile;
         tile.image = null;
         byte[] bs = ImageLoader.loadBytes(id);
         Host.prepareData(bs);
         tile1.image = ImageLoader.createImage(id, bs);
         if (tile1.image != null) {
            tile1.image.getWidth();
            tile1.image.getHeight();
         }
      }

   }

   public final void clear() {
      int unusedA = 0;
      int unusedB = 0;
      int t = this.layerCount;
      TileMap tileMap = this;
      int i;
      int i2;
      int i3;
      int spanIndex;
      if (this.tiles != null) {
         for(byte tileIndex = 0; tileIndex < tileMap.tiles.length; ++tileIndex) {
            if (tileMap.tiles[tileIndex] != null) {
               (tileMap.tiles[tileIndex] = tileMap.tiles[tileIndex]).image = null;
               tileMap.tiles[tileIndex] = null;
            }
         }

         if (tileMap.tiles != null) {
            tileMap.tiles = null;
         }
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

   public final void loadLevel(int levelId) {
      ImageLoader.openResource(levelId);
      ShortReader reader = this.reader;
      this.blockBankCount = Host.readByte();
      blocks = new TileRegion[this.blockBankCount][];

      for(int bank = 0; bank < this.blockBankCount; ++bank) {
         ShortReader reader1 = this.reader;
         short count = ShortReader.readShort();
         blocks[bank] = new TileRegion[count];
         short[] ss = new short[4];

         for(int i2 = 0; i2 < count >> 3; ++i2) {
            for(int i3 = 0; i3 < 4; ++i3) {
               ShortReader reader2 = this.reader;
               ss[i3] = ShortReader.readShort();
            }

            blocks[bank][i2] = new TileRegion(ss[0], ss[1], ss[2], ss[3]);
         }
      }

      ShortReader reader1 = this.reader;
      short layerTotal = ShortReader.readShort();
      this.layerCount = layerTotal;
      this.layers = new LevelData[layerTotal];

      for(int layer = 0; layer < layerTotal; ++layer) {
         ShortReader reader2 = this.reader;
         short segCount = ShortReader.readShort();
         ShortReader reader3 = this.reader;
         short width = ShortReader.readShort();
         ShortReader reader4 = this.reader;
         short height = ShortReader.readShort();
         this.layers[layer] = new LevelData();
         this.layers[layer].frameCount = segCount;
         this.layers[layer].width = width;
         this.layers[layer].height = height;
         Segment[] segs = new Segment[segCount];
         this.layers[layer].entries = segs;

         for(int seg = 0; seg < segCount; ++seg) {
            ShortReader reader5 = this.reader;
            short spanCount = ShortReader.readShort();
            ShortReader reader6 = this.reader;
            short segWidth = ShortReader.readShort();
            ShortReader reader7 = this.reader;
            short segHeight = ShortReader.readShort();
            ShortReader reader8 = this.reader;
            ShortReader.readShort();
            ShortReader reader9 = this.reader;
            ShortReader.readShort();
            this.layers[layer].entries[seg] = new Segment();
            this.layers[layer].entries[seg].offset = spanCount;
            this.layers[layer].entries[seg].width = segWidth;
            this.layers[layer].entries[seg].height = segHeight;
            Segment[] segmentsA = this.layers[layer].entries;
            Segment[] segmentsB = this.layers[layer].entries;
            Span[] spans = new Span[spanCount];
            this.layers[layer].entries[seg].spans = spans;

            for(int i3 = 0; i3 < spanCount; ++i3) {
               Segment segment = this.layers[layer].entries[seg];
               Span span;
               Span span2 = span = new Span();
               ShortReader reader10 = this.reader;
               span2.x = ShortReader.readShort();
               ShortReader reader11 = this.reader;
               span.y = ShortReader.readShort();
               ShortReader reader12 = this.reader;
               span.cell = ShortReader.readShort();
               ShortReader reader13 = this.reader;
               span.flipped = Host.readBoolean();
               ShortReader reader14 = this.reader;
               span.bank = Host.readByte();
               segment.spans[i3] = span;
            }
         }
      }

   }

   public final void draw(Graphics graphics, RegionDrawer drawer, boolean flipped, int layer, int segment, int dx, int dy, int unusedParam) {
      int unused1 = 0;
      int unused2 = 0;
      int unused3 = 0;
      if (this.layers != null) {
         if (layer >= 0 && segment < this.layers[layer].frameCount) {
            int s = this.layers[layer].entries[segment].offset;

            for(int i = 0; i < s; ++i) {
               Segment seg;
               int x = (seg = this.layers[layer].entries[segment]).spans[i].x;
               int y = seg.spans[i].y;
               int c = seg.spans[i].cell;
               byte b = seg.spans[i].bank;
               int w = seg.width;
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

               ImageHolder tile = this.tiles[b + 0];
               int unusedIgnored = 1;
               short copyD = sd;
               short copyC = sc;
               short copyB = sb;
               short copyA = sa;
               int copyY = py;
               int copyX = px;
               int copyMirror = mirror;
               ImageHolder copyTile = tile;
               RegionDrawer copyDrawer = drawer;
               Graphics copyGraphics = graphics;
               if (copyMirror == 0) {
                  RegionDrawer.drawRegion(copyGraphics, copyTile, copyX, copyY, copyA, copyB, copyC, copyD, 0);
               } else if (copyMirror != 0) {
                  RegionDrawer.drawRegion(copyGraphics, copyTile, copyX, copyY, copyA, copyB, copyC, copyD, 2);
               }
            }
         }

      }
   }

   public final FrameRef findCell(boolean flipped, int layer, int segment, int cell, int baseX, int baseY) {
      FrameRef frame = new FrameRef();

      for(int i = layers[layer].entries[segment].offset - 1; i >= 0; --i) {
         byte b;
         if (layers[layer].entries[segment].spans[i].cell == cell && (b = layers[layer].entries[segment].spans[i].bank) == 0) {
            int segWidth = layers[layer].entries[segment].width;
            int segHeight = layers[layer].entries[segment].height;
            frame.width = this.blocks[b][cell].width;
            short blockD = this.blocks[b][cell].height;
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
