/*
 * Runs one battle scene. It loads the scene's resources step by step behind a progress screen,
 * then paints a tilted, scrolling battlefield with the hero unit and up to two enemies. It buffers
 * key presses for the menus and attacks, and runs a small command script that drives dialog, event
 * flags and music. isReady builds everything in numbered steps, and its last step enters battle
 * and starts the opening script. After that, onClear is the per-tick update: it consumes the
 * buffered key, drains queued script lines, orders the actors and slides the camera, while paint
 * renders from the shared camera, tilt and timer state. setInBattle and changeState choose between
 * another round, the victory results panel and defeat.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends ProgressBar implements GameContext {
   /**
    * Off-screen buffer holding half of battlefield layer 1; drawBackdrop slices it row by row onto
    * the screen to fake perspective.
    */
   private Image fightImage;
   private Graphics fightGraphics;
   private Hero2 partyMenu;
   /**
    * Enemy slots. Once loading finishes, slot 0 is always filled and slot 1 may be null;
    * setInBattle clears slots whose monster is dying.
    */
   private Monster[] enemyActors;
   public BattleUnit activeActor;
   /**
    * Draw order for the hero (filled in at slot 0 during loading) and the two enemies. sortActors
    * reorders it and pushes null entries to the end.
    */
   private BattleUnit[] actors;
   private AnimSet fightUiAnt;
   private AnimSet simonAnt;
   private AnimSet simonPortraitAnt;
   private AnimSet magicAnt;
   /**
    * Indexed by enemy id, so the ids parsed from the enemy lists must be below the array length of
    * 10.
    */
   private AnimSet[] enemyAnts;
   /**
    * Indexed by NPC id from npcList; only the ids that list names get an entry loaded.
    */
   private AnimSet[] npcPortraitAnts;
   private Image[] uiImages;
   private Image[] fighterImages;
   private Image[] battlefieldImages;
   private Image[] portraitImages;
   /**
    * Cached sizes of the battlefield layers; a layer that is never loaded keeps width and height
    * 0.
    */
   private int[] battlefieldWidths;
   private int[] battlefieldHeights;
   private int fightImageWidth;
   private int fightImageHeight;
   /**
    * Horizontal fog angle, clamped by setFogOffset to plus or minus Share.battleCameraMaxAngle;
    * paint turns it into a sideways shear.
    */
   private int scrollTarget;
   /**
    * Tilt angle, clamped by setScrollLimit to 0..Share.battleCameraMaxAngle; paint turns it into a
    * vertical squash of the ground.
    */
   private int scrollCurrent;
   /**
    * Horizontal camera position. It is subtracted from every layer and actor x when painting.
    */
   public int cameraOffset;
   /**
    * 0 for the default forest field, 1 for fogforest, 2 for tower; tower loads and draws only
    * layer 1.
    */
   private int battlefieldType;
   /**
    * Distance the camera still has to travel during a slide started by startCameraSlide.
    */
   private int cameraSlideDistance;
   /**
    * Frames left in the current camera slide; setCameraX zeroes it to cancel a running slide.
    */
   private int cameraSlideFrames;
   /**
    * Script lines deferred inside an open script list, each stored as {line, context}; the
    * no-argument runScript drains it in order.
    */
   private Vector scriptQueue;
   /**
    * StringTables loaded by the script "load" command, keyed by name, so "include" can skip
    * rereading the file.
    */
   private Hashtable scriptCache;
   public boolean inBattle;
   /**
    * True between openScriptList and closeScriptList; while set, commands are queued instead of
    * executed.
    */
   private boolean scriptListOpen;
   /**
    * True while the current script list's opening command has not passed its conditions; its
    * commands are then dropped rather than queued.
    */
   private boolean scriptListSkip;
   public RolePlayingCanvas host;
   private ExpressionEvaluator2 gameVariables;
   public BattleHud fightRenderer;
   private GameScreenSkin uiRenderer;
   private TextRenderer device;
   private String enemyListA;
   private String enemyListB;
   private String areaName;
   private String npcList;
   private String scriptName;
   private int fighterVariant;
   private int difficulty;
   private boolean isDay;
   private boolean cameraFocusDone;
   /**
    * Gates the exit after the victory panel; paint resumes it only once the results text has
    * scrolled fully into view.
    */
   private Timer resultTimer;
   private Timer waitTimer;
   /**
    * Runs while an attack's special prompt is shown; while it has time left, onClear neither sorts
    * actors nor slides the camera.
    */
   private Timer flashTimer;
   /**
    * Started by resetFlashTimer; while it is unpaused, the backdrop and the foreground layers are
    * replaced by a white fill.
    */
   private Timer shakeTimer;
   /**
    * Adds a flickering extra tilt in paint while running and pauses itself when it reaches zero.
    */
   private Timer fadeTimer;
   private DialogBox dialogBox;
   private Hero player;
   /**
    * 0 is the battle, 1 is the victory results panel, 2 is defeat; changeState sets it.
    */
   private int state;
   /**
    * Slot shown by drawSpecialPrompt while flashTimer runs; set by startShake.
    */
   private int attackSlot;
   private int startLevel;
   private int expGained;
   private int goldGained;
   private Vector drops;
   private int screenWidth;
   private int screenHeight;
   private int screenX;
   private int screenY;
   private String[] resultLines;
   private String[] levelLines;
   private String message;
   private Timer messageTimer;
   /**
    * Only the latest key is kept; a second press before the next onClear replaces the first.
    */
   private int pendingKey;
   private boolean keyPending;
   /**
    * Set by onRelease; blocks all updates until onSelectIndex receives key code 32768.
    */
   private boolean waitingForKey;
   /**
    * Amount of results text taller than the visible panel; it can be negative when everything
    * fits.
    */
   private int resultHeight;
   /**
    * Pixels the results text has scrolled up so far; it grows by 5 on each paint in state 1.
    */
   private int resultScroll;
   private int panelX;
   private int panelY;
   private String[] mapHintLines;

   /**
    * Stores the battle parameters and allocates containers, timers and the dialog box. The heavy
    * loading is deferred to isReady. Any throwable is reported through the device with the main
    * arguments, and the object is left partly built.
    */
   public BattleCanvas(RolePlayingCanvas host, String enemyListA, String enemyListB, String areaName, boolean isDay, String npcList, String scriptName, int difficulty, int fighterVariant, Hero player) {
      try {
         this.host = host;
         this.enemyListA = enemyListA;
         this.enemyListB = enemyListB;
         this.areaName = areaName;
         this.npcList = npcList;
         this.scriptName = scriptName;
         this.fighterVariant = fighterVariant;
         this.difficulty = difficulty;
         this.isDay = isDay;
         this.player = player;
         // Maps the area name to the battlefield style; for example "tower" gives 2 and any other
         // name besides "fogforest" gives 0.
         this.battlefieldType = areaName.equals("fogforest") ? 1 : (areaName.equals("tower") ? 2 : 0);
         // Kept so the victory panel can tell whether addExperience raised the hero's level.
         this.startLevel = player.level;
         this.device = TextRenderer.getInstance();
         this.uiRenderer = Share.getSpriteSheet();
         this.gameVariables = new ExpressionEvaluator2();
         this.scriptQueue = new Vector();
         this.scriptCache = new Hashtable();
         this.enemyActors = new Monster[2];
         this.actors = new BattleUnit[3];
         this.enemyAnts = new AnimSet[10];
         this.battlefieldImages = new Image[4];
         this.battlefieldWidths = new int[this.battlefieldImages.length];
         this.battlefieldHeights = new int[this.battlefieldImages.length];
         // Each array is sized by the count stored in its pack file, so one loading step exists
         // per entry.
         this.uiImages = new Image[DataPack.readIntResource("/bin/ui.bin")];
         this.fighterImages = new Image[DataPack.readIntResource("/bin/fighter.bin")];
         this.portraitImages = new Image[DataPack.readIntResource("/bin/portrait.bin")];
         this.npcPortraitAnts = new AnimSet[Share.npcCount];
         this.resultTimer = new Timer(3000L);
         this.waitTimer = new Timer(0L);
         this.flashTimer = new Timer(1500L);
         this.shakeTimer = new Timer(50L);
         this.fadeTimer = new Timer(900L);
         this.messageTimer = new Timer(1000L);
         this.dialogBox = new DialogBox(Share.dialogBackgroundColor, this.screenWidth - 8, this.screenHeight >> 2, TextRenderer.textFont, Share.dialogLineSpacing);
         this.drops = new Vector();
         this.screenWidth = this.device.width;
         this.screenHeight = this.device.height;
         this.screenX = this.device.centerX;
         this.screenY = this.device.centerY;
         this.cameraFocusDone = true;
         this.dialogBox.setSize(this.screenWidth - 8, this.screenHeight >> 2);
         // Starts in state 0; changeState(0) matches no case, so it only sets the field.
         this.changeState(0);
         this.panelX = this.screenWidth / 5;
         this.panelY = this.screenHeight / 5;
         // Picks one random loading tip and wraps it to the screen width minus 30 for
         // paintProgress.
         this.mapHintLines = MathUtil.wrapText(Share.loadingTips[MathUtil.randomInt(0, Share.loadingTips.length - 1)], this.screenWidth - 30, TextRenderer.textFont);
      } catch (Throwable error) {
         this.device.reportError(error, (new StringBuffer("FightCanvas(rpg,")).append(enemyListA).append(",").append(enemyListB).append(",").append(areaName).append(",").append(isDay).append(")").toString());
      }

   }

   /**
    * Total loading steps: step 0 for setup, one step per slot in the four image arrays, and one
    * final step that lays out the scene. For example, 10 UI, 4 battlefield, 30 fighter and 8
    * portrait slots give 54.
    */
   public final int getLength() {
      return this.uiImages.length + this.battlefieldImages.length + this.fighterImages.length + this.portraitImages.length + 2;
   }

   /**
    * Performs one loading step and returns true when it succeeded. It returns false while the game
    * is suspended or after any throwable, which is reported and followed by a garbage collection
    * request. Each image step decodes only the chunks that some loaded animation set or actor
    * refers to, so unused slots stay null.
    */
   public final boolean isReady(int step) {
      if (GameState.isSuspended()) {
         return false;
      }

      try {
         if (step == 0) {
            // Publishes the screen size to the expression evaluator, so layout expressions in
            // Share can use screen.width and screen.height.
            this.gameVariables.evaluate((new StringBuffer("screen.width=")).append(this.screenWidth).toString());
            this.gameVariables.evaluate((new StringBuffer("screen.height=")).append(this.screenHeight).toString());
            this.uiRenderer.setTextPosition((int)this.gameVariables.evaluate(Share.systemBoxX), (int)this.gameVariables.evaluate(Share.systemBoxY));
            this.fightUiAnt = AnimSet.load("/ant/fight_ui.ant");
            this.simonAnt = AnimSet.load("/ant/fight_simon.ant");
            this.magicAnt = AnimSet.load("/ant/magic.ant");
            // Without a host screen the hero unit also receives the in-battle tips strings; with a
            // host it gets null.
            if (this.host == null) {
               this.partyMenu = new Hero2(this.simonAnt, this, this.player, StringTable.readAllStrings("/str/tips_in_battle.str"));
            } else {
               this.partyMenu = new Hero2(this.simonAnt, this, this.player, null);
            }

            int firstEnemy;
            int secondEnemy;
            // pick a random entry from each list until at least one enemy is present
            do {
               String[] choices;
               firstEnemy = Integer.parseInt((choices = MathUtil.split(this.enemyListA, "|"))[MathUtil.randomInt(0, choices.length - 1)].trim());
               String[] otherChoices;
               secondEnemy = Integer.parseInt((otherChoices = MathUtil.split(this.enemyListB, "|"))[MathUtil.randomInt(0, otherChoices.length - 1)].trim());
            } while (firstEnemy == -1 && secondEnemy == -1);

            // Any negative id leaves the slot null; non-negative ids load that enemy's animations
            // and its area-specific property file.
            if (firstEnemy >= 0) {
               this.enemyAnts[firstEnemy] = AnimSet.load((new StringBuffer("/ant/fight_enemy_")).append(firstEnemy).append(".ant").toString());
               this.enemyActors[0] = new Monster(this.enemyAnts, firstEnemy, new PropertyFile((new StringBuffer("/str/")).append(this.areaName).append("_enemy_").append(firstEnemy).append(".str").toString()), this, this.player);
            }

            if (secondEnemy >= 0) {
               this.enemyAnts[secondEnemy] = AnimSet.load((new StringBuffer("/ant/fight_enemy_")).append(secondEnemy).append(".ant").toString());
               this.enemyActors[1] = new Monster(this.enemyAnts, secondEnemy, new PropertyFile((new StringBuffer("/str/")).append(this.areaName).append("_enemy_").append(secondEnemy).append(".str").toString()), this, this.player);
            }

            // actors is filled before the enemy slots are reordered in the final step, so its
            // order is independent of that swap.
            this.actors[0] = this.partyMenu;
            this.actors[1] = this.enemyActors[0];
            this.actors[2] = this.enemyActors[1];

            for (int index = 0; index < this.actors.length; ++index) {
               if (this.actors[index] != null) {
                  // Every actor shares the same fighterImages array, which is filled only in later
                  // steps.
                  this.actors[index].setImages(this.fighterImages);
               }
            }

            this.fightRenderer = new BattleHud(this.fightUiAnt, this.uiImages, this.player);
            // NPC entries are trimmed and empty ones are skipped; -1 loads the player portrait
            // set, and other ids load the portrait set for that NPC.
            if (this.npcList != null) {
               String[] npcIds = MathUtil.split(this.npcList, "|");

               for (int index = 0; index < npcIds.length; ++index) {
                  npcIds[index] = npcIds[index].trim();
                  if (npcIds[index].length() > 0) {
                     int npcId;
                     if ((npcId = Integer.parseInt(npcIds[index])) == -1) {
                        this.simonPortraitAnt = AnimSet.load("/ant/portrait_simon.ant");
                     } else {
                        this.npcPortraitAnts[npcId] = AnimSet.load((new StringBuffer("/ant/portrait_npc_")).append(npcId).append(".ant").toString());
                     }
                  }
               }

               return true;
            }

            return true;
         }

         // Steps 1..ui length decode UI chunk step-1, but only when fight_ui.ant references that
         // id.
         if (step <= this.uiImages.length) {
            int index = step - 1;
            if (this.fightUiAnt.hasId(index)) {
               byte[] data = DataPack.readChunkResource("/bin/ui.bin", index);
               this.uiImages[index] = Image.createImage(data, 0, data.length);
            }
         } else if (step <= this.uiImages.length + this.battlefieldImages.length) {
            int index = step - this.uiImages.length - 1;
            if (this.battlefieldType != 2 || index == 1) {
               byte[] data = DataPack.readChunkResource((new StringBuffer("/bin/")).append(this.battlefieldType == 1 ? "fogforest" : (this.battlefieldType == 2 ? "tower" : "forest")).append("_battlefield.bin").toString(), index);
               // A night forest recolours each layer with its palette chunk; an empty palette
               // chunk falls back to the plain image.
               if (!this.isDay && this.battlefieldType == 0) {
                  byte[] palette;
                  if ((palette = DataPack.readChunkResource("/bin/forest_battlefield_plt.bin", index)).length == 0) {
                     this.battlefieldImages[index] = Image.createImage(data, 0, data.length);
                  } else {
                     this.battlefieldImages[index] = MathUtil.createImageWithPalette(data, 0, data.length, palette, 0, palette.length);
                  }
               } else {
                  this.battlefieldImages[index] = Image.createImage(data, 0, data.length);
               }

               this.battlefieldWidths[index] = this.battlefieldImages[index].getWidth();
               this.battlefieldHeights[index] = this.battlefieldImages[index].getHeight();
            }
         } else if (step <= this.uiImages.length + this.battlefieldImages.length + this.fighterImages.length) {
            int index = step - this.uiImages.length - this.battlefieldImages.length - 1;
            // A fighter chunk is decoded only if the hero or an existing enemy reports checkFlag
            // for that index.
            if (this.partyMenu.checkFlag(index) || this.enemyActors[0] != null && this.enemyActors[0].checkFlag(index) || this.enemyActors[1] != null && this.enemyActors[1].checkFlag(index)) {
               // Slot 1 is replaced by an alternate chunk when fighterVariant is positive; for
               // example, variant 2 reads chunk 25 into slot 1.
               byte[] data = DataPack.readChunkResource("/bin/fighter.bin", index == 1 && this.fighterVariant > 0 ? 23 + this.fighterVariant : index);
               this.fighterImages[index] = Image.createImage(data, 0, data.length);
            }
         } else if (step <= this.uiImages.length + this.battlefieldImages.length + this.fighterImages.length + this.portraitImages.length) {
            int index = step - this.uiImages.length - this.battlefieldImages.length - this.fighterImages.length - 1;
            // A portrait chunk is loaded when the player portrait set or any NPC portrait set
            // accepts its index.
            if (this.simonPortraitAnt != null && this.simonPortraitAnt.hasId(index) || Share.anyAccepts(this.npcPortraitAnts, index)) {
               byte[] data = DataPack.readChunkResource("/bin/portrait.bin", index);
               this.portraitImages[index] = Image.createImage(data, 0, data.length);
            }
         } else {
            // Final step. The buffer is half of layer 1's height, rounded up; for example, a
            // height of 81 gives 40 + 1 = 41.
            this.fightImageHeight = (this.battlefieldHeights[1] >> 1) + (this.battlefieldHeights[1] % 2 == 0 ? 0 : 1);
            // Extra width covers the sideways shear at maximum angle. For example, width 240,
            // height 41 and angle 30 give 240 + 1230/45 (27) + 1 (since 30 % 45 != 0) = 268.
            this.fightImageWidth = this.screenWidth + this.fightImageHeight * Share.battleCameraMaxAngle / 45 + (Share.battleCameraMaxAngle % 45 == 0 ? 0 : 1);
            this.fightImage = Image.createImage(this.fightImageWidth, this.fightImageHeight);
            this.fightGraphics = this.fightImage.getGraphics();
            this.fightRenderer.setAnchor((int)this.gameVariables.evaluate(Share.keyHintX), (int)this.gameVariables.evaluate(Share.keyHintY));
            this.fightRenderer.setSlot0((int)this.gameVariables.evaluate(Share.heroStatusBoxX), (int)this.gameVariables.evaluate(Share.heroStatusBoxY));
            this.fightRenderer.setSlot1((int)this.gameVariables.evaluate(Share.enemy1StatusBoxX), (int)this.gameVariables.evaluate(Share.enemy1StatusBoxY));
            this.fightRenderer.setSlot2((int)this.gameVariables.evaluate(Share.enemy2StatusBoxX), (int)this.gameVariables.evaluate(Share.enemy2StatusBoxY));
            this.fightRenderer.setSlot3((int)this.gameVariables.evaluate(Share.leftStatusBoxX), (int)this.gameVariables.evaluate(Share.leftStatusBoxY));
            this.fightRenderer.setSlot4((int)this.gameVariables.evaluate(Share.rightStatusBoxX), (int)this.gameVariables.evaluate(Share.rightStatusBoxY));
            this.fightRenderer.setDataPosition((int)this.gameVariables.evaluate(Share.attackedHpBarX), (int)this.gameVariables.evaluate(Share.attackedHpBarY));
            this.fightRenderer.setListPosition((int)this.gameVariables.evaluate(Share.skillIconX), (int)this.gameVariables.evaluate(Share.skillIconY));
            // Battle positions from Share are evaluated as expressions and pushed down by layer
            // 1's height, so y values count depth from the top of the field.
            this.partyMenu.setPosition((int)this.gameVariables.evaluate(Share.heroBattleX), (int)this.gameVariables.evaluate(Share.heroBattleY) + this.battlefieldHeights[1]);
            if (this.enemyActors[0] != null) {
               this.enemyActors[0].target = this.partyMenu;
               this.enemyActors[0].setPosition((int)this.gameVariables.evaluate(Share.enemy1BattleX), (int)this.gameVariables.evaluate(Share.enemy1BattleY) + this.battlefieldHeights[1]);
            }

            if (this.enemyActors[1] != null) {
               this.enemyActors[1].target = this.partyMenu;
               this.enemyActors[1].setPosition((int)this.gameVariables.evaluate(Share.enemy2BattleX), (int)this.gameVariables.evaluate(Share.enemy2BattleY) + this.battlefieldHeights[1]);
            }

            // Reorders the two enemies by isOrderedBefore. If only slot 1 is filled, it is moved
            // to slot 0, so after this block slot 0 always holds an enemy.
            if (this.enemyActors[0] != null && this.enemyActors[0].isOrderedBefore(this.enemyActors[1])) {
               Monster swapped = this.enemyActors[0];
               this.enemyActors[0] = this.enemyActors[1];
               this.enemyActors[1] = swapped;
            }

            if (this.enemyActors[0] == null) {
               this.enemyActors[0] = this.enemyActors[1];
               this.enemyActors[1] = null;
            }

            // The hero's initial target is enemy slot 0.
            this.partyMenu.target = this.enemyActors[0];
            // Clears any pending special prompt, so canAct and onClear are not held back by it.
            this.flashTimer.expire();
            this.setCameraX(this.partyMenu.getX());
            // Enters the first round before the opening script runs, so script commands see a live
            // battle.
            this.setInBattle(true);
            this.runScript(this.scriptName, this);
         }

         return true;
      } catch (Throwable error) {
         this.device.reportError(error, (new StringBuffer("FightCanvas.loadResource(")).append(step).append(")").toString());
         System.gc();
         return false;
      }
   }

   /**
    * Starts transition 2 when the scene is shown.
    */
   public final void onEnter() {
      this.uiRenderer.startTransition(2, null);
   }

   public final void onExit() {
      this.uiRenderer.releaseTransitions();
   }

   /**
    * Draws the loading screen and the wrapped tip, vertically centred: its total height is the
    * number of lines times (font height + 5), halved and subtracted from the screen centre.
    */
   public final void paintProgress(Graphics g, int done, int total) {
      if (GameState.isSuspended()) {
         return;
      }

      this.uiRenderer.drawBackground(g, done, total, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      GameScreenSkin.drawLines(g, this.mapHintLines, 0, this.mapHintLines.length, 15, this.screenY - ((TextRenderer.textFont.getHeight() + 5) * this.mapHintLines.length >> 1), TextRenderer.textFont.getHeight() + 5, TextRenderer.textFont);
   }

   /**
    * Paints back to front: black fill, far layer 0, the perspective backdrop or a white flash, the
    * near layers with the actors, then the state overlay, status HUD, dialog, message, menus and
    * the continue prompt. Any throwable is reported instead of propagated.
    */
   public final void paint(Graphics g) {
      try {
         // baseY is where layer 1 would start if it were drawn unsquashed at the bottom of the
         // screen.
         int baseY = this.screenHeight - this.battlefieldHeights[1];
         // Tilt in pixels is h1 × angle / 45, so 45 degrees shifts by a full layer height. While
         // fadeTimer runs, hundreds of ms that are even add remaining/200 degrees of flicker; for
         // example, 850 ms adds 4 and 950 ms adds 0.
         int tilt = this.battlefieldHeights[1] * (this.scrollCurrent + (int)(this.fadeTimer.remaining() / 100L % 2L == 0L ? this.fadeTimer.remaining() / 200L : 0L)) / 45;
         int fog = this.battlefieldHeights[1] * this.scrollTarget / 45;
         // Shears the scene so the active actor stays near its place: the shift is proportional to
         // the actor's depth divided by layer 1's height.
         int actorShift = this.activeActor == null ? 0 : -fog * this.activeActor.getY() / this.battlefieldHeights[1];
         int pitchShift = -tilt * Share.battleCameraPitchFactor / 100;
         int offset = this.cameraOffset;
         g.setColor(0);
         g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         if (this.battlefieldType != 2) {
            // Starts the far-layer tiling at or left of 0 and repeats it every width until the
            // screen is covered; Java's % keeps negative shifts negative, hence the extra -width.
            int x = (actorShift - offset) % this.battlefieldWidths[0] - this.battlefieldWidths[0];

            while (x < this.screenWidth) {
               g.drawImage(this.battlefieldImages[0], x, baseY + tilt - pitchShift, Graphics.BOTTOM | Graphics.LEFT);
               x += this.battlefieldWidths[0];
            }
         }

         // Draws the perspective ground only while shakeTimer is paused; a running shakeTimer
         // whites out the frame instead.
         if (this.shakeTimer.paused) {
            this.drawBackdrop(g, -tilt, fog, actorShift - offset, baseY + tilt - pitchShift);
         } else {
            g.setColor(16777215);
            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
         }

         this.drawLayers(g, -tilt, fog, actorShift - offset, baseY + tilt - pitchShift);
         // During the battle state, the field is dimmed while the special prompt runs; otherwise
         // fillTransition is applied.
         if (this.state == 0) {
            if (this.flashTimer.remaining() > 0L) {
               this.uiRenderer.fillHalfBlack(g, 0, 0, this.screenWidth, this.screenHeight);
            } else {
               this.uiRenderer.fillTransition(g, 0, 0, this.screenWidth, this.screenHeight);
            }
         }

         // fadeTimer stops itself once it runs out, so its flicker term in tilt stays zero until
         // updateFade restarts it.
         if (!this.fadeTimer.paused && this.fadeTimer.remaining() == 0L) {
            this.fadeTimer.pause();
         }

         switch(this.state) {
         case 0:
            // All status drawing here depends on the hero still being active.
            if (this.partyMenu.isActive()) {
               // Between attacks: enemy slot 0 uses status box 1; enemy slot 1 moves into box 1
               // when slot 0 is missing or inactive, and uses box 2 otherwise.
               if (this.inBattle) {
                  if (this.enemyActors[0] != null && this.enemyActors[0].isActive()) {
                     this.fightRenderer.drawUnitStatus(g, this.enemyActors[0].label, this.enemyActors[0].hp, this.enemyActors[0].getMaxHp(), this.enemyActors[0].energy, this.enemyActors[0].getMaxEnergy(), 0, 0, 0, 1, 0, false);
                  }

                  if (this.enemyActors[1] != null && this.enemyActors[1].isActive()) {
                     this.fightRenderer.drawUnitStatus(g, this.enemyActors[1].label, this.enemyActors[1].hp, this.enemyActors[1].getMaxHp(), this.enemyActors[1].energy, this.enemyActors[1].getMaxEnergy(), 0, 0, 0, this.enemyActors[0] == null || !this.enemyActors[0].isActive() ? 1 : 2, 0, false);
                  }

                  this.fightRenderer.drawUnitStatus(g, this.partyMenu.label, this.partyMenu.hp, this.partyMenu.getMaxHp(), this.partyMenu.energy, this.partyMenu.getMaxEnergy(), 0, 0, 0, 0, 0, true);
                  // With full energy the key prompt is shown, and showKeyPrompt fires once per
                  // cycle, because cameraFocusDone is set true again only when setInBattle(false)
                  // runs.
                  if (this.partyMenu.energy == this.partyMenu.getMaxEnergy()) {
                     if (this.cameraFocusDone) {
                        this.fightRenderer.showKeyPrompt();
                        this.cameraFocusDone = false;
                     }

                     this.fightRenderer.drawKeyPrompt(g);
                  }
               } else {
                  // During an attack, the HUD follows whichever side is attacking: the active
                  // actor, or its target if that target is currently attacking.
                  BattleUnit attacker = this.activeActor;
                  if (attacker.target.isAttacking()) {
                     attacker = attacker.target;
                  }

                  if (attacker == this.partyMenu) {
                     // The hero's box adds charge and both thresholds plus its queued skill icons;
                     // box 3 or 4 is chosen by which side of its target the attacker stands on.
                     this.fightRenderer.drawUnitStatus(g, this.partyMenu.label, this.partyMenu.hp, this.partyMenu.getMaxHp(), this.partyMenu.energy, this.partyMenu.getMaxEnergy(), this.partyMenu.charge, this.partyMenu.getLowThreshold(), this.partyMenu.getHighThreshold(), attacker.isLeftOfTarget() ? 3 : 4, attacker.getHits(), true);
                     this.fightRenderer.drawSkillIcons(g, this.partyMenu.skillQueue);
                  } else {
                     this.fightRenderer.drawUnitStatus(g, attacker.label, attacker.hp, attacker.getMaxHp(), attacker.energy, attacker.getMaxEnergy(), attacker.charge, attacker.maxCharge, 0, attacker.isLeftOfTarget() ? 3 : 4, attacker.getHits(), false);
                  }

                  BattleUnit defender = attacker.target;
                  this.fightRenderer.drawPlayerStatus(g, defender.label, defender.hp, defender.getDisplayHp(), defender.getMaxHp());
                  // The special prompt slides in: during the first 100 ms it is drawn at x =
                  // screenWidth, during the next 100 ms at the screen centre, and from then on at
                  // 0. With a 1500 ms duration, 1450 ms remaining gives screenWidth and 1350 ms
                  // gives the centre.
                  if (this.flashTimer.remaining() > 0L) {
                     if (this.flashTimer.remaining() >= this.flashTimer.duration - 100L) {
                        this.fightRenderer.drawSpecialPrompt(g, this.attackSlot, this.screenWidth);
                     } else if (this.flashTimer.remaining() >= this.flashTimer.duration - 200L) {
                        this.fightRenderer.drawSpecialPrompt(g, this.attackSlot, this.screenX);
                     } else {
                        this.fightRenderer.drawSpecialPrompt(g, this.attackSlot, 0);
                     }
                  }
               }
            }
            break;
         case 1:
            // Victory panel: a dimmed box 20 px larger than the text clip on each side.
            this.uiRenderer.fillHalfBlack(g, this.panelX - 20, this.panelY - 20, this.screenWidth - (this.panelX - 20 << 1), this.screenHeight - (this.panelY - 20 << 1));
            int textY = this.panelY - this.resultScroll;
            // Scrolls 5 px per frame until resultScroll exceeds resultHeight, then lets
            // resultTimer run; when that timer reports zero, onClear leaves the battle.
            if (this.resultScroll > this.resultHeight) {
               this.resultTimer.resume();
            } else {
               this.resultScroll += 5;
            }

            g.setColor(16777215);
            g.setClip(this.panelX, this.panelY, this.screenWidth - (this.panelX << 1), this.screenHeight - (this.panelY << 1));
            g.setFont(TextRenderer.titleFont);
            TextRenderer.drawString(g, 0, "战斗胜利", this.screenX, textY, Graphics.TOP | Graphics.HCENTER);
            textY += TextRenderer.titleFont.getHeight() + TextRenderer.textFont.getHeight();
            GameScreenSkin.drawLines(g, this.resultLines, 0, this.resultLines.length, this.panelX, textY, TextRenderer.textFont.getHeight(), TextRenderer.textFont);
            // When the hero's level rose during this battle, the level lines use a different
            // colour from the reward lines.
            if (this.player.level > this.startLevel) {
               g.setColor(16776960);
            }

            // Leaves one blank line between the reward lines and the level lines.
            textY += TextRenderer.textFont.getHeight() * (this.resultLines.length + 1);
            GameScreenSkin.drawLines(g, this.levelLines, 0, this.levelLines.length, this.panelX, textY, TextRenderer.textFont.getHeight(), TextRenderer.textFont);
         }

         this.dialogBox.draw(g, this.screenX, this.screenHeight - 4, Graphics.BOTTOM | Graphics.HCENTER, this.portraitImages);
         // A message is shown until messageTimer reports zero and is then cleared.
         if (this.message != null) {
            if (this.messageTimer.remaining() > 0L) {
               this.uiRenderer.drawMessage(g, this.message);
            } else {
               this.message = null;
            }
         }

         // The main menu takes precedence over the item window; only one of them is drawn.
         if (this.fightRenderer.menuOpen) {
            this.fightRenderer.drawMainMenu(g, this.screenWidth - 90, 60);
         } else if (this.fightRenderer.visible) {
            this.fightRenderer.drawItemWindow(g, this.screenX, this.screenY, Graphics.VCENTER | Graphics.HCENTER);
         }

         if (!this.waitingForKey) {
            return;
         }

         this.uiRenderer.drawLabel(g, "按*键继续", this.screenX, this.screenY, TextRenderer.textFont, Graphics.VCENTER | Graphics.HCENTER);
      } catch (Throwable error) {
         this.device.reportError(error, "FightCanvas.paint(g)");
      }

   }

   /**
    * Input entry point. A non-zero key is buffered for the next onClear. While waitingForKey is
    * set, every key except 32768 is ignored, and 32768 only clears the wait.
    */
   public final void onSelectIndex(int keyCode) {
      if (keyCode != 0) {
         if (this.waitingForKey) {
            if (keyCode == 32768) {
               this.waitingForKey = false;
            }
         } else {
            this.pendingKey = keyCode;
            this.keyPending = true;
         }

      }
   }

   /**
    * Acts on the buffered key at most once, in priority order: main menu, item window, dialog box,
    * then battle keys in state 0. Game actions come from the device mapping; the raw codes in the
    * battle switch are matched directly.
    */
   private void handleKey(int keyCode) {
      if (this.keyPending) {
         this.keyPending = false;
         if (this.fightRenderer.menuOpen) {
            switch(this.device.getGameAction(keyCode)) {
            case 1:
            // Confirm in the main menu: 0 opens items, 1 tries to flee, 2 closes the menu, and 3
            // stops the music and leaves for transition screen 3.
            case 131072:
               switch(this.fightRenderer.menuIndex) {
               case 0:
                  this.fightRenderer.hideMainMenu();
                  this.fightRenderer.showItemMenu();
                  return;
               case 1:
                  this.fightRenderer.hideMainMenu();
                  // Flee succeeds with MathUtil.chance(difficulty, 100) and carries the hero's HP
                  // back to the player. On failure energy drops to 0, so the menu (which requires
                  // full energy) cannot reopen until energy refills.
                  if (MathUtil.chance(this.difficulty, 100)) {
                     this.player.setCurrentHp(this.partyMenu.hp);
                     this.exitBattle();
                     return;
                  }

                  this.partyMenu.setEnergy(0);
                  this.showMessage("逃跑失败");
                  return;
               case 2:
                  this.fightRenderer.hideMainMenu();
                  return;
               case 3:
                  MusicPlayer.stop();
                  MusicPlayer.load(null);
                  this.device.setScreen(new TransitionScreen(3));
               default:
                  return;
               }
            case 2:
               this.fightRenderer.prevMenuItem();
               return;
            case 4:
               this.fightRenderer.nextMenuItem();
               return;
            case 262144:
               this.fightRenderer.hideMainMenu();
            default:
               return;
            }
         } else if (this.fightRenderer.visible) {
            this.fightRenderer.handleKey(this.device.getGameAction(keyCode), this.partyMenu);
         } else if (this.dialogBox.isVisible()) {
            if (this.device.getGameAction(keyCode) == 1) {
               this.dialogBox.advance();
            }
         } else if (this.state == 0) {
            switch(keyCode) {
            case 64:
               // tryUltimate returning true clears the special prompt at once; returning false
               // breaks out, and nothing else happens for that key.
               if (this.partyMenu.tryUltimate(0)) {
                  this.flashTimer.expire();
                  return;
               }
               break;
            case 128:
               this.partyMenu.useSkill(0);
               return;
            case 256:
               if (this.partyMenu.tryUltimate(1)) {
                  this.flashTimer.expire();
                  return;
               }
               break;
            case 512:
               this.partyMenu.useSkill(1);
               return;
            case 1024:
               // Opens the main menu only between attacks and at full energy, matching the key
               // prompt shown in paint.
               if (this.inBattle && this.partyMenu.energy == this.partyMenu.getMaxEnergy()) {
                  this.fightRenderer.showMainMenu();
                  return;
               }
               break;
            case 2048:
               this.partyMenu.useSkill(2);
               return;
            case 8192:
               this.partyMenu.useSkill(3);
               return;
            default:
               if (this.inBattle) {
                  // Left/right actions switch the hero's target to enemy slot 0 or 1 when that
                  // enemy is active, then slide the camera to the current target; the other two
                  // actions only slide, to the target or to the hero.
                  switch(this.device.getGameAction(keyCode)) {
                  case 2:
                     if (this.enemyActors[0] != null && this.enemyActors[0].isActive()) {
                        this.partyMenu.target = this.enemyActors[0];
                     }

                     this.startCameraSlide(this.partyMenu.target.getX());
                     return;
                  case 4:
                     if (this.enemyActors[1] != null && this.enemyActors[1].isActive()) {
                        this.partyMenu.target = this.enemyActors[1];
                     }

                     this.startCameraSlide(this.partyMenu.target.getX());
                     return;
                  case 8:
                     this.startCameraSlide(this.partyMenu.target.getX());
                     break;
                  case 16:
                     this.startCameraSlide(this.partyMenu.getX());
                     break;
                  default:
                     return;
                  }
               }
            }
         }
      }

   }

   /**
    * Stops and unloads music, then returns to the host screen, or to a transition screen when
    * there is no host.
    */
   public final void exitBattle() {
      MusicPlayer.stop();
      MusicPlayer.load(null);
      if (this.host == null) {
         this.device.setScreen(new TransitionScreen(null));
      } else {
         this.device.setScreen(this.host);
      }
   }

   /**
    * Per-tick update: handle the buffered key, refresh the HUD prompts and renderer, and advance
    * battle flow only while no key wait, menu, item window or dialog is open. Actor sorting, the
    * camera slide and the results exit also wait for the special prompt to finish and the script
    * queue to be empty. Finally the screen is repainted synchronously.
    */
   public final void onClear() {
      try {
         this.handleKey(this.pendingKey);
         this.fightRenderer.hidePrompts();
         this.uiRenderer.update();
         if (!this.waitingForKey && !this.fightRenderer.menuOpen && !this.fightRenderer.visible && !this.dialogBox.isVisible()) {
            this.runScript();
            if (this.flashTimer.remaining() == 0L && this.scriptQueue.size() == 0) {
               this.sortActors();
               this.slideCamera();
               if (this.resultTimer.remaining() == 0L) {
                  this.exitBattle();
               }
            }
         }

         this.device.repaint();
         this.device.serviceRepaints();
      } catch (Throwable error) {
         this.device.reportError(error, "FightCanvas.update()");
      }

   }

   public final Animation getMagic(String name) {
      return this.magicAnt.getAnimation(name);
   }

   /**
    * Clamps the fog angle to ±Share.battleCameraMaxAngle; for example, with a maximum of 30, a
    * request of -50 gives -30.
    */
   public final void setFogOffset(int value) {
      this.scrollTarget = Math.min(Math.max(value, -Share.battleCameraMaxAngle), Share.battleCameraMaxAngle);
   }

   /**
    * Clamps the tilt angle to 0..maximum, and is ignored while the game is suspended.
    */
   public final void setScrollLimit(int value) {
      if (GameState.isSuspended()) {
         return;
      }

      this.scrollCurrent = Math.max(Math.min(value, Share.battleCameraMaxAngle), 0);
   }

   /**
    * Moves the camera one step toward targetX, limited to Share.battleCameraMaxMoveSpeed and never
    * overshooting, and returns whether it has arrived. A negative speed only tests arrival. For
    * example, offset 100, target 130, speed 50 and maximum 20 give 120 and false.
    */
   public final boolean moveCameraToward(int targetX, int speed){
      int offset = this.cameraOffset;
      if(speed < 0) return offset == targetX;
      if(offset < targetX) this.setCameraX(Math.min(offset + Math.min(speed, Share.battleCameraMaxMoveSpeed), targetX));
      else if(offset > targetX) this.setCameraX(Math.max(offset - Math.min(speed, Share.battleCameraMaxMoveSpeed), targetX));

      return this.cameraOffset == targetX;
   }

   /**
    * Ignored while the hero is the active actor; otherwise it sets up a three-frame slide covering
    * the whole gap.
    */
   public final void startCameraSlide(int targetX) {
      if (this.activeActor != this.partyMenu) {
         this.cameraSlideDistance = targetX - this.cameraOffset;
         this.cameraSlideFrames = 3;
      }

   }

   /**
    * Snaps the camera to the hero's posX and cancels any slide.
    */
   private void resetCamera() {
      this.setCameraX(this.partyMenu.posX);
   }

   /**
    * Setting the camera directly always cancels a running slide.
    */
   public final void setCameraX(int x) {
      this.cameraSlideFrames = 0;
      this.cameraOffset = x;
   }

   /**
    * Restarts shakeTimer, which whites out the field in paint until it runs out.
    */
   public final void resetFlashTimer() {
      this.shakeTimer.reset();
      this.shakeTimer.resume();
   }

   /**
    * Restarts the fade flicker only if it is not already running, so repeated calls do not extend
    * it.
    */
   public final void updateFade() {
      if (this.fadeTimer.paused) {
         this.fadeTimer.reset();
         this.fadeTimer.resume();
      }

   }

   /**
    * Records the slot to display and restarts flashTimer, which drives the sliding special prompt
    * in paint and holds back onClear.
    */
   public final void startShake(int slot) {
      this.attackSlot = slot;
      this.flashTimer.reset();
      this.flashTimer.resume();
   }

   /**
    * True only when nothing is pending: battle state, no key wait, no menu, item window or dialog,
    * no special prompt and no queued script lines. This is the same set of conditions onClear
    * checks before it sorts actors.
    */
   public final boolean canAct() {
      return this.state == 0 && !this.waitingForKey && !this.fightRenderer.menuOpen && !this.fightRenderer.visible && !this.dialogBox.isVisible() && this.flashTimer.remaining() == 0L && this.scriptQueue.size() == 0;
   }

   /**
    * Rewards accumulate here and are applied to the player only when the victory state is entered.
    */
   public final void addExp(int amount) {
      this.expGained += amount;
   }

   public final void addGold(int amount) {
      this.goldGained += amount;
   }

   /**
    * Null drops are ignored, so the results list contains only real items.
    */
   public final void addDrop(Item item) {
      if (item != null) {
         this.drops.addElement(item);
      }

   }

   public final void showMessage(String text) {
      this.message = text;
      this.messageTimer.reset();
      this.messageTimer.resume();
   }

   /**
    * True when every enemy slot is empty or its monster is dying; used to decide victory.
    */
   private boolean allActorsReady() {
      return (this.enemyActors[0] == null || this.enemyActors[0].isDying()) && (this.enemyActors[1] == null || this.enemyActors[1].isDying());
   }

   /**
    * Only a change of value has any effect. Entering battle checks defeat first, then victory, and
    * otherwise starts a new round. Leaving battle closes both menus and re-arms the one-time key
    * prompt.
    */
   public final void setInBattle(boolean value) {
      if (this.inBattle != value) {
         this.inBattle = value;
         if (value) {
            if (this.partyMenu.isDying()) {
               this.changeState(2);
            } else if (this.allActorsReady()) {
               this.enemyActors[0] = null;
               this.enemyActors[1] = null;
               this.changeState(1);
            } else {
               // New round: recentre the camera on the hero, level the fog, clear the active
               // actor, and reset every actor.
               this.resetCamera();
               this.setFogOffset(0);
               this.activeActor = null;

               for(int index = 0; index < this.actors.length; ++index) {
                  if (this.actors[index] != null) {
                     this.actors[index].reset();
                     // Dying monsters are removed from both enemyActors and actors, so later
                     // rounds neither draw nor target them.
                     if (this.actors[index].isDying() && this.actors[index] instanceof Monster) {
                        if (this.enemyActors[0] == this.actors[index]) {
                           this.enemyActors[0] = null;
                        } else if (this.enemyActors[1] == this.actors[index]) {
                           this.enemyActors[1] = null;
                        }

                        this.actors[index] = null;
                     }
                  }
               }

               // If the hero's target died, enemy slot 0 is preferred as the new target, then slot
               // 1.
               if (this.partyMenu.target.isDying()) {
                  if (this.enemyActors[0] != null) {
                     this.partyMenu.target = this.enemyActors[0];
                     return;
                  }

                  if (this.enemyActors[1] != null) {
                     this.partyMenu.target = this.enemyActors[1];
                     return;
                  }
               }
            }
         } else {
            this.fightRenderer.hideMainMenu();
            this.fightRenderer.hideItemMenu();
            this.cameraFocusDone = true;
         }

      }
   }

   /**
    * Switches the battle state. State 1 applies rewards and builds the results text; state 2
    * handles defeat. Without a host, both states leave the scene at once, and victory then applies
    * no rewards.
    */
   private void changeState(int newState) {
      this.state = newState;
      switch(newState) {
      case 1:
         if (this.host == null) {
            MusicPlayer.stop();
            MusicPlayer.load(null);
            this.device.setScreen(new TransitionScreen(null));
            return;
         }

         // The hero's HP and the accumulated gold, experience and drops are written back to the
         // player before the text is built, so the level check below sees the new level.
         this.player.skillBag.refresh();
         this.player.setCurrentHp(this.partyMenu.hp);
         this.player.addGold(this.goldGained);
         this.player.addExperience(this.expGained);
         this.player.inventory.addAll(this.drops);
         // The rewards summary lists experience and gold, then the drops separated by commas on a
         // third line when there are any.
         String summary = (new StringBuffer("经验值 ")).append(this.expGained).append("\n金钱 ").append(this.goldGained).toString();
         if (this.drops.size() > 0) {
            summary = (new StringBuffer(String.valueOf(summary))).append("\n掉落 ").toString();
         }

         int dropCount = this.drops.size();

         for(int index = 0; index < dropCount; ++index) {
            if (index > 0) {
               summary = (new StringBuffer(String.valueOf(summary))).append("，").toString();
            }

            summary = (new StringBuffer(String.valueOf(summary))).append(((Item)this.drops.elementAt(index)).name).toString();
         }

         this.resultLines = MathUtil.wrapText(summary, this.screenWidth - (this.panelX << 1), TextRenderer.textFont);
         summary = "你的等级提升了";
         // The level line reports either a level-up or the experience still needed, computed as
         // maxExperience - experience after the rewards are applied.
         if (this.startLevel == this.player.level) {
            summary = (new StringBuffer("还剩")).append(this.player.maxExperience - this.player.experience).append("经验升级").toString();
         }

         this.levelLines = MathUtil.wrapText(summary, this.screenWidth - (this.panelX << 1), TextRenderer.textFont);
         // Overflow height is the title plus (result lines + level lines + 2 blank lines) × text
         // height, minus the panel height. For example, 20 + 16 × 6 = 116 against a panel height
         // of 192 gives -76, so scrolling stops at once.
         this.resultHeight = TextRenderer.titleFont.getHeight() + TextRenderer.textFont.getHeight() * (this.resultLines.length + this.levelLines.length + 2) - (this.screenHeight - (this.panelY << 1));
         this.uiRenderer.startTransition(1, null);
         this.resultTimer.reset();
         break;
      case 2:
         this.player.skillBag.refresh();
         if (this.host == null) {
            this.exitBattle();
         } else {
            MusicPlayer.stop();
            MusicPlayer.load(null);
            this.device.setScreen(new TransitionScreen(3));
         }
      }

   }

   /**
    * Drains queued script lines once the wait timer has run out and no list is open. A "script"
    * wait or break line whose conditions pass stops the drain, and a wait also sets waitTimer to
    * its evaluated duration. Wait or break lines whose conditions fail are dropped, and every
    * other line is executed with its stored context.
    */
   private void runScript() {
      if (this.waitTimer.remaining() <= 0L && !this.scriptListOpen) {
         while(this.scriptQueue.size() > 0) {
            Object[] entry;
            String line;
            String name = Share.extractName(line = (String)(entry = (Object[])this.scriptQueue.firstElement())[0]);
            this.scriptQueue.removeElementAt(0);
            if (!line.startsWith("script") || !name.equals("wait") && !name.equals("break")) {
               this.runScript(line, entry[1]);
            } else {
               System.out.println(line);
               if (this.checkConditions(Share.parseBracketArgs(line))) {
                  if (name.equals("wait")) {
                     this.waitTimer.duration = (int)this.gameVariables.evaluate(Share.parseArgs(line)[0]);
                     this.waitTimer.reset();
                     this.waitTimer.resume();
                  }
                  break;
               }
            }
         }

      }
   }

   /**
    * isDone is invoked on each actor, then the array is reordered with repeated neighbour swaps: a
    * null or an actor ordered before its follower moves back. The result is the draw order used by
    * drawLayers, with nulls last.
    */
   private void sortActors() {
      int index;
      for(index = 0; index < this.actors.length; ++index) {
         if (this.actors[index] != null) {
            this.actors[index].isDone();
         }
      }

      for(index = 1; index < this.actors.length; ++index) {
         for(int position = index; position > 0; --position) {
            BattleUnit previous = this.actors[position - 1];
            BattleUnit current = this.actors[position];
            if (previous == null || previous.isOrderedBefore(current)) {
               this.actors[position - 1] = current;
               this.actors[position] = previous;
            }
         }
      }

   }

   /**
    * Eases the camera over three frames: the first two frames move 60% of what remains, and the
    * last frame moves the rest. For example, a distance of 100 moves 60, then 24, then 16.
    */
   private void slideCamera() {
      if (this.cameraSlideFrames > 0) {
         int step;
         if (this.cameraSlideFrames > 1) {
            step = this.cameraSlideDistance * 6 / 10;
            this.cameraSlideDistance -= step;
            this.cameraOffset += step;
         } else {
            this.cameraOffset += this.cameraSlideDistance;
         }

         --this.cameraSlideFrames;
      }
   }

   // Draws the battlefield backdrop row by row, shifting each row to fake a perspective tilt
   private void drawBackdrop(Graphics g, int tilt, int fog, int scrollX, int groundY) {
      // tilt arrives negated, so rows = layer height minus the tilt in pixels; with no rows left
      // there is nothing to draw.
      int rows = tilt + this.battlefieldHeights[1];
      if (rows <= 0) {
         return;
      }

      // 32.32 fixed-point steps per screen row: stepY maps each row to a source row, and stepX
      // shears it sideways. For example, height 80 with 60 rows gives stepY ≈ 1.33, which
      // compresses the layer into 60 lines.
      long stepX = ((long)fog << 32) / rows;
      long stepY = ((long)this.battlefieldHeights[1] << 32) / rows;

      for(int pass = 0; pass < 2; ++pass) {
         // Both steps start at half a step, so each screen row samples the middle of its source
         // span.
         long shiftX = stepX >> 1;
         long shiftY = stepY >> 1;
         // fightImage holds only half of the layer, so pass 0 copies the upper half and pass 1
         // shifts the layer up by fightImageHeight to copy the lower half, drawing it from halfway
         // down the rows.
         int tileX = ((fog > 0 ? fog >> 1 : 0) + scrollX + pass * (fog >> 1)) % this.battlefieldWidths[1] - this.battlefieldWidths[1];
         int tileY = -pass * this.fightImageHeight;

         while(tileX < this.fightImageWidth) {
            this.fightGraphics.drawImage(this.battlefieldImages[1], tileX, tileY, Graphics.TOP | Graphics.LEFT);
            tileX += this.battlefieldWidths[1];
         }

         int row = 0;
         int startX = fog > 0 ? -fog >> 1 : 0;

         for(int top = groundY + pass * (rows >> 1); row < rows; ++row) {
            int offsetX = (int)(shiftX >> 32);
            // Each row is drawn through a one-pixel-high clip, with the buffer offset so that the
            // chosen source row lands on that screen line.
            g.setClip(0, top + row, this.screenWidth, 1);
            g.drawImage(this.fightImage, startX + offsetX, top + row - (int)(shiftY >> 32), Graphics.TOP | Graphics.LEFT);
            shiftY += stepY;
            shiftX += stepX;
         }
      }

   }

   /**
    * Draws the near layers and the actors with the same depth mapping as the backdrop: depth y in
    * 0..layer height maps to a screen offset of y × horizon / height and a shear of y × fog /
    * height, both in 32.32 fixed point. Layer 2 sits at depth 10, each actor at its own y, and
    * layer 3 at full depth.
    */
   private void drawLayers(Graphics g, int tilt, int fog, int scrollX, int groundY) {
      int horizon = tilt + this.battlefieldHeights[1];
      long stepX = ((long)fog << 32) / this.battlefieldHeights[1];
      long startX = stepX >> 1;
      long stepY = ((long)horizon << 32) / this.battlefieldHeights[1];
      long startY = stepY >> 1;
      // Layer 2 is skipped for tower fields and while shakeTimer is running.
      if (this.shakeTimer.paused && this.battlefieldType != 2) {
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         int column = 0;
         int tileX = (scrollX + (int)(startX + stepX * 10 >> 32)) % this.battlefieldWidths[2] - this.battlefieldWidths[2];

         while(tileX < this.screenWidth) {
            g.drawImage(this.battlefieldImages[2], tileX, groundY + (int)(startY + stepY * 10 >> 32), Graphics.BOTTOM | Graphics.LEFT);
            tileX += this.battlefieldWidths[2];
         }
      }

      // All shadows are drawn before any actor, so no shadow covers another actor's body.
      for(int index = 0; index < this.actors.length; ++index) {
         if (this.actors[index] != null) {
            int actorX = this.actors[index].getX();
            int actorY = this.actors[index].getY();
            int x = this.screenX + actorX + scrollX + (int)(startX + stepX * actorY >> 32);
            this.actors[index].drawShadow(g, x, groundY + (int)(startY + stepY * actorY >> 32), 0, 0, this.screenWidth, this.screenHeight, this.battlefieldHeights[1], horizon);
         }
      }

      for(int index = 0; index < this.actors.length; ++index) {
         if (this.actors[index] != null) {
            int actorX = this.actors[index].getX();
            int actorY = this.actors[index].getY();
            int x = this.screenX + actorX + scrollX + (int)(startX + stepX * actorY >> 32);
            int y = groundY + (int)(startY + stepY * actorY >> 32);
            this.actors[index].draw(g, x, y, 0, 0, this.screenWidth, this.screenHeight);
            this.actors[index].paintEffects(g, x, y, this.fightRenderer);
            // The target marker is drawn on the hero's current target only between attacks while
            // the hero is active.
            if (this.state == 0 && this.inBattle && this.actors[index] == this.partyMenu.target && this.partyMenu.isActive()) {
               this.fightRenderer.drawTargetHint(g, x, y);
            }
         }
      }

      if (this.shakeTimer.paused) {
         if (this.battlefieldType == 2) {
            return;
         }

         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         int depth = this.battlefieldHeights[1];
         // The front layer is additionally shifted left by half its width before tiling.
         int tileX = (scrollX + (int)(startX + stepX * depth >> 32)) % this.battlefieldWidths[3] - this.battlefieldWidths[3] - (this.battlefieldWidths[3] >> 1);

         while(tileX < this.screenWidth) {
            g.drawImage(this.battlefieldImages[3], tileX, groundY + (int)(startY + stepY * depth >> 32), Graphics.BOTTOM | Graphics.LEFT);
            tileX += this.battlefieldWidths[3];
         }
      } else if (this.shakeTimer.remaining() == 0L) {
         this.shakeTimer.pause();
      }

   }

   /**
    * All non-empty conditions must hold; an empty list passes. Only time==day, time==night,
    * eventMarked and !eventMarked are known, and any other condition fails. eventMarked needs the
    * event variable to be non-zero; !eventMarked only fails when it equals 1. Entries are trimmed
    * in place.
    */
   private boolean checkConditions(String[] conditions) {
      for(int index = 0; index < conditions.length; ++index) {
         conditions[index] = conditions[index].trim();
         if (conditions[index].length() > 0) {
            if (conditions[index].equals("time==day")) {
               if (!this.isDay) {
                  return false;
               }
            } else if (conditions[index].equals("time==night")) {
               if (this.isDay) {
                  return false;
               }
            } else if (conditions[index].startsWith("eventMarked")) {
               if (this.gameVariables.evaluate((new StringBuffer("event")).append(Share.parseOptions(conditions[index])[0]).toString()) == 0L) {
                  return false;
               }
            } else {
               if (!conditions[index].startsWith("!eventMarked")) {
                  return false;
               }

               if (this.gameVariables.evaluate((new StringBuffer("event")).append(Share.parseOptions(conditions[index])[0]).toString()) == 1L) {
                  return false;
               }
            }
         }
      }

      return true;
   }

   /**
    * Executes a ";"-style command list with one trailing ";" removed. Outside a script list,
    * commands run immediately if their bracketed conditions pass. Inside a list, they are queued
    * with the context for the no-argument runScript, or dropped when the list was skipped.
    * closeScriptList always ends the list, whatever its conditions.
    */
   public final void runScript(String script, Object context) {
      if (script != null && (script = script.trim()).length() > 0) {
         if (script.endsWith(";")) {
            script = script.substring(0, script.length() - 1);
         }

         String[] commands = Share.splitList(script);

         for(int index = 0; index < commands.length; ++index) {
            boolean startsList = false;
            commands[index] = commands[index].trim();
            String name = Share.extractName(commands[index]);
            if (commands[index].startsWith("script")) {
               // openScriptList enters list mode but still runs itself; if its conditions pass,
               // its handler below clears scriptListSkip so the following commands are queued, and
               // otherwise the whole list is dropped.
               if (name.equals("openScriptList")) {
                  this.scriptListOpen = true;
                  this.scriptListSkip = true;
                  startsList = true;
               } else if (name.equals("closeScriptList")) {
                  this.scriptListOpen = false;
                  this.scriptListSkip = false;
                  continue;
               }
            }

            if (!this.scriptListOpen || startsList) {
               String[] args = Share.parseArgs(commands[index]);
               System.out.println(commands[index]);
               if (this.checkConditions(Share.parseBracketArgs(commands[index]))) {
                  if (commands[index].startsWith("dialogBox")) {
                     if (name.equals("setText")) {
                        this.dialogBox.setText(args[0]);
                     } else if (name.equals("setType")) {
                        this.dialogBox.rightSide = args[0].equals("type_right");
                     } else if (name.equals("showDialog")) {
                        // While a dialog is shown, messageTimer is paused, so a pending message
                        // keeps its remaining time until hideDialog resumes it.
                        this.messageTimer.pause();
                        this.dialogBox.setVisible(true);
                     } else if (name.equals("hideDialog")) {
                        this.dialogBox.setVisible(false);
                        this.messageTimer.resume();
                     } else if (name.equals("showPlayerPortrait")) {
                        this.dialogBox.portrait = this.simonPortraitAnt.getAnimation(args[0]);
                        this.dialogBox.showPortrait = true;
                     } else if (name.equals("showNpcPortrait")) {
                        // The NPC id argument is evaluated as an expression and must name a
                        // portrait set loaded from npcList.
                        this.dialogBox.portrait = this.npcPortraitAnts[(int)this.gameVariables.evaluate(args[0])].getAnimation(args[1]);
                        this.dialogBox.showPortrait = true;
                     } else if (name.equals("hidePortrait")) {
                        this.dialogBox.showPortrait = false;
                     }
                  } else if (commands[index].startsWith("script")) {
                     if (name.equals("load")) {
                        try {
                           this.scriptCache.put(args[0], new StringTable((new StringBuffer("/str/")).append(args[0]).append(".str").toString()));
                        } catch (IOException error) {
                           this.device.reportError(error, "RolePlayingCanvas.parse(script,host)");
                        }
                     } else if (name.equals("include")) {
                        try {
                           Object table;
                           if ((table = this.scriptCache.get(args[0])) == null) {
                              this.runScript(StringTable.readStringAt((new StringBuffer("/str/")).append(args[0]).append(".str").toString(), (int)this.gameVariables.evaluate(args[1])), context);
                           } else {
                              this.runScript(((StringTable)table).get((int)this.gameVariables.evaluate(args[1])), context);
                           }
                        } catch (IOException error) {
                           this.device.reportError(error, "RolePlayingCanvas.parse(script,host)");
                        }
                     } else if (name.equals("openScriptList")) {
                        this.scriptListSkip = false;
                     }
                  } else if (commands[index].startsWith("game")) {
                     // Marks event N by setting the variable eventN to 1, which eventMarked
                     // conditions then test.
                     if (name.equals("markEvent")) {
                        this.gameVariables.evaluate((new StringBuffer("event")).append(args[0]).append("=1").toString());
                     }
                  } else if (commands[index].startsWith("midi")) {
                     // play stops and unloads the current track, sets the loop count from args[1],
                     // then loads and starts /mid/<args[0]>.mid.
                     if (name.equals("play")) {
                        MusicPlayer.stop();
                        MusicPlayer.load(null);
                        MusicPlayer.setLoopCount((int)this.gameVariables.evaluate(args[1]));
                        MusicPlayer.load((new StringBuffer("/mid/")).append(args[0]).append(".mid").toString());
                        MusicPlayer.play();
                     } else if (name.equals("stop")) {
                        MusicPlayer.stop();
                        MusicPlayer.load(null);
                     }
                  }
               }
            } else if (!this.scriptListSkip) {
               System.out.println((new StringBuffer("<< ")).append(commands[index]).toString());
               this.scriptQueue.addElement(new Object[]{commands[index], context});
            }
         }

      }
   }

   public final void onShow() {
      this.device.resume();
   }

   public final void onHide() {
      this.device.pause();
   }

   public final void onPress() {
      MusicPlayer.play();
   }

   /**
    * Freezes every actor's current animation and stops the music; unless a menu, item window or
    * dialog is open, it also requires a key press (code 32768) before updates resume.
    */
   public final void onRelease() {
      for(int index = 0; index < this.actors.length; ++index) {
         if (this.actors[index] != null) {
            this.actors[index].currentAnimation.freeze();
         }
      }

      if (!this.fightRenderer.menuOpen && !this.fightRenderer.visible && !this.dialogBox.isVisible()) {
         this.waitingForKey = true;
      }

      MusicPlayer.stop();
   }
}
