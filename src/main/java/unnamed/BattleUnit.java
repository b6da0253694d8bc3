/*
 * Runs one combatant in a side-view battle: it holds HP, energy, charge and combat stats (base
 * values plus bonuses read from the stats bag), queues skills, walks to its target and plays
 * animations whose per-frame scripts apply hits, talent rolls, camera moves and item changes. The
 * integer state field sets the phase: 0 idle, 1 moving, 2 attacking, 3 being hit, 4 playing a
 * dying animation, 5 dead, 6 vanishing, 7 reappearing, 8 waiting while the opponent acts. A turn
 * runs as tryUseSkill, then a walk or teleport, then nextAction plays a skill animation, and frame
 * scripts call attack and checkTalent on the target. Each ending animation calls endTurn, which
 * chains counter or bonus skills or walks the unit home. isDone is the per-tick driver that
 * regenerates energy, steps movement, steers the camera, drains the ghost HP bar and ages floating
 * effects.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BattleUnit extends Actor2 implements DrawHook, ExpressionEvaluator, GameContext {
   /**
    * Talent levels; each one goes to the matching rate method of stats and is added to the base
    * rate declared below, and the sum is capped at 100 before it is rolled as a percent chance.
    */
   public int valorLevel;
   public int counterLevel;
   public int impertinenceLevel;
   public int weakenArmorLevel;
   public int teleportLevel;
   public int hitAgainLevel;
   public int vengeanceLevel;
   public int baseValorRate;
   public int baseCounterRate;
   public int baseImpertinenceRate;
   public int baseWeakenArmorRate;
   public int baseTeleportRate;
   public int baseHitAgainRate;
   public int baseVengeanceRate;
   /**
    * Base values; the effective maximums, regen and combat stats add the matching bonus fields of
    * stats on every read.
    */
   public int baseMaxHp;
   public int baseMaxEnergy;
   public int maxCharge;
   public int baseRegen;
   /**
    * Current pools; setHp and setEnergy clamp to 0..effective max, and setCharge clamps to
    * 0..maxCharge.
    */
   public int hp;
   public int energy;
   public int charge;
   public int baseAttack;
   public int baseDefense;
   public int baseAccuracy;
   public int baseParry;
   public int baseDodge;
   public int baseCrit;
   public String label;
   /**
    * Defensive flags set on this unit by the attacker's checkTalent or by this unit's own
    * tryEvade; the attacker's reset clears all four.
    */
   public boolean defenseBroken;
   public boolean armorWeakened;
   public boolean parried;
   public boolean dodged;
   /**
    * Pool for pickRandomSkill, which fills counter and bonus attacks; it must not be empty when a
    * bonus roll succeeds.
    */
   public Skill[] skills;
   public Skill[] extraSkills;
   public Inventory inventory;
   public SkillBag stats;
   public BattleCanvas battle;
   /**
    * Holds script variables such as "hit" and evaluates the damage, break and argument expressions
    * of skills and frame scripts.
    */
   public ExpressionEvaluator2 scriptEngine;
   /**
    * Passed to every Effect created on this unit, to place floating numbers and text.
    */
   public int effectOffsetX;
   public int effectOffsetY;
   /**
    * X the camera slides toward while this unit is the active actor; moveDistance is the full
    * slide length that isDone uses to scale the fog tilt.
    */
   public int targetX;
   public int moveDistance;
   /**
    * Set when the target evades; after that, stepMove heads home and nextAction stops taking
    * entries from the queue.
    */
   public boolean blocked;
   private AnimSet game;
   private Animation shadowSprite;
   private Animation overlay;
   /**
    * Floating damage and text effects; isDone drops each one whose advance returns false.
    */
   private Vector effects;
   public Vector skillQueue;
   /**
    * Only appended to here and cleared in resetState.
    */
   private Vector actionLog;
   public BattleUnit target;
   /**
    * Home position; movement changes only offsetX and offsetY, so getX/getY equal home exactly
    * when both offsets are zero.
    */
   public int posX;
   public int posY;
   private int offsetX;
   private int offsetY;
   /**
    * Stored by drawShadow just before drawing so that the drawFrame callback can scale the shadow.
    */
   private int maxScale;
   private int scaleValue;
   private int state;
   private int moveSpeed;
   private int width;
   /**
    * Horizontal distance from an opponent's x to the point where an attacker stops beside it.
    */
   private int anchorOffset;
   private boolean drawArcs;
   /**
    * True while a camera script command owns the camera; isDone then stops steering it, and
    * stepMove clears the flag.
    */
   private boolean cameraFocus;
   /**
    * Two ellipses as x, y, width and height each, shown for a single draw after setArcs.
    */
   private int[] arcCoords;
   private Skill currentSkill;
   /**
    * HP lost but still shown as a ghost bar; getDisplayHp adds it back and isDone drains it.
    */
   private int pendingDamage;
   /**
    * Set when endTurn has to wait for a busy opponent; isDone retries endTurn on the next tick.
    */
   private boolean pendingStand;
   /**
    * Set by a teleport approach; it adds 40 to the armor-break chance in checkTalent.
    */
   private boolean rushed;
   /**
    * Set when vengeance triggers, so the attack and regen boost cannot stack again through this
    * field.
    */
   private boolean enraged;
   /**
    * Bonus skill to run next (a counter, valor, combo or reckless attack) and the message shown
    * for it; nextAction clears pendingSkill but keeps the label, which marks the running attack as
    * a bonus one.
    */
   private Skill pendingSkill;
   private String pendingLabel;

   /**
    * The vectors must exist before resetState runs, because it clears them; the unit starts on the
    * set's "stand" animation.
    */
   public BattleUnit(AnimSet animSet, int moveSpeed, int width, int anchorOffset, BattleCanvas battle) {
      super(animSet.getAnimation("stand"), 0, 0);
      this.battle = battle;
      this.game = animSet;
      this.moveSpeed = moveSpeed;
      this.width = width;
      this.anchorOffset = anchorOffset;
      this.effects = new Vector();
      this.skillQueue = new Vector();
      this.actionLog = new Vector();
      this.arcCoords = new int[8];
      this.scriptEngine = new ExpressionEvaluator2();
      this.shadowSprite = animSet.getAnimation("shadow");
      this.resetState();
   }

   public final boolean checkFlag(int id) {
      return this.game.hasId(id);
   }

   /**
    * Plays a copy of the named animation rather than the set's own instance; does nothing while
    * the game is suspended.
    */
   public final void playAnimation(String name) {
      if(GameState.isSuspended()) {
         return;
      }

      this.setAnimation(this.game.getAnimation(name).copy());
   }

   public final void setPosition(int x, int y) {
      this.posX = x;
      this.posY = y;
   }

   /**
    * Home position plus the current movement offset; this is where the unit is actually drawn and
    * hit.
    */
   public final int getX() {
      return this.posX + this.offsetX;
   }

   public final int getY() {
      return this.posY + this.offsetY;
   }

   public int getAttack() {
      return this.baseAttack + this.stats.attackBonus;
   }

   /**
    * Weakening removes baseWeakenArmorRate percent of base defense, the bonus is added, the result
    * is clamped at 0, and a broken defense halves it. Example: base 50 at rate 20 gives 40, plus
    * bonus 5 gives 45, and broken gives 22.
    */
   public final int getDefense() {
      int clamped = Math.max((this.armorWeakened?this.baseDefense - this.baseDefense * this.baseWeakenArmorRate / 100:this.baseDefense) + this.stats.defenseBonus, 0);
      if(this.defenseBroken) {
         return clamped >> 1;
      } else {
         return clamped;
      }
   }

   /**
    * Capped at 100 because the value is rolled as a percent chance.
    */
   public final int getAccuracy() {
      return Math.min(this.baseAccuracy + this.stats.accuracyBonus, 100);
   }

   public final int getParry() {
      return Math.min(this.baseParry + this.stats.parryBonus + this.stats.parryBuff, 100);
   }

   public final int getDodge() {
      return Math.min(this.baseDodge + this.stats.dodgeBonus + this.stats.dodgeBuff, 100);
   }

   public final int getCrit() {
      return Math.min(this.baseCrit + this.stats.critBonus, 100);
   }

   public final void setHp(int value) {
      this.hp = Math.min(Math.max(value, 0), this.getMaxHp());
   }

   /**
    * Real HP plus the ghost amount not yet drained, so the bar shrinks gradually after a hit.
    */
   public final int getDisplayHp() {
      return this.hp + this.pendingDamage;
   }

   public final int getMaxHp() {
      return this.baseMaxHp + this.stats.maxHpBonus;
   }

   public void setEnergy(int value) {
      this.energy = Math.min(Math.max(value, 0), this.getMaxEnergy());
   }

   public final int getMaxEnergy() {
      return this.baseMaxEnergy + this.stats.maxEnergyBonus;
   }

   public void setCharge(int value) {
      this.charge = Math.min(Math.max(value, 0), this.maxCharge);
   }

   public final int getRegen() {
      return this.baseRegen + this.stats.regenBonus;
   }

   /**
    * Stores the count in the script variable "hit" so that skill expressions can read it; getHits
    * evaluates it back.
    */
   public final void addHits(int hits) {
      this.scriptEngine.evaluate(new StringBuffer("hit=").append(hits).toString());
   }

   public final int getHits() {
      return (int)this.scriptEngine.evaluate("hit");
   }

   /**
    * Needs a non-null target; takeDamage uses it to pick which way a damage number flies.
    */
   public final boolean isLeftOfTarget() {
      if(this.posX < this.target.posX) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * The arcs show for only this draw because the flag is cleared here; 16777215 is white, and the
    * overlay animation is drawn until it finishes.
    */
   public final void draw(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH) {
      super.draw(g, x, y, clipX, clipY, clipW, clipH);
      if(this.drawArcs) {
         this.drawArcs = false;
         g.setColor(16777215);
         g.setClip(clipX, clipY, clipW, clipH);
         g.drawArc(x + this.arcCoords[0], y + this.arcCoords[1], this.arcCoords[2], this.arcCoords[3], 0, 360);
         g.drawArc(x + this.arcCoords[4], y + this.arcCoords[5], this.arcCoords[6], this.arcCoords[7], 0, 360);
      }

      if(this.overlay != null && !this.overlay.finished) {
         this.overlay.draw(g, frames, x, y, clipX, clipY, clipW, clipH, null);
      }

   }

   /**
    * Stores the scale before drawing and passes this as the hook, so the shadow sprite calls back
    * into drawFrame with these values.
    */
   public final void drawShadow(Graphics g, int x, int y, int clipX, int clipY, int clipW, int clipH, int maxScale, int scaleValue) {
      if(GameState.isSuspended()) {
         return;
      }

      if(this.shadowSprite != null && this.isActive()) {
         this.maxScale = maxScale;
         this.scaleValue = scaleValue;
         this.shadowSprite.draw(g, frames, x, y, clipX, clipY, clipW, clipH, this);
      }

   }

   /**
    * Each effect is shifted by its own x minus the unit's current x, which places it relative to
    * the given x.
    */
   public final void paintEffects(Graphics g, int x, int y, BattleHud context) {
      for(int index = 0; index < this.effects.size(); ++index) {
         Effect effect = (Effect)this.effects.elementAt(index);
         effect.draw(g, x - this.getX() + effect.x, y, context);
      }

   }

   /**
    * Per-tick update. With a ghost speed of 2, a max HP of 600 and 20 fps, the ghost bar drains
    * 2*600/20 = 60 HP per tick until it reaches zero.
    */
   public boolean isDone() {
      this.stats.update();
      AnimFrame frame = this.currentAnimation.getFrame();
      // the displayed HP bar drains towards the real HP over time
      if(this.pendingDamage > 0) {
         this.pendingDamage = Math.max(this.pendingDamage - Share.attackedHpGhostSpeed * this.getMaxHp() / TextRenderer.getInstance().getFps(), 0);
      }

      // The frame's script is nulled after running so that later ticks showing the same frame do
      // not run it again.
      if(frame != null && frame.script != null) {
         this.runScript(frame.script, null);
         frame.script = null;
      }

      // Energy regenerates only while the battle runs and actions are allowed; otherwise stats
      // gets its idle tick.
      if(this.battle.inBattle && this.battle.canAct()) {
         this.stats.activeTick();
         this.setEnergy(Math.min(this.getMaxEnergy(), this.energy + this.getRegen()));
      } else {
         this.stats.idleTick();
      }

      if(this.state == 1) {
         this.stepMove();
      }

      // While this unit holds the turn, the camera slides toward targetX unless a script has taken
      // it. The fog tilt takes its sign from the relative position of the two units and grows with
      // the distance slid: with a max angle of 30, a moveDistance of 100 and the camera 50 from
      // posX, the tilt is 15.
      if(this.battle.activeActor == this) {
         if(this.isActive()) {
            BattleUnit opponent = this.target;
            int cameraOffset = this.battle.cameraOffset;
            if(!this.cameraFocus) {
               this.battle.moveCameraToward(this.targetX, this.moveSpeed);
               if(this.moveDistance != 0) {
                  int angle;
                  if(this.posX > opponent.posX) {
                     if(this.posY <= opponent.posY) {
                        angle = -Share.battleCameraMaxAngle;
                     } else {
                        angle = Share.battleCameraMaxAngle;
                     }
                  } else if(this.posY > opponent.posY) {
                     angle = -Share.battleCameraMaxAngle;
                  } else {
                     angle = Share.battleCameraMaxAngle;
                  }

                  this.battle.setFogOffset(angle * Math.abs(cameraOffset - this.posX) / this.moveDistance);
               }
            }

            // The battle resumes only once this unit is idle, the camera has arrived and every
            // effect has ended.
            if(this.state == 0 && this.targetX == cameraOffset && this.effects.size() == 0) {
               this.battle.setInBattle(true);
            }
         } else if(this instanceof Hero2 && this.battle.moveCameraToward(this.targetX, 1) && this.isDying()) {
            this.battle.setInBattle(true);
         }
      }

      if(this.pendingStand) {
         this.pendingStand = false;
         this.endTurn(true);
      }

      // The index stays put after a removal because the next element shifts down into that slot.
      int index = 0;

      while(index < this.effects.size()) {
         if(((Effect)this.effects.elementAt(index)).advance()) {
            ++index;
         } else {
            this.effects.removeElementAt(index);
         }
      }

      if(this.overlay != null) {
         this.overlay.update();
      }

      return super.isDone();
   }

   /**
    * Queue check. Costs already queued are added in, so the queue cannot promise more than the
    * pool holds: with 3000 energy and 1000 + 1500 queued, a new skill costing 800 needs 3300 and
    * is refused. From idle, a non-charge skill needs full energy to start a turn.
    */
   public final boolean tryUseSkill(Skill skill) {
      BattleUnit opponent;
      if((opponent = this.target) != null && opponent.isActive()) {
         int cost;
         if(skill.usesCharge) {
            cost = skill.chargeCost;

            for(int index = 0; index < this.skillQueue.size(); ++index) {
               cost += ((Skill)this.skillQueue.elementAt(index)).chargeCost;
            }

            if(this.charge < cost) {
               return false;
            }
         } else if(this.state != 0) {
            cost = skill.energyCost;

            for(int index = 0; index < this.skillQueue.size(); ++index) {
               cost += ((Skill)this.skillQueue.elementAt(index)).energyCost;
            }

            if(this.energy < cost) {
               return false;
            }
         } else if(this.energy < this.getMaxEnergy()) {
            return false;
         }

         // Charge is paid at queue time, while energy is paid later in nextAction when the skill
         // is taken off the queue.
         switch(this.state) {
         case 0:
            // Starts a turn only while the battle runs: the unit takes the active-actor slot,
            // pauses the battle and centers the camera on itself.
            if(this.battle.inBattle) {
               if(skill.usesCharge) {
                  this.setCharge(this.charge - skill.chargeCost);
               }

               this.battle.setInBattle(false);
               this.battle.setCameraX(this.getX());
               this.battle.setFogOffset(0);
               this.battle.activeActor = this;
               this.skillQueue.addElement(skill);
               this.actionLog.addElement(skill);
               // Ranged skills fire from home, so the camera target stays at posX and no fog tilt
               // applies.
               if(skill.ranged) {
                  this.nextAction();
                  this.targetX = this.posX;
                  this.moveDistance = 0;
               } else {
                  // Teleport roll: on success the unit vanishes (state 6) and endTurn later places
                  // it beside the target; otherwise it walks (state 1).
                  if(MathUtil.chance(Math.min(this.baseTeleportRate + this.stats.teleportRate(this.teleportLevel), 100), 100)) {
                     this.battle.showMessage("瞬步");
                     this.rushed = true;
                     this.state = 6;
                     this.playAnimation("disappear");
                     this.currentAnimation.listener = this;
                     this.onStateChanged();
                  } else {
                     this.state = 1;
                     this.playAnimation("move");
                  }

                  // Camera target is halfway into the contact offset, since + binds tighter than
                  // the shifts. Example: opponent posX 200, anchorOffset 40 and width 30 give (400
                  // + 40 - 30) >> 1 = 205.
                  this.targetX = (opponent.posX << 1) + opponent.anchorOffset - this.width >> 1;
                  this.moveDistance = Math.abs(this.targetX - this.posX);
               }

               return true;
            }

            return false;
         // A unit walking home cannot queue more skills; a unit still walking in falls through to
         // the queueing cases.
         case 1:
            if(this.currentAnimation.name.equals("moveback")) {
               return false;
            }
         case 2:
         case 6:
         case 7:
            // A charge skill jumps to the front of the queue, dropping the last entry if the queue
            // is full. An energy skill is appended only if there is room, yet true is returned
            // even when it is not added.
            if(skill.usesCharge) {
               this.setCharge(this.charge - skill.chargeCost);
               if(this.skillQueue.size() == Share.skillQueueLength) {
                  this.skillQueue.removeElementAt(this.skillQueue.size() - 1);
               }

               this.skillQueue.insertElementAt(skill, 0);
            } else if(this.skillQueue.size() < Share.skillQueueLength) {
               this.skillQueue.addElement(skill);
               this.actionLog.addElement(skill);
            }

            return true;
         default:
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * Depth order: a unit lower on screen (larger y) comes first, and on equal y an attacking unit
    * wins.
    */
   public final boolean isOrderedBefore(BattleUnit other) {
      if(other != null) {
         int y = this.getY();
         int otherY = other.getY();
         if(y > otherY) {
            return true;
         }

         if(y == otherY) {
            if(this.state == 2) {
               return true;
            }

            return false;
         }
      }

      return false;
   }

   /**
    * Skipped if the target is down or evaded, except during a bonus attack, which is marked by a
    * label with no pending skill; bonus attacks connect even after an evade.
    */
   public final void attack(int chargeGain) {
      if(GameState.isSuspended()) {
         return;
      }

      BattleUnit opponent;
      if((opponent = this.target).isActive() && (!opponent.dodged && !opponent.parried || this.pendingSkill == null && this.pendingLabel != null)) {
         // Hitting a broken defense builds charge by chargeGain and adds one to the script's hit
         // count.
         if(opponent.defenseBroken) {
            this.battle.updateFade();
            this.setCharge(this.charge + chargeGain);
            this.addHits(this.getHits() + 1);
         }

         // Damage is (attack + random roll - target defense) times the skill's percent expression,
         // with a floor of 1. Example: 100 + 20 - 45 = 75, at 150 percent gives 112; an attack
         // below defense still deals 1.
         int damage = Math.max((this.getAttack() + MathUtil.randomInt(this.currentSkill.minDamage, this.currentSkill.maxDamage) - opponent.getDefense()) * (int)this.scriptEngine.evaluate(this.currentSkill.damageExpr) / 100, 1);
         // A successful roll against getAccuracy doubles the damage, flashes the screen and marks
         // the hit as critical for its effect.
         if(MathUtil.chance(this.getAccuracy(), 100)) {
            int critDamage = damage * 2;
            this.battle.resetFlashTimer();
            opponent.takeDamage(critDamage, true);
            this.battle.showMessage("爆击");
         } else {
            opponent.takeDamage(damage, false);
         }

      }
   }

   /**
    * Loss is measured after clamping, so overkill is not counted: at 30 HP, a 50 hit loses 30,
    * which is added to the ghost bar and shown as a number.
    */
   public final void takeDamage(int amount, boolean critical) {
      if(this.isActive()) {
         int previousHp = this.hp;
         this.setHp(this.hp - amount);
         int lost;
         if((lost = previousHp - this.hp) > 0) {
            this.pendingDamage += lost;
            this.effects.addElement(new Effect(critical?1:0, this.isLeftOfTarget()?1:2, lost, this.getX(), this.effectOffsetX, this.effectOffsetY));
            // Vengeance triggers once HP percent drops below the rate. Example: 150 of 1000 HP is
            // 15, which is below a rate of 20; attack and regen each gain 20 percent, rounded
            // down, e.g. 100 becomes 120.
            if(!this.enraged && this.hp * 100 / this.getMaxHp() < Math.min(this.baseVengeanceRate + this.stats.vengeanceRate(this.vengeanceLevel), 100)) {
               this.battle.showMessage("复仇");
               this.baseAttack += this.baseAttack * 20 / 100;
               this.baseRegen += this.baseRegen * 20 / 100;
               this.enraged = true;
               this.onStateChanged();
            }
         }
      }

   }

   /**
    * Priority is dodge, then broken without parry, then normal. A repeat hit that asks for the
    * animation already playing in state 3 does not restart it.
    */
   public final void selectAnimation(String normalAnim, String brokenAnim, String dodgeAnim) {
      if(this.isActive()) {
         String chosen = this.dodged?dodgeAnim:(!this.parried && this.defenseBroken?brokenAnim:normalAnim);
         if(this.state != 3 || !this.currentAnimation.name.equals(chosen)) {
            this.state = 3;
            this.playAnimation(chosen);
            this.currentAnimation.listener = this;
         }
      }

   }

   /**
    * Only a unit that is not the active actor rolls to evade. Parry is rolled first, then dodge,
    * and either one may queue a counter if canCounter is set (melee). If both fail, a reckless
    * bonus skill can still be queued, but false is returned.
    */
   public final boolean tryEvade(boolean canCounter) {
      if(this.battle.activeActor != this) {
         if(MathUtil.chance(this.getParry(), 100)) {
            this.battle.showMessage("格挡");
            this.parried = true;
            if(canCounter && MathUtil.chance(Math.min(this.baseCounterRate + this.stats.counterRate(this.counterLevel), 100), 100)) {
               this.pendingSkill = this.pickRandomSkill();
               this.pendingLabel = "反击";
            }

            this.onStateChanged();
            return true;
         }

         if(MathUtil.chance(this.getDodge(), 100)) {
            this.battle.showMessage("闪避");
            this.dodged = true;
            if(canCounter && MathUtil.chance(Math.min(this.baseCounterRate + this.stats.counterRate(this.counterLevel), 100), 100)) {
               this.pendingSkill = this.pickRandomSkill();
               this.pendingLabel = "反击";
            }

            this.onStateChanged();
            return true;
         }

         if(canCounter && MathUtil.chance(Math.min(this.baseImpertinenceRate + this.stats.impertinenceRate(this.impertinenceLevel), 100), 100)) {
            this.pendingSkill = this.pickRandomSkill();
            this.pendingLabel = "鲁莽";
         }
      }

      return false;
   }

   public void onArmorBroken() {
   }

   public void onStateChanged() {
   }

   /**
    * Only a defender's queued bonus counts; the active actor's own bonus is handled by nextAction.
    */
   public final boolean hasPendingSkill() {
      if(this.battle.activeActor != this && this.pendingSkill != null) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isActive() {
      if(this.state != 4 && this.state != 5) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isDying() {
      if(this.state == 5) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean isAttacking() {
      if(GameState.isSuspended()) {
         return false;
      }

      if(this.state == 2) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Waiting (state 8) counts as idle, so an attacker waiting on a counter does not block the
    * other side's endTurn.
    */
   public final boolean isIdle() {
      if(this.state != 0 && this.state != 8) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * Kind 3 with direction 0 makes a text effect rather than a damage number.
    */
   public final void addEffectText(String text) {
      this.effects.addElement(new Effect(3, 0, text, this.getX(), this.effectOffsetX, this.effectOffsetY));
   }

   /**
    * Restarts the animation from its first frame and plays it once; draw stops showing it when it
    * finishes.
    */
   public final void setOverlay(Animation animation) {
      this.overlay = animation;
      if(animation != null) {
         animation.setFrameIndex(0);
         animation.setLoopCount(1);
         animation.restart();
      }

   }

   /**
    * Using an item takes the turn like a skill does: active actor, battle paused, camera on self.
    * It heals hpValue, applies the item to the unit and to the stats bag, and costs 2500 energy,
    * with energy clamped at 0.
    */
   public final void useItem(Item item) {
      this.targetX = this.getX();
      this.battle.setInBattle(false);
      this.battle.setCameraX(this.getX());
      this.battle.setFogOffset(0);
      this.battle.activeActor = this;
      this.battle.showMessage(new StringBuffer("使用").append(item.name).toString());
      this.setHp(this.hp + item.hpValue);
      item.applyTo(this);
      this.stats.applyItem(item);
      this.setEnergy(this.energy - 2500);
   }

   /**
    * Clears per-exchange state on this unit and the defensive flags on its target, so the target
    * must be set.
    */
   public final void reset() {
      if(GameState.isSuspended()) {
         return;
      }

      this.pendingDamage = 0;
      this.setCharge(0);
      this.addHits(0);
      this.blocked = false;
      this.rushed = false;
      this.pendingSkill = null;
      this.pendingLabel = null;
      this.target.parried = false;
      this.target.dodged = false;
      this.target.defenseBroken = false;
      this.target.armorWeakened = false;
   }

   /**
    * The ellipses show on the next draw only.
    */
   private void setArcs(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
      this.arcCoords[0] = x1;
      this.arcCoords[1] = y1;
      this.arcCoords[2] = w1;
      this.arcCoords[3] = h1;
      this.arcCoords[4] = x2;
      this.arcCoords[5] = y2;
      this.arcCoords[6] = w2;
      this.arcCoords[7] = h2;
      this.drawArcs = true;
   }

   /**
    * Destination is the contact point beside the target while the target is up, skills remain
    * queued and the unit is not blocked; otherwise it is home, which means the offsets go back to
    * zero. Entering here releases any camera control held by a script.
    */
   public final void stepMove() {
      this.cameraFocus = false;
      BattleUnit opponent;
      int dx;
      int dy;
      if((opponent = this.target).isActive() && this.skillQueue.size() > 0 && !this.blocked) {
         dx = opponent.getX() + opponent.anchorOffset - (this.getX() + this.width);
         dy = opponent.getY() - this.getY();
      } else {
         dx = this.posX - this.getX();
         dy = this.posY - this.getY();
      }

      int absX = Math.abs(dx);
      int absY = Math.abs(dy);
      int step;
      int slide;
      // move along the longer axis at full speed, the other axis proportionally (10-bit fixed point)
      if(absX > absY) {
         step = Math.min(this.moveSpeed, absX);
         slide = (absY << 10) * step / absX >> 10;
         if(dx > 0) {
            this.offsetX += step;
            dx -= step;
         } else if(dx < 0) {
            this.offsetX -= step;
            dx += step;
         }

         // On arrival along the long axis, the short axis snaps by whatever remains and the turn
         // logic continues.
         if(dx == 0) {
            this.offsetY += dy;
            this.endTurn(false);
            return;
         }

         if(dy > 0) {
            this.offsetY += slide;
            return;
         }

         if(dy < 0) {
            this.offsetY -= slide;
            return;
         }
      } else {
         step = Math.min(this.moveSpeed, absY);
         slide = (absX << 10) * step / absY >> 10;
         if(dy > 0) {
            this.offsetY += step;
            dy -= step;
         } else if(dy < 0) {
            this.offsetY -= step;
            dy += step;
         }

         if(dy == 0) {
            this.offsetX += dx;
            this.endTurn(false);
            return;
         }

         if(dx > 0) {
            this.offsetX += slide;
            return;
         }

         if(dx < 0) {
            this.offsetX -= slide;
            return;
         }
      }

   }

   /**
    * Callback for every animation that names this unit as listener; each ending advances the turn
    * state machine.
    */
   public final void onAnimationEnd(Animation animation) {
      this.endTurn(false);
   }

   public final void onTurnStart() {
   }

   /**
    * The skills array must not be empty.
    */
   public final Skill pickRandomSkill() {
      return this.skills[MathUtil.randomInt(0, this.skills.length - 1)];
   }

   /**
    * Charge skills always pass, since their charge was paid at queue time.
    */
   public final boolean canUseSkill(Skill skill) {
      if(GameState.isSuspended()) {
         return false;
      }

      if(skill.usesCharge) {
         return true;
      } else if(this.energy >= skill.energyCost) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Order: first the target's pending counter (this unit waits in state 8 and the target turns on
    * it), then this unit's own bonus skill, then the head of the queue. Queue entries it cannot
    * afford are dropped one by one through recursion. Returns false when nothing is left.
    */
   public boolean nextAction() {
      if(this.target.hasPendingSkill()) {
         this.state = 8;
         this.playAnimation("stand");
         this.target.target = this;
         this.target.nextAction();
         return true;
      } else if(this.pendingSkill != null) {
         this.state = 2;
         this.battle.showMessage(this.pendingLabel);
         this.playAnimation(this.pendingSkill.animation);
         this.currentAnimation.listener = this;
         this.currentSkill = this.pendingSkill;
         this.pendingSkill = null;
         this.onStateChanged();
         return true;
      } else if(this.skillQueue.size() != 0 && !this.blocked) {
         this.currentSkill = (Skill)this.skillQueue.firstElement();
         this.skillQueue.removeElementAt(0);
         if(this.canUseSkill(this.currentSkill)) {
            if(!this.currentSkill.usesCharge) {
               this.setEnergy(this.energy - this.currentSkill.energyCost);
            }

            this.state = 2;
            this.battle.showMessage(this.currentSkill.name);
            this.playAnimation(this.currentSkill.animation);
            this.currentAnimation.listener = this;
            return true;
         } else {
            return this.nextAction();
         }
      } else {
         return false;
      }
   }

   /**
    * A unit last playing "hit3" flies off as it dies; the ending animation moves it to state 5
    * through endTurn.
    */
   public void die() {
      this.state = 4;
      if(this.currentAnimation.name.equals("hit3")) {
         this.playAnimation("dying_fly");
      } else {
         this.playAnimation("dying_normal");
      }

      this.currentAnimation.listener = this;
   }

   public final void resetState() {
      if(GameState.isSuspended()) {
         return;
      }

      this.state = 0;
      this.playAnimation("stand");
      this.skillQueue.removeAllElements();
      this.actionLog.removeAllElements();
   }

   /**
    * Turn state machine, called when a listened animation ends or a walk arrives. If the opponent
    * is dead and a Monster, this unit returns to idle or walks home. An attacker whose opponent is
    * still reacting stands and retries on the next tick.
    */
   public void endTurn(boolean immediate) {
      BattleUnit opponent;
      if((opponent = this.target).isDying()) {
         if(opponent instanceof Monster) {
            if(this.battle.activeActor == opponent) {
               this.resetState();
               this.battle.setInBattle(true);
               return;
            }

            if(this.getX() == this.posX && this.getY() == this.posY) {
               this.resetState();
               return;
            }

            this.state = 1;
            this.targetX = this.posX;
            this.playAnimation("moveback");
            return;
         }
      } else {
         if(this.isAttacking() && !opponent.isIdle()) {
            if(!this.currentAnimation.name.equals("stand")) {
               this.playAnimation("stand");
            }

            this.pendingStand = true;
            return;
         }

         switch(this.state) {
         case 1:
         case 7:
         case 8:
            break;
         // A hit unit at 0 HP dies. A defender holding a counter attacks the active actor, unless
         // that actor is mid-attack, in which case it goes idle.
         case 3:
            if(this.hp == 0) {
               this.die();
               return;
            }

            if(this.hasPendingSkill()) {
               if(this.target.isAttacking()) {
                  this.resetState();
                  return;
               }

               this.target = this.battle.activeActor;
               this.nextAction();
               return;
            }

            if(this.battle.activeActor == this && this.target.isAttacking()) {
               this.state = 8;
               this.playAnimation("stand");
               return;
            }
            // otherwise handled like the end of an attack
         case 2:
            if(this.pendingSkill == null) {
               this.pendingLabel = null;
            }

            // A counter or bonus attack by the non-active unit ends with that unit idle, and the
            // turn goes back to its target.
            if(this.state == 2 && this.battle.activeActor != this) {
               this.resetState();
               this.target.endTurn(false);
               return;
            }
            break;
         case 4:
            this.state = 5;
            this.playAnimation("dead");
            return;
         case 6:
            // The vanished unit is placed directly at the contact point beside the opponent and
            // then reappears.
            this.offsetX = opponent.getX() + opponent.anchorOffset - (this.posX + this.width);
            this.offsetY = opponent.getY() - this.getY();
            this.state = 7;
            this.playAnimation("comeout");
            this.currentAnimation.listener = this;
            return;
         default:
            return;
         }

         // With nothing left to do, the unit goes idle if it is already home, or walks back.
         if(!this.nextAction()) {
            if(this.getX() == this.posX && this.getY() == this.posY) {
               this.resetState();
               return;
            }

            this.state = 1;
            this.targetX = this.posX;
            this.playAnimation("moveback");
            return;
         }
      }
   }

   /**
    * Shadow callback: the full image height is drawn with a height delta of imageHeight *
    * scaleValue / maxScale - imageHeight, e.g. height 8 at scale 3 of 4 gives -2. drawShadow must
    * first store a nonzero maxScale.
    */
   public final void drawFrame(Graphics g, Image image, int srcX, int srcY, int width, int height, int trans, int destX, int destY, int anchor) {
      int imageHeight = image.getHeight();
      TextRenderer.drawRegion(g, image, srcX, 0, width, imageHeight, 1, imageHeight * this.scaleValue / this.maxScale - imageHeight, 0, destX, destY, anchor);
   }

   /**
    * A trailing semicolon is stripped, the text is split into commands, and each one is echoed to
    * standard output and dispatched by its prefix and name; arguments are evaluated by
    * scriptEngine.
    */
   public final void runScript(String script, Object source) {
      String trimmed;
      if((trimmed = script.trim()).length() > 0) {
         if(trimmed.endsWith(";")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
         }

         String[] commands = Share.splitList(trimmed);

         for(int index = 0; index < commands.length; ++index) {
            commands[index] = commands[index].trim();
            String name = Share.extractName(commands[index]);
            String[] args = Share.parseArgs(commands[index]);
            System.out.println(commands[index]);
            if(commands[index].startsWith("attacker")) {
               if(name.equals("eval")) {
                  this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("attack")) {
                  this.attack((int)this.scriptEngine.evaluate(args[0]));
               } else if(name.equals("drawUltrasonic")) {
                  this.setArcs((int)this.scriptEngine.evaluate(args[0]), (int)this.scriptEngine.evaluate(args[1]), (int)this.scriptEngine.evaluate(args[2]), (int)this.scriptEngine.evaluate(args[3]), (int)this.scriptEngine.evaluate(args[4]), (int)this.scriptEngine.evaluate(args[5]), (int)this.scriptEngine.evaluate(args[6]), (int)this.scriptEngine.evaluate(args[7]));
               }
            } else if(commands[index].startsWith("target")) {
               if(name.equals("beAttacked")) {
                  this.target.selectAnimation(args[0], args[1], args[2]);
               } else if(name.equals("checkTalent")) {
                  // Talents roll only in a normal attack, which has no label yet; bonus attacks
                  // skip them. An evade may earn valor and always blocks further approach; a hit
                  // may weaken armor, break defense (crit + skill expression + 40 after teleport)
                  // or earn a combo.
                  if(this.pendingLabel == null) {
                     if(this.target.tryEvade(!this.currentSkill.ranged)) {
                        if(!this.target.hasPendingSkill() && MathUtil.chance(Math.min(this.baseValorRate + this.stats.valorRate(this.valorLevel), 100), 100)) {
                           this.pendingSkill = this.pickRandomSkill();
                           this.pendingLabel = "英勇";
                        }

                        this.blocked = true;
                     } else {
                        if(MathUtil.chance(Math.min(this.baseWeakenArmorRate + this.stats.weakenArmorRate(this.weakenArmorLevel), 100), 100) && !this.target.armorWeakened) {
                           this.battle.showMessage("破甲");
                           this.target.armorWeakened = true;
                           this.onStateChanged();
                        }

                        if(MathUtil.chance(Math.min(this.getCrit() + (int)this.scriptEngine.evaluate(this.currentSkill.breakExpr) + (this.rushed?40:0), 100), 100) && !this.target.defenseBroken) {
                           this.battle.showMessage("破防");
                           this.target.defenseBroken = true;
                           this.onArmorBroken();
                        }

                        if(!this.target.hasPendingSkill() && MathUtil.chance(Math.min(this.baseHitAgainRate + this.stats.hitAgainRate(this.hitAgainLevel), 100), 100)) {
                           this.pendingSkill = this.pickRandomSkill();
                           this.pendingLabel = "连技";
                        }
                     }
                  }
               } else if(name.equals("drawUltrasonic")) {
                  this.target.setArcs((int)this.scriptEngine.evaluate(args[0]), (int)this.scriptEngine.evaluate(args[1]), (int)this.scriptEngine.evaluate(args[2]), (int)this.scriptEngine.evaluate(args[3]), (int)this.scriptEngine.evaluate(args[4]), (int)this.scriptEngine.evaluate(args[5]), (int)this.scriptEngine.evaluate(args[6]), (int)this.scriptEngine.evaluate(args[7]));
               } else if(name.equals("playMagic")) {
                  this.target.setOverlay(this.battle.getMagic(args[0]));
               }
            } else if(commands[index].startsWith("user")) {
               // Changes to the user are clamped again by the setters.
               if(name.equals("addHP")) {
                  this.setHp(this.hp + (int)this.scriptEngine.evaluate(args[0]));
               } else if(name.equals("addEN")) {
                  this.setEnergy(Math.min(this.energy + (int)this.scriptEngine.evaluate(args[0]), this.getMaxEnergy()));
               } else if(name.equals("addCT")) {
                  this.setCharge(Math.min(this.charge + (int)this.scriptEngine.evaluate(args[0]), this.maxCharge));
               }
            } else if(commands[index].startsWith("camera")) {
               // Camera commands hand control to the slide until the next movement step.
               if(name.equals("moveCameraToTarget")) {
                  this.cameraFocus = true;
                  this.battle.startCameraSlide(this.target.posX);
               }

               if(name.equals("moveCameraToAttacker")) {
                  this.cameraFocus = true;
                  this.battle.startCameraSlide(this.getX());
               } else if(name.equals("setVerticalAngle")) {
                  this.battle.setScrollLimit((int)this.scriptEngine.evaluate(args[0]));
               }
            } else if(commands[index].startsWith("item") && source instanceof Item) {
               if(name.equals("remove")) {
                  Item item;
                  // Stacked items lose one from the count; the last one is removed from the
                  // inventory.
                  if((item = (Item)source).count > 1) {
                     item.count--;
                  } else {
                     this.inventory.remove(item, 1);
                  }
               } else if(name.equals("setHpAdj")) {
                  ((Item)source).hpAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setEnAdj")) {
                  ((Item)source).enAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setErAdj")) {
                  ((Item)source).erAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setAtkAdj")) {
                  ((Item)source).atkAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setDefAdj")) {
                  ((Item)source).defAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setPryAdj")) {
                  ((Item)source).pryAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setDdgAdj")) {
                  ((Item)source).ddgAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setCrtAdj")) {
                  ((Item)source).crtAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setBdrAdj")) {
                  ((Item)source).bdrAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setParryRateAdj")) {
                  ((Item)source).parryRateAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setJinkRateAdj")) {
                  ((Item)source).jinkRateAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setJinkRateAdj")) {
                  ((Item)source).enAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setValorRateAdj")) {
                  ((Item)source).valorRateAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setCounterattackRateAdj")) {
                  ((Item)source).counterattackRateAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setImpertinenceRateAdj")) {
                  ((Item)source).impertinenceRateAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setWeakenArmorRateAdj")) {
                  ((Item)source).weakenArmorRateAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setTelesportRateAdj")) {
                  ((Item)source).teleportRateAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setHitAgainRateAdj")) {
                  ((Item)source).hitAgainRateAdj = (int)this.scriptEngine.evaluate(args[0]);
               } else if(name.equals("setVengeanceRateAdj")) {
                  ((Item)source).vengeanceRateAdj = (int)this.scriptEngine.evaluate(args[0]);
               }
            }
         }
      }

   }
}
