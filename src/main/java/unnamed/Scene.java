/*
 * Shows a full-screen prompt as a ProgressBar that has nothing to load. It paints a centered title
 * and two corner labels, and the selected index sets whether music is muted before moving on to a
 * transition screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Scene extends ProgressBar {
   /**
    * This is initialized before the constructor body runs, which reads the canvas size.
    */
   private TextRenderer canvas = TextRenderer.getInstance();
   private int width;
   private int height;

   public final int getLength() {
      return 0;
   }

   public final boolean isReady(int i) {
      return true;
   }

   public final void paint(Graphics graphics) {
      graphics.setColor(0);
      graphics.fillRect(0, 0, width, height);
      graphics.setColor(16777215);
      graphics.setFont(TextRenderer.titleFont);
      // The title's top edge sits at the vertical middle of the screen.
      graphics.drawString("\u5f00\u542f\u97f3\u4e50", width>>1, height>>1, Graphics.TOP | Graphics.HCENTER);
      graphics.setFont(TextRenderer.smallFont);
      graphics.drawString("\u5f00", 0, height, Graphics.BOTTOM | Graphics.LEFT);
      graphics.drawString("\u5173", width, height, Graphics.BOTTOM | Graphics.RIGHT);
   }

   public final void onClear() {
      canvas.repaint();
      canvas.serviceRepaints();
   }

   /**
    * Only these two index values do anything; any other index is ignored.
    */
   public final void onSelectIndex(int index) {
      switch (index) {
      case 131072:
         MusicPlayer.setMuted(false);
         canvas.setScreen(new TransitionScreen(1));
         break;
      case 262144:
         MusicPlayer.setMuted(true);
         canvas.setScreen(new TransitionScreen(1));
         break;
      }
   }

   public final void onShow() {
      canvas.resume();
   }

   public final void onHide() {
      canvas.pause();
   }

   public Scene() {
      width = canvas.width;
      height = canvas.height;
   }
}
