package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect {
   public Effect(int i, int i2, int i3, int i4, int i5, int i6) {
      kind = i;
      imageIndex = i3;
      depth = i4;
      offsetX = i5;
      offsetY = i6;
      canvas = TextRenderer.getInstance();
      driftSpeed = i2 == 1 ? -MathUtil.randomInt(Share.battleValueSetting, Share.battleValueMaxHorizontalSpeed)
                           : i2 == 2 ? MathUtil.randomInt(Share.battleValueSetting, Share.battleValueMaxHorizontalSpeed)
                                     : 0;
      speedY = Share.battleValueVerticalSpeed;
      floorY = posY;
   }

   public Effect(int i, int i2, String s, int i3, int i4, int i5) {
      kind = i;
      text = s;
      depth = i3;
      offsetX = i4;
      offsetY = i5;
      canvas = TextRenderer.getInstance();
      driftSpeed = i2 == 1 ? -MathUtil.randomInt(Share.battleValueSetting, Share.battleValueMaxHorizontalSpeed)
                           : i2 == 2 ? MathUtil.randomInt(Share.battleValueSetting, Share.battleValueMaxHorizontalSpeed)
                                     : 0;
      speedY = Share.battleValueVerticalSpeed;
      floorY = posY;
   }

   public final boolean advance() {
      driftX += driftSpeed;
      posY -= speedY;
      speedY += Share.battleValueVerticalAcceleration;
      return posY <= floorY;
   }

   public final void draw(Graphics g, int x, int y, BattleHud hud) {
      if (kind != 3) {
         hud.drawPopupNumber(g, x + offsetX + driftX, y + offsetY + posY, imageIndex, kind);
         return;
      }
      g.setColor(0xffffff);
      g.setClip(0, 0, canvas.width, canvas.height);
      TextRenderer.drawString(g, 0, text, x + offsetX + driftX, y + offsetY + posY, 1 | 16);
   }

   public int depth;
   private int kind;
   private int imageIndex;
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
