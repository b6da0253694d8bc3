package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransitionScreen extends ProgressBar
{
  private int screenType;
  private int width;
  private int height;
  private TextRenderer display;
  private GameScreenSkin renderer;
  private SaveRecord settings;
  private RolePlayingCanvas parent;
  private String title;
  private String subtitle;
  private String caption;
  private boolean enabled;
  private String detail;
  private String footer;
  private int count;
  private int limit;
  private Hero listener;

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
    catch (Throwable localThrowable)
    {
      this.display.reportError(localThrowable, "InitializationCanvas()");
    }
  }

  public TransitionScreen(SaveRecord paramSaveRecord)
  {
    this(5);

    this.settings = paramSaveRecord;
  }

  public TransitionScreen(RolePlayingCanvas parent, String title1, String subtitle, String caption, boolean enabled, String detail, String footer, int count, int limit, Hero listener)
  {
    this(6);

    this.parent = parent;
    this.title = title1;
    this.subtitle = subtitle;
    this.caption = caption;
    this.enabled = enabled;
    this.detail = detail;
    this.footer = footer;
    this.count = count;
    this.limit = limit;
    this.listener = listener;
  }

  public final int getLength()
  {
    return 1;
  }

  public final boolean isReady(int paramInt)
  {
    return true;
  }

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

  public final void paintProgress(Graphics paramGraphics, int paramInt1, int paramInt2)
  {
    paint(paramGraphics);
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
      localObject = new RolePlayingCanvas(this.settings);
      break;
    case 6:
      localObject = new BattleCanvas(this.parent, this.title, this.subtitle, this.caption, this.enabled, this.detail, this.footer, this.count, this.limit, this.listener);
    }

    this.display.setScreen((ProgressBar)localObject);
  }
}
