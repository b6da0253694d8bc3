/*
 * Runs the title menu as a state machine: 0 plays the intro, 1 is the main menu, 2 picks a save
 * slot, 3 sets music volume and 4 scrolls help or about text. Resources load in steps through
 * isReady, where step 0 loads animations, wrapped text, the battle script and hero config and each
 * later step decodes one image chunk from the menu pack. onSelectIndex and onPageStep change state
 * from key presses, onClear advances the active animation and forces a repaint, and paint draws
 * according to the current state. runScript lets the hero config adjust item stats while it loads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends ProgressBar implements ExpressionEvaluator, GameContext {
  private Image[] images;
  
  private Animation[] menuItems;
  
  private Animation[] sprites;
  
  /**
   * Set after a menu move so the next paint shows the flash animation once; paint resets it to
   * null.
   */
  private Animation cursor;
  
  /**
   * Screen state from 0 to 4 as described above; paint, onClear and the key handlers all branch on
   * it.
   */
  private int state;
  
  /**
   * Index into menuItems, kept in 0 to 5 by wrapping.
   */
  private int selectedIndex;
  
  private GameScreenSkin skin;
  
  private TextRenderer canvas;
  
  private int screenWidth;
  
  private int screenHeight;
  
  /**
   * Save slot shown as selected, kept in 0 to 2 by wrapping.
   */
  private int slotIndex;
  
  /**
   * Volume step from 0 to 4; the player volume is this times 25.
   */
  private int volume;
  
  private String helpLines[];
  
  private String aboutLines[];
  
  private String currentLabels[];
  
  private int margin;
  
  /**
   * Number of text lines that fit in state 4.
   */
  private int visibleRows;
  
  /**
   * First visible line of the text in state 4.
   */
  private int scrollOffset;
  
  private String battleScript;
  
  private Hero hero;
  
  public MenuCanvas() {
    try {
      this.canvas = TextRenderer.getInstance();
      this.skin = Share.getSpriteSheet();
      this.hero = new Hero();
      // The menu pack gives the image count; each image loads in its own step after step 0.
      this.images = new Image[DataPack.readIntResource("/bin/menu.bin")];
      this.menuItems = new Animation[6];
      this.sprites = new Animation[3];
      this.screenWidth = this.canvas.width;
      this.screenHeight = this.canvas.height;
      this.state = 0;
      this.margin = 2;
      // With height 320, margin 2 and a 16 pixel font, (320 - 60 + 2) / 18 gives 14 rows.
      this.visibleRows = (this.screenHeight - 60 + this.margin) / (TextRenderer.textFont.getHeight() + 2);
    } catch (Throwable e) {
      this.canvas.reportError(e, "MenuCanvas()");
    } 
  }
  
  /**
   * Needs step 0 of isReady done, since the intro animation is set there; making this the listener
   * lets onAnimationEnd switch to the menu when the intro ends.
   */
  public final void onEnter() {
    this.sprites[0].restart();
    this.sprites[0].listener = this;
    MusicPlayer.load("/mid/cg.mid");
    MusicPlayer.setLoopCount(1);
    MusicPlayer.play();
  }
  
  /**
   * One step more than the image count, because step 0 loads the non-image data.
   */
  public final int getLength() {
    return this.images.length + 1;
  }
  
  public final boolean isReady(int index) {
    try {
      if (index == 0) {
        AnimSet animSet = AnimSet.load("/ant/menu.ant");
        this.menuItems[0] = animSet.getAnimation("新的旅途");
        this.menuItems[1] = animSet.getAnimation("回到过去");
        this.menuItems[2] = animSet.getAnimation("设置");
        this.menuItems[3] = animSet.getAnimation("帮助信息");
        this.menuItems[4] = animSet.getAnimation("关于我们");
        this.menuItems[5] = animSet.getAnimation("离开");
        this.sprites[0] = animSet.getAnimation("片头");
        this.sprites[1] = animSet.getAnimation("背景");
        this.sprites[2] = animSet.getAnimation("闪光");
        this.helpLines = MathUtil.wrapText(Share.helpText, this.screenWidth - 30, TextRenderer.textFont);
        this.aboutLines = MathUtil.wrapText(Share.aboutText, this.screenWidth - 30, TextRenderer.textFont);
        this.battleScript = StringTable.readStringAt("/str/battle.str", 0);
        this.hero.load("/str/config_dream.str", this);
      } else {
        // Steps from 1 upward map to image slots from 0 upward.
        int imageIndex = index - 1;
        byte[] imageData = DataPack.readChunkResource("/bin/menu.bin", imageIndex);
        this.images[imageIndex] = Image.createImage(imageData, 0, imageData.length);
      } 
      return true;
    } catch (Throwable e) {
      this.canvas.reportError(e, "MenuCanvas.loadResource(" + index + ")");
      // A failed step requests garbage collection and returns false instead of throwing.
      System.gc();
      return false;
    } 
  }
  
  public final void onSelectIndex(int keyCode) {
    // A zero key code is ignored.
    if (keyCode == 0)
      return; 
    int gameAction = this.canvas.getGameAction(keyCode);
    switch (this.state) {
      case 0:
        // During the intro only action 262144 leaves early, going straight to the menu with the
        // background restarted.
        if (gameAction == 262144) {
          this.state = 1;
          this.sprites[1].restart();
        } 
        break;
      case 1:
        switch (gameAction) {
          case 8:
            this.cursor = this.sprites[2];
            // Moves back with wrap; with 6 items, index 0 becomes (0 + 5) % 6 = 5.
            this.selectedIndex = (this.selectedIndex + this.menuItems.length - 1) % this.menuItems.length;
            break;
          case 16:
            this.cursor = this.sprites[2];
            this.selectedIndex = (this.selectedIndex + 1) % this.menuItems.length;
            break;
          case 1:
          case 131072:
            switch (this.selectedIndex) {
              case 0:
                MusicPlayer.stop();
                MusicPlayer.load(null);
                // Starting a new game stops and unloads the music, then hands over to a transition
                // screen with fixed arguments, the preloaded battle script and the hero.
                this.canvas.setScreen(new TransitionScreen(null, "-1", "8", "fogforest", true, "-1|26", this.battleScript, 0, 0, this.hero));
                break;
              case 1:
                this.state = 2;
                break;
              case 2:
                // Maps player volume 0 to 100 onto steps 0 to 4, so 75 shows as 3, while a muted
                // player shows 0.
                if (MusicPlayer.isMuted() || MusicPlayer.getVolume() == 0) {
                  this.volume = 0;
                } else {
                  this.volume = MusicPlayer.getVolume() / 25;
                } 
                this.state = 3;
                break;
              case 3:
                this.scrollOffset = 0;
                this.currentLabels = this.helpLines;
                this.state = 4;
                break;
              case 4:
                this.scrollOffset = 0;
                this.currentLabels = this.aboutLines;
                // About text reuses state 4 with its own lines, so both screens share scrolling
                // and drawing.
                this.state = 4;
                break;
              case 5:
                this.canvas.back();
                break;
            } 
            break;
        } 
        break;
      case 2:
        switch (gameAction) {
          case 2:
            // Slots wrap within 0 to 2, so moving back from 0 gives 2.
            this.slotIndex = (this.slotIndex == 0) ? 2 : (this.slotIndex - 1);
            break;
          case 4:
            this.slotIndex = (this.slotIndex == 2) ? 0 : (this.slotIndex + 1);
            break;
          case 1:
          case 131072:
            // Empty slots ignore confirm.
            if (Share.shares[this.slotIndex] != null) {
              MusicPlayer.stop();
              MusicPlayer.load(null);
              this.canvas.setScreen(new TransitionScreen(Share.shares[this.slotIndex]));
            } 
            break;
          case 262144:
            this.state = 1;
            break;
        } 
        break;
      case 3:
        switch (gameAction) {
          case 8:
            // Reaching step 0 mutes the player rather than setting its volume.
            this.volume--;
            if (this.volume <= 0) {
              this.volume = 0;
              MusicPlayer.setMuted(true);
              break;
            } 
            MusicPlayer.setVolume(this.volume * 25);
            break;
          case 16:
            // The step stops at 4; going from 0 to 1 unmutes before the volume is set to 25.
            this.volume++;
            if (this.volume > 4) {
              this.volume = 4;
              break;
            } 
            if (this.volume == 1)
              MusicPlayer.setMuted(false); 
            MusicPlayer.setVolume(this.volume * 25);
            break;
          // Confirm has no effect in the volume screen.
          case 1:
          case 131072:
            break;
          case 262144:
            this.state = 1;
            break;
        } 
        break;
      case 4:
        if (gameAction == 262144)
          this.state = 1; 
        break;
    } 
  }
  
  public final void onPageStep(int keyCode) {
    // Key input is ignored while the game is suspended.
    if (GameState.isSuspended())
      return; 
    if (this.state == 4)
      switch (this.canvas.getGameAction(keyCode)) {
        case 2:
          this.scrollOffset = Math.max(this.scrollOffset - 1, 0);
          break;
        case 4:
          // With 20 lines and 14 rows the offset stops at 6; when the text fits on screen the
          // outer max holds it at 0.
          this.scrollOffset = Math.max(Math.min(this.scrollOffset + 1, this.currentLabels.length - this.visibleRows), 0);
          break;
      }  
  }
  
  public final void onIdle() {}
  
  public final void paint(Graphics g) {
    switch (this.state) {
      case 0:
        this.sprites[0].draw(g, this.images, 0, 0, 0, 0, this.screenWidth, this.screenHeight, null);
        this.skin.drawSkipButton(g, this.screenWidth, this.screenHeight);
        break;
      case 1:
        this.sprites[1].draw(g, this.images, 0, 0, 0, 0, this.screenWidth, this.screenHeight, null);
        // After a move the flash is drawn for one frame, and the highlighted item is drawn on
        // later frames.
        if (this.cursor == null) {
          this.menuItems[this.selectedIndex].draw(g, this.images, 0, 0, 0, 0, this.screenWidth, this.screenHeight, null);
        } else {
          this.cursor.draw(g, this.images, 0, 0, 0, 0, this.screenWidth, this.screenHeight, null);
          this.cursor = null;
        } 
        break;
      case 2:
        this.sprites[1].draw(g, this.images, 0, 0, 0, 0, this.screenWidth, this.screenHeight, null);
        this.skin.fillHalfBlack(g, 0, 0, this.screenWidth, this.screenHeight);
        drawBackButton(g);
        // The slot list is centred on the screen by passing its middle point.
        drawSlotList(g, this.slotIndex, this.screenWidth >> 1, this.screenHeight >> 1);
        break;
      case 3:
        this.sprites[1].draw(g, this.images, 0, 0, 0, 0, this.screenWidth, this.screenHeight, null);
        drawBackButton(g);
        drawMusicSettings(g, this.screenWidth >> 1, this.screenHeight - 80);
        break;
      case 4:
        this.sprites[1].draw(g, this.images, 0, 0, 0, 0, this.screenWidth, this.screenHeight, null);
        this.skin.fillHalfBlack(g, 0, 0, this.screenWidth, this.screenHeight);
        g.setColor(16777215);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.setFont(TextRenderer.textFont);
        // Draws from scrollOffset at most visibleRows lines, starting at x 15 and y 30, each line
        // margin plus font height apart.
        GameScreenSkin.drawLines(g, this.currentLabels, this.scrollOffset, Math.min(this.currentLabels.length - this.scrollOffset, this.visibleRows), 15, 30, this.margin + TextRenderer.textFont.getHeight(), TextRenderer.textFont);
        // The arrows appear only when more text lies above or below the visible rows.
        if (this.scrollOffset > 0)
          this.skin.drawArrowUp(g, this.screenWidth >> 1, this.screenHeight - 10); 
        if (this.scrollOffset < this.currentLabels.length - this.visibleRows)
          this.skin.drawArrowDown(g, this.screenWidth >> 1, this.screenHeight - 10); 
        drawBackButton(g);
        break;
    } 
  }
  
  /**
   * Lays out three slot rows 54 pixels apart inside a 176 by 204 box centred on cx and cy. Each
   * row gets a square panel a quarter of the inner height tall; the selected row gets a highlight
   * 3 pixels wider on each side. A filled slot shows its date text and a 40 by 40 picture, an
   * empty one shows a placeholder date clipped to the box.
   */
  private void drawSlotList(Graphics g, int selected, int cx, int cy) {
    cx -= 88;
    cy -= 102;
    int sw = 176 - (Share.systemBoxMaxHorizontalMargin << 1);
    int sh = 204 - (Share.systemBoxMaxVerticalMargin << 1);
    int sx = cx + Share.systemBoxMaxHorizontalMargin + 10;
    int sy = cy + Share.systemBoxMaxVerticalMargin + 10;
    for (int i = 0; i < 3; i++) {
      if (i == selected) {
        drawBox(g, sx - 3, sy + i * 54 - 3, sw - 20 + 6, sh / 4 + 6, Graphics.TOP | Graphics.LEFT);
      } 
      this.skin.drawPanel(g, sx, sy + i * 54, sh / 4, sh / 4, Share.systemBoxBackgroundColor, 1);
      if (Share.shares[i] != null) {
        g.setColor(16777215);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        TextRenderer.drawString(g, 0, Share.shares[i].dateText, sx + 55, sy + 10 + i * 54, Graphics.TOP | Graphics.LEFT);
        g.drawRGB(Share.shares[i].picture, 0, 40, sx + 3, sy + i * 54 + 3, 40, 40, false);
        continue;
      } 
      g.setColor(16777215);
      g.setClip(cx, cy, sw, sh);
      TextRenderer.drawString(g, 0, "--/-- --:--", sx + 55, sy + 10 + i * 54, Graphics.TOP | Graphics.LEFT);
    } 
  }
  
  /**
   * The pivot bits move the anchor to the top left, so width 100 with HCENTER at x 50 starts at x
   * 0. The box is filled in dark green, then gets an inner and an outer outline in lighter greens.
   */
  private static void drawBox(Graphics g, int anchorX, int anchorY, int width, int height, int pivot) {
    int offsetX = ((pivot & Graphics.RIGHT) != 0) ? width : (((pivot & Graphics.HCENTER) != 0) ? (width >> 1) : 0);
    int offsetY = ((pivot & Graphics.BOTTOM) != 0) ? height : (((pivot & Graphics.VCENTER) != 0) ? (height >> 1) : 0);
    g.setClip(anchorX -= offsetX, anchorY -= offsetY, width, height);
    g.setColor(74, 137, 4);
    g.fillRect(anchorX, anchorY, width, height);
    g.setColor(138, 255, 0);
    g.drawRect(anchorX + 1, anchorY + 1, width - 3, height - 3);
    g.setColor(106, 190, 8);
    g.drawRect(anchorX, anchorY, width, height);
  }
  
  /**
   * Draws four bars rising in height by 6 pixels, 8 pixels apart and bottom-aligned, outlined in
   * white and filled in green up to the current step, so step 2 fills the two shortest.
   */
  private void drawMusicSettings(Graphics g, int centerX, int centerY) {
    if (GameState.isSuspended())
      return; 
    int startX = centerX - 24;
    int startY = centerY;
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    g.setFont(TextRenderer.titleFont);
    TextRenderer.drawString(g, 0, "音乐设置", centerX, centerY + 10, Graphics.BOTTOM | Graphics.HCENTER);
    startY += 20;
    for (int bar = 1; bar < 5; bar++) {
      if (this.volume >= bar) {
        g.setColor(0, 255, 0);
        g.fillRect(startX + bar * 8, startY + 24 - bar * 6, 4, bar * 6);
      } 
      g.setColor(16777215);
      g.drawRect(startX + bar * 8, startY + 24 - bar * 6, 4, bar * 6);
    } 
  }
  
  private void drawBackButton(Graphics g) {
    g.setColor(16777215);
    g.setFont(TextRenderer.textFont);
    g.setClip(0, 0, this.screenWidth, this.screenHeight);
    TextRenderer.drawString(g, 0, "返回", this.screenWidth, this.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
  }
  
  /**
   * Draws the loading background for the given progress while steps run.
   */
  public final void paintProgress(Graphics g, int done, int total) {
    this.skin.drawBackground(g, done, total, this.screenWidth, this.screenHeight);
  }
  
  /**
   * Only the intro and the menu background animate; the other states just repaint, and
   * serviceRepaints makes the paint finish before this returns.
   */
  public final void onClear() {
    switch (this.state) {
      case 0:
        this.sprites[0].update();
        break;
      case 1:
        this.sprites[1].update();
        break;
    } 
    this.canvas.repaint();
    this.canvas.serviceRepaints();
  }
  
  public final void onPress() {
    MusicPlayer.play();
  }
  
  public final void onRelease() {
    MusicPlayer.stop();
  }
  
  public final void onShow() {
    this.canvas.resume();
  }
  
  public final void onHide() {
    this.canvas.pause();
  }
  
  /**
   * Called when an animation listened to by this canvas ends; only the intro gets this listener,
   * so its end opens the menu.
   */
  public final void onAnimationEnd(Animation sprite) {
    this.state = 1;
    this.sprites[1].restart();
  }
  
  /**
   * Applies a semicolon-separated script to an item: surrounding space and one trailing semicolon
   * are dropped, and each statement starting with item sets the stat its setter name selects to
   * the int value of its first argument. Unknown setters, non-Item targets and empty text change
   * nothing.
   */
  public final void runScript(String text, Object item) {
    if ((text = text.trim()).length() <= 0)
      return; 
    if (text.endsWith(";"))
      text = text.substring(0, text.length() - 1); 
    ExpressionEvaluator2 evaluator = new ExpressionEvaluator2();
    String[] statements = Share.splitList(text);
    for (int i = 0; i < statements.length; i++) {
      statements[i] = statements[i].trim();
      String functionName = Share.extractName(statements[i]);
      String[] args = Share.parseArgs(statements[i]);
      // Each statement is printed to standard output as it is handled.
      System.out.println(statements[i]);
      if (statements[i].startsWith("item") && item instanceof Item) {
        if (functionName.equals("setHpAdj")) {
          ((Item)item).hpAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setEnAdj")) {
          ((Item)item).enAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setErAdj")) {
          ((Item)item).erAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setAtkAdj")) {
          ((Item)item).atkAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setDefAdj")) {
          ((Item)item).defAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setPryAdj")) {
          ((Item)item).pryAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setDdgAdj")) {
          ((Item)item).ddgAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setCrtAdj")) {
          ((Item)item).crtAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setBdrAdj")) {
          ((Item)item).bdrAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setParryRateAdj")) {
          ((Item)item).parryRateAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setJinkRateAdj")) {
          ((Item)item).jinkRateAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setJinkRateAdj")) {
          ((Item)item).enAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setValorRateAdj")) {
          ((Item)item).valorRateAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setCounterattackRateAdj")) {
          ((Item)item).counterattackRateAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setImpertinenceRateAdj")) {
          ((Item)item).impertinenceRateAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setWeakenArmorRateAdj")) {
          ((Item)item).weakenArmorRateAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setTelesportRateAdj")) {
          ((Item)item).teleportRateAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setHitAgainRateAdj")) {
          ((Item)item).hitAgainRateAdj = (int)evaluator.evaluate(args[0]);
        } else if (functionName.equals("setVengeanceRateAdj")) {
          ((Item)item).vengeanceRateAdj = (int)evaluator.evaluate(args[0]);
        } 
      } 
    } 
  }
}
