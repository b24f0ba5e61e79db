/*
 * Pairs an image with two integer coordinates, x and y.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class FrameImage {
	Image image;
	int x;
	int y;
}
