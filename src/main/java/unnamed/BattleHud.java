/*
 * Draws the battle heads-up display from named sprite animations: the player HP bar, per-slot unit
 * gauges with energy and charge fills, a hit counter, popup damage numbers, skill icons, a key
 * prompt and special prompts. It also runs a small four-entry pause menu and an item window with a
 * paged, auto-scrolling description. The constructor resolves every sprite once, and screen
 * positions come later from the set* methods, so callers must set them before drawing. The item
 * window keeps its cursor in three fields that handleKey moves and drawItemList reads. The pause
 * menu and the item window share panelWidth and panelHeight, so whichever show method ran last
 * decides the panel size.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleHud implements DrawHook {
    private Image[] images;
    private AnimSet loader;
    private Animation[] hudSprites;
    /**
     * Entries 0 to 9 are the HP digit glyphs indexed by digit value, 10 is the glyph repeated when
     * a number has too many digits to show, and 11 is the separator drawn between current and
     * maximum.
     */
    private Animation[] hpSegments;
    private Animation[] dmgNumbers;
    private Animation[] critNumbers;
    private Animation[] healNumbers;
    private Animation[] hitNumbers;
    private Animation[] bigHitNumbers;
    private int drawX;
    private int drawY;
    private int slot0X;
    private int slot0Y;
    private int slot1X;
    private int slot1Y;
    private int slot2X;
    private int slot2Y;
    private int slot3X;
    private int slot3Y;
    private int slot4X;
    private int slot4Y;
    private int dataX;
    private int dataY;
    private int listX;
    private int listY;
    /**
     * Hit count drawn on the previous call; when the count changes, one call draws it with the big
     * digit set. It starts at 0, so a first count of 1 also gets the big digits.
     */
    private int lastHitValue;
    /**
     * Set by drawSpecialPrompt and read by drawFrame while that prompt's pieces are drawn.
     */
    private int shakeOffset;
    private int screenWidth;
    private int screenHeight;
    private GameScreenSkin painter;
    private Inventory inventory;
    /**
     * Row of the selection inside the visible page; handleKey keeps windowStart plus visibleIndex
     * equal to selectedIndex.
     */
    private int visibleIndex;
    private int selectedIndex;
    private String[] descLines;
    private PagedText descWrapper;
    /**
     * Together with rowGap, each description line takes 23 pixels when drawScrollText measures and
     * lays out lines.
     */
    private int rowHeight = 18;
    private int rowGap = 5;
    private int scrollOffset;
    /**
     * True while the item window is shown; only showItemMenu and hideItemMenu change it.
     */
    public boolean visible;
    /**
     * scrollWaiting and scrollDone form the description scroll cycle: waiting starts the 2000 ms
     * pause, neither set means scrolling, and done holds at the end for 1500 ms before resetting.
     */
    private boolean scrollWaiting = true;
    private boolean scrollDone;
    /**
     * Refreshed from the inventory on every drawItemWindow, and handleKey relies on it, so keys
     * are ignored (count 0) until the window has been drawn once.
     */
    private int itemCount;
    private int visibleRows;
    /**
     * Index of the first item on the visible page.
     */
    private int windowStart;
    /**
     * Its duration is rewritten to 2000 or 1500 ms by drawScrollText before each restart, so the
     * initial value only matters before the first scroll.
     */
    private Timer scrollTimer = new Timer(1500L);
    private String[] menuLabels = {"\u7269\u54c1", "\u9003\u8dd1", "\u53d6\u6d88", "\u4e3b\u83dc\u5355"};
    /**
     * Shared by the pause menu (80 by 110) and the item window (176 by 204); each show method
     * overwrites both.
     */
    private int panelWidth;
    private int panelHeight;
    /**
     * Fixed at four, the length of menuLabels; drawMainMenu lays out this many rows.
     */
    private int menuCount = menuLabels.length;
    public int menuIndex;
    /**
     * While true, drawKeyPrompt draws nothing.
     */
    public boolean menuOpen;

    /**
     * Resolves all HUD sprites and digit sets from the loader by name and starts the looping ones
     * (target marker, the three flash states and the two skill hints). Caches the screen size, the
     * shared skin and the hero's inventory, so the inventory object is the one held at
     * construction time.
     */
    public BattleHud(AnimSet resourceLoader, Image[] resourceImages, Hero hero) throws IOException {
        loader = resourceLoader;
        images = resourceImages;
        screenWidth = TextRenderer.getInstance().width;
        screenHeight = TextRenderer.getInstance().height;
        painter = Share.getSpriteSheet();
        inventory = hero.inventory;
        hudSprites = new Animation[21];
        hudSprites[0] = resourceLoader.getAnimation("\u6309\u952e\u63d0\u793a");
        hudSprites[1] = resourceLoader.getAnimation("HP\u69fd");
        hudSprites[2] = resourceLoader.getAnimation("\u5c5e\u6027\u69fd1");
        hudSprites[3] = resourceLoader.getAnimation("\u5c5e\u6027\u69fd2");
        hudSprites[4] = resourceLoader.getAnimation("HP");
        hudSprites[5] = resourceLoader.getAnimation("HP\u5e95");
        hudSprites[6] = resourceLoader.getAnimation("EN");
        hudSprites[7] = resourceLoader.getAnimation("CT1");
        hudSprites[8] = resourceLoader.getAnimation("CT2");
        hudSprites[9] = resourceLoader.getAnimation("EN\u95ea\u70c1");
        hudSprites[10] = resourceLoader.getAnimation("CT1\u95ea\u70c1");
        hudSprites[11] = resourceLoader.getAnimation("CT2\u95ea\u70c1");
        hudSprites[12] = resourceLoader.getAnimation("\u76ee\u6807\u9009\u62e9");
        hudSprites[13] = resourceLoader.getAnimation("HP\u5b57");
        hudSprites[14] = resourceLoader.getAnimation("\u5c5e\u6027\u69fd1\u6587\u5b57");
        hudSprites[15] = resourceLoader.getAnimation("\u5c5e\u6027\u69fd2\u6587\u5b57");
        hudSprites[16] = resourceLoader.getAnimation("HIT\u5b57");
        hudSprites[17] = resourceLoader.getAnimation("\u7edd\u62801");
        hudSprites[18] = resourceLoader.getAnimation("\u7edd\u62802");
        hudSprites[19] = resourceLoader.getAnimation("\u96f7\u88ad\u65a9\u63d0\u793a");
        hudSprites[20] = resourceLoader.getAnimation("\u6012\u7130\u5929\u51b2\u63d0\u793a");
        // These six keep running until hidePrompts stops them; the key prompt (index 0) is started
        // separately by showKeyPrompt.
        hudSprites[12].play();
        hudSprites[9].play();
        hudSprites[10].play();
        hudSprites[11].play();
        hudSprites[17].play();
        hudSprites[18].play();
        hpSegments = new Animation[12];
        dmgNumbers = new Animation[10];
        critNumbers = new Animation[10];
        healNumbers = new Animation[10];
        hitNumbers = new Animation[10];
        bigHitNumbers = new Animation[10];
        // Each digit set is indexed by digit value, so drawNumber can take glyph n for digit n.
        for (int digit = 0; digit < 10; digit++) {
            hpSegments[digit] = resourceLoader.getAnimation(new StringBuffer("HP").append(digit).toString());
            dmgNumbers[digit] = resourceLoader.getAnimation(new StringBuffer("DMG").append(digit).toString());
            critNumbers[digit] = resourceLoader.getAnimation(new StringBuffer("CRT").append(digit).toString());
            healNumbers[digit] = resourceLoader.getAnimation(new StringBuffer("HEAL").append(digit).toString());
            hitNumbers[digit] = resourceLoader.getAnimation(new StringBuffer("HIT").append(digit).toString());
            bigHitNumbers[digit] = resourceLoader.getAnimation(new StringBuffer("\u5927HIT").append(digit).toString());
        }
        hpSegments[10] = resourceLoader.getAnimation("HP?");
        hpSegments[11] = resourceLoader.getAnimation("HP/");
    }

    /** Show key prompt. */
    public final void showKeyPrompt() {
        // Playing once from frame 0 restarts the prompt from the beginning on every call instead
        // of resuming where it stopped.
        hudSprites[0].setLoopCount(1);
        hudSprites[0].setFrameIndex(0);
        hudSprites[0].play();
    }

    /** Draw key prompt. */
    public final void drawKeyPrompt(Graphics graphics) {
        // The key prompt is suppressed while the pause menu is open; its position comes from
        // setAnchor.
        if (!menuOpen) {
            SpriteLayout layout = hudSprites[0].getFrame().getLayout();
            layout.draw(graphics, images, drawX, drawY, drawX + layout.minX, drawY + layout.minY, layout.width, layout.height, null, null);
        }
    }

    /** Draw special HUD prompt. */
    public final void drawSpecialPrompt(Graphics graphics, int promptType, int yOffset) {
        // Stored for drawFrame, which this object supplies as the hook argument to the layout's
        // draw call below.
        shakeOffset = yOffset;
        int centerX = screenWidth >> 1;
        int centerY = screenHeight >> 1;
        // Prompt type 0 selects the first special prompt sprite; any other value selects the
        // second.
        AnimFrame frame = hudSprites[promptType == 0 ? 19 : 20].getFrame();
        SpriteLayout layout = frame.getLayout();
        // The frame's own offset is added to the screen centre, so the sprite data decides where
        // the prompt sits relative to the middle.
        int frameX = centerX + frame.offsetX;
        int frameY = centerY + frame.offsetY;
        layout.draw(graphics, images, frameX, frameY, frameX + layout.minX, frameY + layout.minY, layout.width, layout.height, null, this);
    }

    /** Draw target hint. */
    public final void drawTargetHint(Graphics graphics, int x, int y) {
        SpriteLayout layout = hudSprites[12].getFrame().getLayout();
        layout.draw(graphics, images, x, y, x + layout.minX, y + layout.minY, layout.width, layout.height, null, null);
    }

    /** Draw slot status. */
    private void drawSlotStatus(Graphics graphics, String label, int current, int max, int energy, int energyMax, int slot) {
        int slotX;
        int slotY;
        switch (slot) {
            case 0:
                slotX = slot0X;
                slotY = slot0Y;
                break;
            case 1:
                slotX = slot1X;
                slotY = slot1Y;
                break;
            case 2:
                slotX = slot2X;
                slotY = slot2Y;
                break;
            case 3:
                slotX = slot3X;
                slotY = slot3Y;
                break;
            case 4:
                slotX = slot4X;
                slotY = slot4Y;
                break;
            default:
                return;
        }
        SpriteLayout slotLayout = hudSprites[14].getFrame().getLayout();
        slotLayout.draw(graphics, images, slotX, slotY, slotX + slotLayout.minX, slotY + slotLayout.minY, slotLayout.width, slotLayout.height, null, null);
        // The label is an animation name, so any string the loader does not know fails here.
        SpriteLayout labelLayout = loader.getAnimation(label).getFrame().getLayout();
        labelLayout.draw(graphics, images, slotX, slotY, slotX + labelLayout.minX, slotY + labelLayout.minY, labelLayout.width, labelLayout.height, null, null);
        SpriteLayout barLayout = hudSprites[2].getFrame().getLayout();
        barLayout.draw(graphics, images, slotX, slotY, slotX + barLayout.minX, slotY + barLayout.minY, barLayout.width, barLayout.height, null, null);
        // A full gauge shows the flashing sprite at full width; otherwise the plain fill is cut to
        // energy/energyMax, e.g. energy 30 of 60 on a 40-pixel bar gives 20. An energyMax of 0
        // with nonzero energy throws ArithmeticException in that division.
        if (energy == energyMax) {
            SpriteLayout flashLayout = hudSprites[9].getFrame().getLayout();
            flashLayout.draw(graphics, images, slotX, slotY, slotX + flashLayout.minX, slotY + flashLayout.minY, flashLayout.width, flashLayout.height, null, null);
        } else {
            SpriteLayout fillLayout = hudSprites[6].getFrame().getLayout();
            fillLayout.draw(graphics, images, slotX, slotY, slotX + fillLayout.minX, slotY + fillLayout.minY, energy * fillLayout.width / energyMax, fillLayout.height, null, null);
        }
        // The frame's script holds "x,y,spacing,height": the first two offset the number from the
        // slot origin, the last two feed the digit drawing.
        String[] parts = MathUtil.split(hudSprites[14].getFrame().script, ",");
        int spacing = Integer.parseInt(parts[2]);
        int digitHeight = Integer.parseInt(parts[3]);
        int numberX = slotX + Integer.parseInt(parts[0]);
        int numberY = slotY + Integer.parseInt(parts[1]);
        // A value with more digits than Share.hpMaxDisplayDigits is replaced by that many copies
        // of the placeholder glyph, keeping the text within a fixed width.
        if (MathUtil.digitCount(current) > Share.hpMaxDisplayDigits) {
            SpriteLayout highDigit = hpSegments[10].getFrame().getLayout();
            for (int index = 0; index < Share.hpMaxDisplayDigits; index++) {
                highDigit.draw(graphics, images, numberX, numberY, numberX + highDigit.minX, numberY + highDigit.minY, highDigit.width, highDigit.height, null, null);
                numberX += spacing;
            }
        } else {
            // drawNumber returns the x just past the last digit, which is where the separator
            // goes.
            numberX = GameScreenSkin.drawNumber(graphics, images, current, numberX, numberY, spacing, digitHeight, hpSegments, Graphics.TOP | Graphics.LEFT);
        }
        SpriteLayout separatorLayout = hpSegments[11].getFrame().getLayout();
        separatorLayout.draw(graphics, images, numberX, numberY, numberX + separatorLayout.minX, numberY + separatorLayout.minY, separatorLayout.width, separatorLayout.height, null, null);
        // The separator takes one spacing step before the maximum is drawn.
        numberX += spacing;
        if (MathUtil.digitCount(max) > Share.hpMaxDisplayDigits) {
            SpriteLayout highDigit = hpSegments[10].getFrame().getLayout();
            for (int index = 0; index < Share.hpMaxDisplayDigits; index++) {
                highDigit.draw(graphics, images, numberX, numberY, numberX + highDigit.minX, numberY + highDigit.minY, highDigit.width, highDigit.height, null, null);
                numberX += spacing;
            }
        } else {
            GameScreenSkin.drawNumber(graphics, images, max, numberX, numberY, spacing, digitHeight, hpSegments, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Draw unit HUD status. */
    public final void drawUnitStatus(Graphics graphics, String label, int current, int max, int energy, int energyMax, int charge, int chargeLevel1, int chargeLevel2, int slot, int hitCount, boolean showSkillHint) {
        drawSlotStatus(graphics, label, current, max, energy, energyMax, slot);
        if (chargeLevel1 > 0) {
            int slotX;
            int slotY;
            switch (slot) {
                case 0:
                    slotX = slot0X;
                    slotY = slot0Y;
                    break;
                case 1:
                    slotX = slot1X;
                    slotY = slot1Y;
                    break;
                case 2:
                    slotX = slot2X;
                    slotY = slot2Y;
                    break;
                case 3:
                    slotX = slot3X;
                    slotY = slot3Y;
                    break;
                case 4:
                    slotX = slot4X;
                    slotY = slot4Y;
                    break;
                default:
                    return;
            }
            SpriteLayout powerLayout = hudSprites[15].getFrame().getLayout();
            powerLayout.draw(graphics, images, slotX, slotY, slotX + powerLayout.minX, slotY + powerLayout.minY, powerLayout.width, powerLayout.height, null, null);
            SpriteLayout energyLayout = hudSprites[3].getFrame().getLayout();
            energyLayout.draw(graphics, images, slotX, slotY, slotX + energyLayout.minX, slotY + energyLayout.minY, energyLayout.width, energyLayout.height, null, null);
            // When chargeLevel2 is at least chargeLevel1 the gauge has two tiers scaled by
            // chargeLevel2: full at chargeLevel2, second colour from chargeLevel1, first colour
            // below. Example: levels 50 and 100, charge 60, width 80 draws the second tier 48
            // pixels wide.
            if (chargeLevel2 >= chargeLevel1) {
                if (charge == chargeLevel2) {
                    SpriteLayout fullLayout = hudSprites[11].getFrame().getLayout();
                    fullLayout.draw(graphics, images, slotX, slotY, slotX + fullLayout.minX, slotY + fullLayout.minY, fullLayout.width, fullLayout.height, null, null);
                    if (showSkillHint) {
                        // The skill hint is placed from the right screen edge and the top, with
                        // the frame's own offset supplying the actual position.
                        int frameX = screenWidth;
                        AnimFrame frame = hudSprites[18].getFrame();
                        SpriteLayout frameLayout = frame.getLayout();
                        // These locals shadow the drawX and drawY fields, which keep the key
                        // prompt anchor.
                        int drawX = frameX + frame.offsetX;
                        int drawY = 0 + frame.offsetY;
                        frameLayout.draw(graphics, images, drawX, drawY, drawX + frameLayout.minX, drawY + frameLayout.minY, frameLayout.width, frameLayout.height, null, null);
                    }
                } else if (charge >= chargeLevel1) {
                    SpriteLayout readyLayout = hudSprites[8].getFrame().getLayout();
                    readyLayout.draw(graphics, images, slotX, slotY, slotX + readyLayout.minX, slotY + readyLayout.minY, charge * readyLayout.width / chargeLevel2, readyLayout.height, null, null);
                    if (showSkillHint) {
                        int frameX = screenWidth;
                        AnimFrame frame = hudSprites[17].getFrame();
                        SpriteLayout frameLayout = frame.getLayout();
                        int drawX = frameX + frame.offsetX;
                        int drawY = 0 + frame.offsetY;
                        frameLayout.draw(graphics, images, drawX, drawY, drawX + frameLayout.minX, drawY + frameLayout.minY, frameLayout.width, frameLayout.height, null, null);
                    }
                } else {
                    SpriteLayout barLayout = hudSprites[7].getFrame().getLayout();
                    barLayout.draw(graphics, images, slotX, slotY, slotX + barLayout.minX, slotY + barLayout.minY, charge * barLayout.width / chargeLevel2, barLayout.height, null, null);
                }
            } else if (charge == chargeLevel1) {
                SpriteLayout flashLayout = hudSprites[10].getFrame().getLayout();
                flashLayout.draw(graphics, images, slotX, slotY, slotX + flashLayout.minX, slotY + flashLayout.minY, flashLayout.width, flashLayout.height, null, null);
                if (showSkillHint) {
                    int frameX = screenWidth;
                    AnimFrame frame = hudSprites[17].getFrame();
                    SpriteLayout frameLayout = frame.getLayout();
                    int drawX = frameX + frame.offsetX;
                    int drawY = 0 + frame.offsetY;
                    frameLayout.draw(graphics, images, drawX, drawY, drawX + frameLayout.minX, drawY + frameLayout.minY, frameLayout.width, frameLayout.height, null, null);
                }
            } else {
                SpriteLayout barLayout = hudSprites[7].getFrame().getLayout();
                barLayout.draw(graphics, images, slotX, slotY, slotX + barLayout.minX, slotY + barLayout.minY, charge * barLayout.width / chargeLevel1, barLayout.height, null, null);
            }
        }
        if (hitCount > 0) {
            SpriteLayout hitLayout = hudSprites[16].getFrame().getLayout();
            // The hit label and number use fixed screen coordinates, not the slot position.
            hitLayout.draw(graphics, images, 10, 80, 10 + hitLayout.minX, 80 + hitLayout.minY, hitLayout.width, hitLayout.height, null, null);
            // Big digits are used only on the call where the count changes, then lastHitValue
            // matches and later calls use the normal set.
            if (lastHitValue != hitCount) {
                lastHitValue = hitCount;
                GameScreenSkin.drawNumber(graphics, images, hitCount, 40, 80, 12, 20, bigHitNumbers, Graphics.BOTTOM | Graphics.LEFT);
            } else {
                GameScreenSkin.drawNumber(graphics, images, hitCount, 40, 80, 12, 17, hitNumbers, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /** Get HP width. */
    public final int getHpWidth() {
        // Full width of the HP fill frame, the width that drawPlayerStatus scales by
        // currentHp/maxHp.
        return hudSprites[4].getFrame().getLayout().width;
    }

    /** Draw player status. */
    public final void drawPlayerStatus(Graphics graphics, String label, int currentHp, int displayHp, int maxHp) {
        if (GameState.isSuspended()) {
            return;
        }
        SpriteLayout barLayout = hudSprites[1].getFrame().getLayout();
        barLayout.draw(graphics, images, dataX, dataY, dataX + barLayout.minX, dataY + barLayout.minY, barLayout.width, barLayout.height, null, null);
        SpriteLayout backLayout = hudSprites[5].getFrame().getLayout();
        // Example: maxHp 200, displayHp 150, currentHp 100, width 60 gives a 45-pixel back layer
        // under a 30-pixel fill. maxHp 0 throws ArithmeticException.
        backLayout.draw(graphics, images, dataX, dataY, dataX + backLayout.minX, dataY + backLayout.minY, displayHp * backLayout.width / maxHp, backLayout.height, null, null);
        SpriteLayout fillLayout = hudSprites[4].getFrame().getLayout();
        fillLayout.draw(graphics, images, dataX, dataY, dataX + fillLayout.minX, dataY + fillLayout.minY, currentHp * fillLayout.width / maxHp, fillLayout.height, null, null);
        SpriteLayout labelLayout = hudSprites[13].getFrame().getLayout();
        labelLayout.draw(graphics, images, dataX, dataY, dataX + labelLayout.minX, dataY + labelLayout.minY, labelLayout.width, labelLayout.height, null, null);
        // This script has six fields: number x, y, spacing, digit height, then the name sprite's x
        // and y, all relative to the data origin.
        String[] parts = MathUtil.split(hudSprites[13].getFrame().script, ",");
        int numberX = dataX + Integer.parseInt(parts[0]);
        int numberY = dataY + Integer.parseInt(parts[1]);
        int spacing = Integer.parseInt(parts[2]);
        int digitHeight = Integer.parseInt(parts[3]);
        // Same overflow rule as the slot panel: too many digits become a row of placeholder
        // glyphs.
        if (MathUtil.digitCount(currentHp) > Share.hpMaxDisplayDigits) {
            SpriteLayout highDigit = hpSegments[10].getFrame().getLayout();
            for (int index = 0; index < Share.hpMaxDisplayDigits; index++) {
                highDigit.draw(graphics, images, numberX, numberY, numberX + highDigit.minX, numberY + highDigit.minY, highDigit.width, highDigit.height, null, null);
                numberX += spacing;
            }
        } else {
            numberX = GameScreenSkin.drawNumber(graphics, images, currentHp, numberX, numberY, spacing, digitHeight, hpSegments, Graphics.TOP | Graphics.LEFT);
        }
        SpriteLayout separatorLayout = hpSegments[11].getFrame().getLayout();
        separatorLayout.draw(graphics, images, numberX, numberY, numberX + separatorLayout.minX, numberY + separatorLayout.minY, separatorLayout.width, separatorLayout.height, null, null);
        numberX += spacing;
        if (MathUtil.digitCount(maxHp) > Share.hpMaxDisplayDigits) {
            SpriteLayout highDigit = hpSegments[10].getFrame().getLayout();
            for (int index = 0; index < Share.hpMaxDisplayDigits; index++) {
                highDigit.draw(graphics, images, numberX, numberY, numberX + highDigit.minX, numberY + highDigit.minY, highDigit.width, highDigit.height, null, null);
                numberX += spacing;
            }
        } else {
            GameScreenSkin.drawNumber(graphics, images, maxHp, numberX, numberY, spacing, digitHeight, hpSegments, Graphics.TOP | Graphics.LEFT);
        }
        int labelX = dataX + Integer.parseInt(parts[4]);
        int labelY = dataY + Integer.parseInt(parts[5]);
        SpriteLayout nameLayout = loader.getAnimation(label).getFrame().getLayout();
        nameLayout.draw(graphics, images, labelX, labelY, labelX + nameLayout.minX, labelY + nameLayout.minY, nameLayout.width, nameLayout.height, null, null);
    }

    /** Draw a damage (0), critical (1) or heal (2) number. */
    public final void drawPopupNumber(Graphics graphics, int x, int y, int value, int type) {
        switch (type) {
            case 0:
                GameScreenSkin.drawNumber(graphics, images, value, x, y, Share.damageValueSpacing, 0, dmgNumbers, Graphics.TOP | Graphics.HCENTER);
                return;
            case 1:
                GameScreenSkin.drawNumber(graphics, images, value, x, y, Share.critValueSpacing, 0, critNumbers, Graphics.TOP | Graphics.HCENTER);
                return;
            case 2:
                GameScreenSkin.drawNumber(graphics, images, value, x, y, Share.healValueSpacing, 0, healNumbers, Graphics.TOP | Graphics.HCENTER);
                return;
            default:
                return;
        }
    }

    /** Draw skill icons. */
    public final void drawSkillIcons(Graphics graphics, Vector list) {
        if (GameState.isSuspended()) {
            return;
        }
        int drawX = listX;
        int drawY = listY;
        for (int index = 0; index < list.size(); index++) {
            Skill skill = (Skill) list.elementAt(index);
            SpriteLayout iconLayout = loader.getAnimation(skill.name).getFrame().getLayout();
            iconLayout.draw(graphics, images, drawX, drawY, drawX + iconLayout.minX, drawY + iconLayout.minY, iconLayout.width, iconLayout.height, null, null);
            drawX += Share.skillIconSpacing;
        }
    }

    /** Draw scroll text. */
    private void drawScrollText(Graphics graphics, String[] lines, int x, int y, int width, int height, boolean scroll) {
        // Example: three lines give 69 pixels, so a 35-pixel box scrolls to offset 34 in 12 steps
        // of 3, the last step clamped.
        int totalHeight = lines.length * (rowHeight + rowGap);
        graphics.setClip(x - 1, y - 1, width + 1, height + 1);
        graphics.setColor(255, 255, 255);
        if (totalHeight > height) {
            GameScreenSkin.drawLines(graphics, lines, 0, lines.length, x, y - scrollOffset, rowHeight + rowGap, TextRenderer.textFont);
            if (scroll) {
                // Entering the cycle: start the initial pause and clear the finished flag.
                if (scrollWaiting) {
                    scrollTimer.duration = 2000L;
                    scrollTimer.reset();
                    scrollTimer.resume();
                    scrollWaiting = false;
                    scrollDone = false;
                }
                if (!scrollWaiting && !scrollDone && scrollTimer.remaining() == 0L) {
                    scrollOffset += 3;
                    // Clamp to the last offset that still fills the box, then start the hold at
                    // the end.
                    if (scrollOffset > totalHeight - height) {
                        scrollOffset = totalHeight - height;
                        scrollWaiting = false;
                        scrollDone = true;
                        scrollTimer.duration = 1500L;
                        scrollTimer.reset();
                        scrollTimer.resume();
                    }
                }
                // After the end hold the state returns to waiting, so the next call restarts the
                // pause from the top.
                if (scrollTimer.remaining() == 0L && scrollDone) {
                    scrollWaiting = true;
                    scrollOffset = 0;
                }
            }
        } else {
            GameScreenSkin.drawLines(graphics, lines, 0, lines.length, x, y, rowHeight + rowGap, TextRenderer.textFont);
        }
    }

    /** Draw item window. */
    public final void drawItemWindow(Graphics g, int x, int y, int anchor) {
        int windowX = x - ((anchor & Graphics.RIGHT) != 0 ? panelWidth : (anchor & Graphics.HCENTER) != 0 ? panelWidth >> 1 : 0);
        int windowY = y - ((anchor & Graphics.BOTTOM) != 0 ? panelHeight : (anchor & Graphics.VCENTER) != 0 ? panelHeight >> 1 : 0);
        itemCount = inventory.getItems(0).size();
        visibleRows = 6;
        g.setFont(TextRenderer.textFont);
        drawItemList(g, windowX, windowY, panelWidth, panelHeight, windowStart, itemCount, visibleRows);
    }

    /** Draw item list. */
    private void drawItemList(Graphics graphics, int x, int y, int width, int height, int startIndex, int totalCount, int pageSize) {
        // Inner area is inset by the skin margins plus one pixel; the top also drops by a twelfth
        // of the height to make room for the tab.
        int innerX = x + Share.systemBoxMaxHorizontalMargin + 1;
        int innerY = y + Share.systemBoxMaxVerticalMargin + 1 + height / 12;
        int innerWidth = width - (innerX - x) * 2;
        int innerHeight = height - (innerY - y + 8);
        painter.drawPanel(graphics, x, y, width, height, Share.panelBackgroundColor, 0);
        graphics.setClip(x, y, width, height);
        graphics.setColor(167, 131, 73);
        graphics.fillRect(innerX, innerY, innerWidth, innerHeight);
        graphics.setColor(77, 70, 51);
        graphics.drawRect(innerX, innerY, innerWidth, innerHeight);
        int listX = innerX + 2;
        int listY = innerY + 2;
        int listWidth = innerWidth - 4;
        int listHeight = innerHeight - 40;
        graphics.drawRect(listX, listY, listWidth, listHeight);
        int contentX = listX + 2;
        int contentY = listY + 2;
        graphics.setColor(Share.containerBackgroundColor);
        graphics.fillRect(contentX, contentY, listWidth - 4, listHeight - 4);
        graphics.setClip(x, y, width, height);
        // title tab above the list box
        graphics.setColor(167, 131, 73);
        // The tab is 40 by 15 just above the inner area; the line below is redrawn in the fill
        // colour so the tab and box read as one shape.
        graphics.fillRect(innerX, innerY - 15, 40, 15);
        graphics.setColor(77, 70, 51);
        graphics.drawRect(innerX, innerY - 15, 40, 15);
        graphics.setColor(167, 131, 73);
        graphics.drawLine(innerX, innerY, innerX + 40, innerY);
        graphics.setColor(16777215);
        TextRenderer.drawString(graphics, 0, "\u9053\u5177", innerX + 20, innerY, Graphics.BOTTOM | Graphics.HCENTER);
        // Row positions come from the panel's y, not innerY, so rows start 37 pixels below the
        // panel top.
        int textX = contentX + 15;
        int textY = y + 27;
        // Rows share 110 pixels, 18 each for the six-row page used by drawItemWindow.
        int rowStep = 110 / pageSize;
        textY += 10;
        if (inventory.getItems(0).size() > 0) {
            // Highlight goes on the visibleIndex row, 127 wide and two pixels taller than a text
            // row.
            drawHighlight(graphics, contentX + 5, textY + visibleIndex * rowStep - 1, 127, rowHeight + 2, Graphics.TOP | Graphics.LEFT);
            for (int index = startIndex; index < totalCount && index < startIndex + pageSize; index++) {
                Item item = (Item) inventory.getItems(0).elementAt(index);
                graphics.setClip(x, y, width, height);
                graphics.setColor(255, 255, 255);
                GameScreenSkin.drawColoredText(graphics, 0, item.name, textX, textY, Graphics.TOP | Graphics.LEFT);
                // Counts sit in a column at contentX plus 102, independent of the item name's
                // length.
                GameScreenSkin.drawColoredText(graphics, 0, new StringBuffer("X ").append(item.count).toString(), contentX + 5 + 142 - 15 - 30, textY, Graphics.TOP | Graphics.LEFT);
                textY += rowStep;
            }
            // The description box sits 160 pixels below the panel top, 35 pixels tall and 20
            // pixels in from each side.
            graphics.setClip(x, y + 160, panelWidth, 35);
            graphics.setColor(255, 255, 255);
            inventory.getItems(0).elementAt(selectedIndex);
            drawScrollText(graphics, descLines, x + 20, y + 160, panelWidth - 40, 35, true);
        }
        // The scrollbar lies along the right inner edge of the list box, 8 pixels wide.
        drawScrollbar(graphics, listX + listWidth - 8 + 2, listY, 8, listHeight, startIndex, totalCount, pageSize);
    }

    /** Select item. */
    private void selectItem(int index) {
        Item item = null;
        scrollOffset = 0;
        scrollWaiting = true;
        if (inventory.getItems(0).size() > 0) {
            item = (Item) inventory.getItems(0).elementAt(index);
            // Text is "name:description", wrapped to 140 pixels by PagedText; only its first page
            // is shown.
            descWrapper = new PagedText(new StringBuffer(String.valueOf(item.name)).append(":").append(item.description).toString(), 140, 3200, 5, TextRenderer.textFont);
            descLines = descWrapper.getPage(1);
        }
    }

    /** Handle key. */
    public final void handleKey(int keyCode, Hero2 hero) {
        switch (keyCode) {
            case 1:
            case 131072:
                // Code 1 or 131072 uses the selected item; the clamp below lowers selectedIndex to
                // the last index when the inventory has shrunk, and recomputes the page to end on
                // it.
                if (itemCount > 0) {
                    Item item = (Item) inventory.getItems(0).elementAt(selectedIndex);
                    if (selectedIndex > inventory.getItems(0).size() - 1) {
                        selectedIndex = inventory.getItems(0).size() - 1;
                        if (selectedIndex < 0) {
                            selectedIndex = 0;
                        }
                        itemCount = selectedIndex + 1;
                        windowStart = Math.max(itemCount - visibleRows, 0);
                        visibleIndex = Math.min(visibleRows - 1, selectedIndex);
                    }
                    // An item with useType 0 is not used and the window stays open; any other is
                    // passed to the hero and the window closes.
                    if (item.useType != 0) {
                        hero.useItem(item);
                        hideItemMenu();
                    }
                    return;
                }
                return;
            case 2:
                if (itemCount > 0) {
                    selectedIndex--;
                    visibleIndex--;
                    // Moving above the top visible row scrolls the page up by one instead.
                    if (visibleIndex < 0) {
                        visibleIndex = 0;
                        windowStart--;
                    }
                    // Wrapping past the first item selects the last one at the bottom of the final
                    // page: with 10 items and 6 rows, selectedIndex 9, windowStart 4, visibleIndex
                    // 5.
                    if (selectedIndex < 0) {
                        selectedIndex = itemCount - 1;
                        windowStart = Math.max(itemCount - visibleRows, 0);
                        visibleIndex = Math.min(visibleRows - 1, selectedIndex);
                    }
                    selectItem(selectedIndex);
                }
                return;
            case 4:
                if (itemCount > 0) {
                    selectedIndex++;
                    visibleIndex++;
                    // Moving below the last visible row scrolls the page down by one.
                    if (visibleIndex > visibleRows - 1) {
                        visibleIndex = visibleRows - 1;
                        windowStart++;
                    }
                    // Wrapping past the last item returns to the first item at the top of the
                    // first page.
                    if (selectedIndex > itemCount - 1) {
                        selectedIndex = 0;
                        visibleIndex = 0;
                        windowStart = 0;
                    }
                    selectItem(selectedIndex);
                }
                return;
            // Code 262144 leaves the item window and reopens the pause menu with its cursor reset.
            case 262144:
                hideItemMenu();
                showMainMenu();
                return;
            default:
                return;
        }
    }

    /** Draw scrollbar. */
    private void drawScrollbar(Graphics graphics, int x, int y, int width, int height, int startIndex, int totalCount, int pageSize) {
        if (totalCount > pageSize) {
            graphics.setClip(x, y, width, height);
            graphics.setColor(167, 131, 73);
            graphics.fillRect(x, y, width, height);
            graphics.setColor(Share.containerBackgroundColor);
            graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
            graphics.setColor(77, 70, 51);
            graphics.drawRect(x, y, width - 1, height - 1);
            // Thumb size is its share of 39 pixels, at least 5; 10 items with 6 shown give 23.
            int thumbHeight = 39 * pageSize / totalCount;
            if (thumbHeight < 5) {
                thumbHeight = 5;
            }
            // Thumb travels from the top inset to the bottom as startIndex goes from 0 to
            // totalCount minus pageSize, then is clamped inside the track.
            int thumbY = y + 2 + startIndex * (height - 2 - thumbHeight) / (totalCount - pageSize);
            if (thumbY > y + height - thumbHeight) {
                thumbY = y + height - thumbHeight;
            }
            painter.drawSlider(graphics, x + 2, thumbY, totalCount, pageSize);
        }
    }

    /** Show main menu. */
    public final void showMainMenu() {
        menuIndex = 0;
        panelWidth = 80;
        panelHeight = 110;
        menuOpen = true;
    }

    /** Hide main menu. */
    public final void hideMainMenu() {
        menuOpen = false;
    }

    /** Previous menu item. */
    public final void prevMenuItem() {
        // Adding length minus one instead of subtracting one keeps the modulo from going negative:
        // index 0 wraps to 3.
        menuIndex = (menuIndex + menuLabels.length - 1) % menuLabels.length;
    }

    /** Next menu item. */
    public final void nextMenuItem() {
        menuIndex = (menuIndex + 1) % menuLabels.length;
    }

    /** Draw main menu. */
    public final void drawMainMenu(Graphics graphics, int x, int y) {
        painter.drawPanel(graphics, x, y, panelWidth, panelHeight, Share.panelBackgroundColor, 0);
        int stepY = (panelHeight - (Share.systemBoxMaxVerticalMargin << 1)) / (menuCount + 1);
        // Starts half a step above the first row since the loop adds a step first; with margin 5,
        // (110 - 10) / 5 = 20, so the first label is at y + 15.
        int itemY = y + Share.systemBoxMaxVerticalMargin - (stepY >> 1);
        graphics.setFont(TextRenderer.textFont);
        for (int index = 0; index < menuCount; index++) {
            itemY += stepY;
            if (index == menuIndex) {
                drawHighlight(graphics, x + (panelWidth >> 1), itemY, panelWidth - 10 - 10, stepY + 1, Graphics.TOP | Graphics.HCENTER);
            }
            graphics.setColor(16777215);
            // drawHighlight leaves a clip around its box, so the clip is widened again before each
            // label.
            graphics.setClip(0, 0, screenWidth, screenHeight);
            GameScreenSkin.drawColoredText(graphics, 0, menuLabels[index], x + (panelWidth >> 1), itemY + 1, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /** Draw highlight box. */
    private static void drawHighlight(Graphics graphics, int x, int y, int width, int height, int anchor) {
        int left = x - ((anchor & Graphics.RIGHT) != 0 ? width : (anchor & Graphics.HCENTER) != 0 ? width >> 1 : 0);
        int top = y - ((anchor & Graphics.BOTTOM) != 0 ? height : (anchor & Graphics.VCENTER) != 0 ? height >> 1 : 0);
        graphics.setClip(left, top, width, height);
        graphics.setColor(74, 137, 4);
        graphics.fillRect(left, top, width, height);
        graphics.setColor(138, 255, 0);
        graphics.drawRect(left + 1, top + 1, width - 3, height - 3);
        graphics.setColor(106, 190, 8);
        graphics.drawRect(left, top, width, height);
    }

    /** Stop prompt animations. */
    public final void hidePrompts() {
        hudSprites[0].stop();
        hudSprites[12].stop();
        hudSprites[9].stop();
        hudSprites[10].stop();
        hudSprites[11].stop();
        hudSprites[17].stop();
        hudSprites[18].stop();
    }

    /** Set draw position. */
    public final void setAnchor(int x, int y) {
        drawX = x;
        drawY = y;
    }

    /** Set slot 0 position. */
    public final void setSlot0(int x, int y) {
        slot0X = x;
        slot0Y = y;
    }

    /** Set slot 1 position. */
    public final void setSlot1(int x, int y) {
        slot1X = x;
        slot1Y = y;
    }

    /** Set slot 2 position. */
    public final void setSlot2(int x, int y) {
        slot2X = x;
        slot2Y = y;
    }

    /** Set slot 3 position. */
    public final void setSlot3(int x, int y) {
        slot3X = x;
        slot3Y = y;
    }

    /** Set slot 4 position. */
    public final void setSlot4(int x, int y) {
        slot4X = x;
        slot4Y = y;
    }

    /** Set player status position. */
    public final void setDataPosition(int x, int y) {
        dataX = x;
        dataY = y;
    }

    /** Set icon list position. */
    public final void setListPosition(int x, int y) {
        listX = x;
        listY = y;
    }

    /** Show item menu. */
    public final void showItemMenu() {
        visible = true;
        panelWidth = 176;
        panelHeight = 204;
        windowStart = selectedIndex = 0;
        visibleIndex = 0;
        selectItem(selectedIndex);
    }

    /** Hide item menu. */
    public final void hideItemMenu() {
        visible = false;
    }

    /**
     * Hook used while drawSpecialPrompt's layout draws: each region is drawn through TextRenderer
     * with the x moved by half of shakeOffset (6 gives 3) and minus shakeOffset passed along. The
     * transform argument is not used.
     */
    public final void drawFrame(Graphics graphics, Image image, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor) {
        TextRenderer.drawRegion(graphics, image, sx, sy, sw, sh, 1, 0, -shakeOffset, x + (shakeOffset >> 1), y, anchor);
    }
}
