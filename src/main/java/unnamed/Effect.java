/*
 * Animates a floating battle popup: either a number drawn by the HUD or, for kind 3, a text
 * string. It drifts sideways at a random speed and moves vertically under constant acceleration.
 * advance moves it one frame and reports whether it is still at or above its start height. draw
 * paints it relative to the given origin.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect {
   public Effect(int kind, int drift, int value, int x, int offsetX, int offsetY) {
      this.kind = kind;
      this.value = value;
      this.x = x;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      canvas = TextRenderer.getInstance();
      // Drift 1 picks a random leftward speed, 2 a random rightward one, and any other value gives
      // no drift.
      driftSpeed = drift == 1 ? -MathUtil.randomInt(Share.battleValueMinHorizontalSpeed, Share.battleValueMaxHorizontalSpeed)
                           : drift == 2 ? MathUtil.randomInt(Share.battleValueMinHorizontalSpeed, Share.battleValueMaxHorizontalSpeed)
                                     : 0;
      speedY = Share.battleValueVerticalSpeed;
      // posY is still 0 here, so the start height becomes the floor.
      floorY = posY;
   }

   public Effect(int kind, int drift, String text, int x, int offsetX, int offsetY) {
      this.kind = kind;
      this.text = text;
      this.x = x;
      this.offsetX = offsetX;
      this.offsetY = offsetY;
      canvas = TextRenderer.getInstance();
      driftSpeed = drift == 1 ? -MathUtil.randomInt(Share.battleValueMinHorizontalSpeed, Share.battleValueMaxHorizontalSpeed)
                           : drift == 2 ? MathUtil.randomInt(Share.battleValueMinHorizontalSpeed, Share.battleValueMaxHorizontalSpeed)
                                     : 0;
      speedY = Share.battleValueVerticalSpeed;
      floorY = posY;
   }

   /**
    * This turns false once posY passes below the start. With speed 4 and acceleration -2, posY
    * runs -4, -6, -6, -4, 0 (still true), then 6 (false).
    */
   public final boolean advance() {
      driftX += driftSpeed;
      posY -= speedY;
      speedY += Share.battleValueVerticalAcceleration;
      return posY <= floorY;
   }

   public final void draw(Graphics g, int x, int y, BattleHud hud) {
      // Every kind except 3 is drawn as a number by the HUD. Kind 3 draws its text in white, with
      // the clip reset to the whole canvas.
      if (kind != 3) {
         hud.drawPopupNumber(g, x + offsetX + driftX, y + offsetY + posY, value, kind);
         return;
      }
      g.setColor(0xffffff);
      g.setClip(0, 0, canvas.width, canvas.height);
      TextRenderer.drawString(g, 0, text, x + offsetX + driftX, y + offsetY + posY, Graphics.TOP | Graphics.HCENTER);
   }

   public int x;
   private int kind;
   private int value;
   private int offsetX;
   private int offsetY;
   private int driftX;
   private int posY;
   private int floorY;
   private int driftSpeed;
   private int speedY;
   private String text;
   private TextRenderer canvas;
}
