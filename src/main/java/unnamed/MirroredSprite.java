/*
 * Caches a copy of another sprite's pixel region as an ARGB int array and redraws it with an
 * adjustable overall alpha. The constructor copies the source sprite's geometry and timing fields
 * and reads its pixels, and update stores the alpha that the next paint applies. The first paint
 * with a partial alpha prepares the cache once: it either saves each pixel's original alpha in a
 * byte mask or forces pixels to opaque or a transparent magenta marker. Later paints rewrite only
 * the alpha bytes, and only when the value changed. The two flip helpers mirror the cache and the
 * mask in place.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class MirroredSprite extends Sprite
{

    MirroredSprite(Sprite sprite)
    {
        // Copies position, size, timing and flag fields so this sprite stands in for the source
        // one.
        this.offsetX = sprite.offsetX;
        this.offsetY = sprite.offsetY;
        this.width = sprite.width;
        this.height = sprite.height;
        this.delay = sprite.delay;
        this.repeat = sprite.repeat;
        this.typeBits = sprite.typeBits;
        this.order = sprite.order;
        this.flip = sprite.flip;
        ImageLoader.freeMemory();
        // One int per pixel, row-major with stride width; the flip and alpha loops rely on this
        // layout.
        pixels = new int[width * height];
        // Reads the width by height region at srcX, srcY of the source image into pixels.
        Host.getRgb(sprite.image, pixels, 0, width, sprite.srcX, sprite.srcY, width, height);
    }

    public final void paint(Graphics g, int x, int y, int anchor)
    {
        // A zero alpha draws nothing and leaves the cache untouched.
        if (alpha == 0)
        {
            return;
        }
        int xx = x + offsetX;
        int yy = y + offsetY;
        // restore the unflipped orientation of the cached pixels
        if (flipMode != 0)
        {
            flip(pixels, width, height, flipMode);
            // The mask gets the same flip so each byte stays aligned with its pixel.
            if (alphaMask != null)
            {
                flip(alphaMask, width, height, flipMode);
            }
            flipMode = 0;
        }
        // lastAlpha is the alpha currently baked into pixels; zero means the cache is still in its
        // as-loaded form.
        if (alpha != lastAlpha)
        {
            if (alpha != 0)
            {
                if (lastAlpha == 0)
                {
                    // Full alpha draws the as-loaded pixels directly and leaves lastAlpha at zero,
                    // so opaque paints never modify the cache.
                    if ((alpha & 255) == 255)
                    {
                        Host.drawRgb(g, pixels, 0, width, xx, yy, width, height, true);
                        return;
                    }
                    boolean flag1 = false;
                    // Looks for any pixel whose alpha is neither 0 nor 255, since only such
                    // partial alpha needs a per-pixel mask.
                    for (int l1 = pixels.length - 1; l1 >= 0; l1--)
                    {
                        int l2 = pixels[l1] >>> 24;
                        if (l2 != 0 && l2 != 255)
                        {
                            flag1 = true;
                            break;
                        }
                    }

                    if (flag1)
                    {
                        // keep the original alpha values to scale them later
                        alphaMask = new byte[pixels.length];
                        for (int i2 = pixels.length - 1; i2 >= 0; i2--)
                        {
                            alphaMask[i2] = (byte)(pixels[i2] >> 24);
                        }
                    }
                    else
                    {
                        // make opaque pixels fully opaque and mark transparent ones with magenta
                        for (int j2 = pixels.length - 1; j2 >= 0; j2--)
                        {
                            int l2 = pixels[j2];
                            if ((l2 & 0xff000000) != 0)
                            {
                                pixels[j2] = 0xff000000 | l2 & 0xffffff;
                            }
                            else
                            {
                                // Magenta with zero alpha marks fully transparent pixels so the
                                // XOR pass below can skip them.
                                pixels[j2] = 0xff00ff;
                            }
                        }

                    }
                    // After preparation every non-marker pixel sits at full alpha, which -1 stands
                    // for as a byte.
                    lastAlpha = -1;
                }
                if (alphaMask != null)
                {
                    // The top byte becomes (mask * (alpha + 1)) >> 8; e.g. mask 255, alpha 127
                    // gives 255 * 128 = 32640, >> 8 = 127.
                    int k2 = ((alpha & 0xff) + 1) << 16;
                    for (int k1 = pixels.length - 1; k1 >= 0; k1--)
                    {
                        pixels[k1] = (alphaMask[k1] & 0xff) * k2 & 0xff000000 | pixels[k1] & 0xffffff;
                    }

                }
                else
                {
                    // XOR swaps the old top byte for the new one; e.g. lastAlpha -1 (0xff) to
                    // alpha 0x80 gives 0x7f, and 0xff ^ 0x7f = 0x80, with the sign-extension bits
                    // shifted out.
                    int l2 = (alpha ^ lastAlpha) << 24;
                    for (int l1 = pixels.length - 1; l1 >= 0; l1--)
                    {
                        // Marker pixels keep zero alpha whatever the sprite alpha.
                        if (pixels[l1] != 0xff00ff)
                        {
                            pixels[l1] ^= l2;
                        }
                    }

                }
                lastAlpha = alpha;
            }
        }
        Host.drawRgb(g, pixels, 0, width, xx, yy, width, height, true);
    }

    /**
     * Mirrors a row-major w by h array in place: mode 3 reverses the whole array, equal to both
     * mirrors together; bit 2 mirrors each row left to right, bit 1 mirrors each column top to
     * bottom.
     */
    private static void flip(int[] data, int w, int h, int mode)
    {
        if (mode == 3)
        {
            int back = data.length - 1;
            for (int front = 0; front < back; front++, back--)
            {
                int tmp = data[front];
                data[front] = data[back];
                data[back] = tmp;
            }
            return;
        }
        if ((mode & 2) != 0)
        {
            int rowStart = 0;
            for (int row = 0; row < h; row++)
            {
                int left = rowStart;
                int right = rowStart + w - 1;
                int half = w >>> 1;
                for (int n = 0; n < half; n++)
                {
                    int tmp = data[left];
                    data[left] = data[right];
                    data[right] = tmp;
                    left++;
                    right--;
                }
                rowStart += w;
            }
        }
        if ((mode & 1) != 0)
        {
            for (int column = 0; column < w; column++)
            {
                int top = column;
                int bottom = column + w * (h - 1);
                int half = h >>> 1;
                for (int n = 0; n < half; n++)
                {
                    int tmp = data[top];
                    data[top] = data[bottom];
                    data[bottom] = tmp;
                    top += w;
                    bottom -= w;
                }
            }
        }
    }

    /**
     * Byte version of the same mirror, used for the alpha mask so it matches the pixel layout.
     */
    private static void flip(byte[] data, int w, int h, int mode)
    {
        if (mode == 3)
        {
            int back = data.length - 1;
            for (int front = 0; front < back; front++, back--)
            {
                byte tmp = data[front];
                data[front] = data[back];
                data[back] = tmp;
            }
            return;
        }
        if ((mode & 2) != 0)
        {
            int rowStart = 0;
            for (int row = 0; row < h; row++)
            {
                int left = rowStart;
                int right = rowStart + w - 1;
                int half = w >>> 1;
                for (int n = 0; n < half; n++)
                {
                    byte tmp = data[left];
                    data[left] = data[right];
                    data[right] = tmp;
                    left++;
                    right--;
                }
                rowStart += w;
            }
        }
        if ((mode & 1) != 0)
        {
            for (int column = 0; column < w; column++)
            {
                int top = column;
                int bottom = column + w * (h - 1);
                int half = h >>> 1;
                for (int n = 0; n < half; n++)
                {
                    byte tmp = data[top];
                    data[top] = data[bottom];
                    data[bottom] = tmp;
                    top += w;
                    bottom -= w;
                }
            }
        }
    }

    /**
     * Keeps only the low 8 bits of j, so 255 is stored as -1; the change takes effect on the next
     * paint.
     */
    public final void update(int j)
    {
        alpha = (byte)j;
    }

    public final Sprite asSprite()
    {
        return this;
    }

    public final boolean isLast()
    {
        return true;
    }

    /**
     * Starts at -1, full alpha, so a fresh sprite paints opaque.
     */
    private byte alpha = -1;
    private byte lastAlpha;
    private byte flipMode;
    private int pixels[];
    /**
     * Stays null unless the source had partial-alpha pixels when first faded.
     */
    private byte alphaMask[];

    private MirroredSprite()
    {
    }

}
