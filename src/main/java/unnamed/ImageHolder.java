/*
 * Mutable holder for a single Image reference, null until assigned.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageHolder
{

    public ImageHolder()
    {
        image = null;
    }

    public Image image;
}
