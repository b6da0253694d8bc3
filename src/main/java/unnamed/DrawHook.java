/*
 * Callback passed down through Animation.draw to layout drawing, receiving the parameters of one
 * image-region blit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public interface DrawHook {
	void drawFrame(Graphics g, Image image, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor);
}
