/*
 * A one-step interim screen that paints a plain fill or the skin background. When onClear runs, it
 * builds the screen chosen by screenType and hands it to the TextRenderer. Type 0 leads to a
 * Scene, 1 to 3 to a MenuCanvas, 4 to a fresh RolePlayingCanvas, 5 to one restored from a
 * SaveRecord, and 6 to a BattleCanvas. The extra constructors fix the type at 5 or 6 and store
 * what onClear needs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransitionScreen extends ProgressBar
{
  private int screenType;
  private int width;
  private int height;
  private TextRenderer display;
  private GameScreenSkin renderer;
  private SaveRecord save;
  private RolePlayingCanvas host;
  private String enemyListA;
  private String enemyListB;
  private String areaName;
  private boolean isDay;
  private String npcList;
  private String scriptName;
  private int difficulty;
  private int fighterVariant;
  private Hero hero;

  /**
   * A failure while fetching the renderer or skin goes to reportError rather than being thrown,
   * which leaves the later fields unset.
   */
  public TransitionScreen(int screenType)
  {
    this.screenType = screenType;
    try {
      this.display = TextRenderer.getInstance();
      this.renderer = Share.getSpriteSheet();
      this.width = this.display.width;
      this.height = this.display.height;

      return;
    }
    catch (Throwable ex)
    {
      this.display.reportError(ex, "InitializationCanvas()");
    }
  }

  public TransitionScreen(SaveRecord save)
  {
    this(5);

    this.save = save;
  }

  public TransitionScreen(RolePlayingCanvas host, String enemyListA, String enemyListB, String areaName, boolean isDay, String npcList, String scriptName, int difficulty, int fighterVariant, Hero hero)
  {
    this(6);

    this.host = host;
    this.enemyListA = enemyListA;
    this.enemyListB = enemyListB;
    this.areaName = areaName;
    this.isDay = isDay;
    this.npcList = npcList;
    this.scriptName = scriptName;
    this.difficulty = difficulty;
    this.fighterVariant = fighterVariant;
    this.hero = hero;
  }

  /**
   * Reports a single step that is always ready, so no loading work is tracked.
   */
  public final int getLength()
  {
    return 1;
  }

  public final boolean isReady(int step)
  {
    return true;
  }

  /**
   * Type 0 fills white, type 1 fills black, and types 2 to 6 draw the skin background; any other
   * type draws nothing.
   */
  public final void paint(Graphics g)
  {
    switch (this.screenType) {
    case 0:
      g.setColor(16777215);
      g.fillRect(0, 0, this.width, this.height);

      return;
    case 1:
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);

      return;
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      this.renderer.drawBackground(g, 0, 1, this.width, this.height);
    }
  }

  /**
   * The progress counts are ignored, and the same picture as paint is drawn.
   */
  public final void paintProgress(Graphics g, int done, int total)
  {
    paint(g);
  }

  public final void onClear()
  {
    Object localObject = null;
    switch (this.screenType) {
    case 0:
      localObject = new Scene();
      break;
    case 1:
      localObject = new MenuCanvas();
      break;
    case 2:
      localObject = new MenuCanvas();
      break;
    case 3:
      localObject = new MenuCanvas();
      break;
    case 4:
      localObject = new RolePlayingCanvas(null);
      break;
    case 5:
      localObject = new RolePlayingCanvas(this.save);
      break;
    case 6:
      localObject = new BattleCanvas(this.host, this.enemyListA, this.enemyListB, this.areaName, this.isDay, this.npcList, this.scriptName, this.difficulty, this.fighterVariant, this.hero);
    }

    // A screenType outside 0 to 6 leaves localObject null when it is passed to setScreen.
    this.display.setScreen((ProgressBar)localObject);
  }
}
