/*
 * Keeps a character's configured stats, equipment, skills and progression, and derives combat
 * limits from formula strings. load reads every value from a property file, then calls the stat
 * setters, the four equip methods and the skill tables in a fixed order. Each base-stat setter and
 * setLevel passes an assignment to the shared evaluator, and refreshLimits then re-evaluates all
 * formula texts, so after any setter the derived values match the latest inputs. Equipping
 * rechecks a four-piece set bonus. The getTotal and rate-bonus getters sum one adjustment field
 * across the four slots plus that bonus, so they need all four slots filled.
 */
package unnamed;

import java.io.IOException;

public final class Hero {
    /**
     * The initial values are kept so that recalcBaseStats and recalcDerivedStats can refund points
     * spent above them.
     */
    public int initialParryLevel;
    public int initialDodgeLevel;
    public int initialValorLevel;
    public int initialCounterLevel;
    public int initialImpertinenceLevel;
    public int initialWeakenArmorLevel;
    public int initialTeleportLevel;
    public int initialHitAgainLevel;
    public int initialVengeanceLevel;
    public int initialStrength;
    public int initialPhysique;
    public int initialToughness;
    public int initialWill;
    /**
     * Formula texts read by load and evaluated by refreshLimits; the setters assign the variables
     * lv, str, eng, con and wil that these formulas can use.
     */
    public String levelUpExpText;
    public String maxHpText;
    public String maxPhysiqueText, energyRegenText, attackText, defenseText, critText, blockText, dodgeText;
    /**
     * The three action indices start at -1, and recalcDerivedStats puts them back to -1.
     */
    public int attributePoints, talentPoints, actionIndexC, actionIndexB, actionIndexA;
    public String heroName;
    /**
     * Shared by the setters, which pass it assignments, and by refreshLimits and load, which
     * evaluate formulas against the values set so far.
     */
    private ExpressionEvaluator2 evaluator;
    /**
     * Four regular skill slots and two extra ones, filled by load from keys numbered from 1.
     */
    public Skill[] skills, extraSkills;

    public int level, currentHp, experience, gold;
    public int strength, energy, constitution, will;
    public int parryLevel, dodgeLevel, valorLevel, counterLevel, impertinenceLevel, weakenArmorLevel, teleportLevel, hitAgainLevel, vengeanceLevel;
    public int moveSpeed;
    public int attackOffset, defenseOffset;
    public int battleStartOffsetX;
    public int battleStartOffsetY;

    /**
     * Written only by refreshLimits.
     */
    public int maxExperience, maxHp, maxPhysique, energyRegen;
    public int attackValue, defenseValue, critRate, blockRate, dodgeRate;

    /**
     * suitBonus is a set item built from Share.assembleConfigs when the four equipped ids match a
     * recipe, and null when a full set matches none.
     */
    public Item weapon, armor, boots, charm, suitBonus;
    public Inventory inventory;
    public SkillBag skillBag;

    public Hero() {
        evaluator = new ExpressionEvaluator2();
        inventory = new Inventory();
        skillBag = new SkillBag();
        skills = new Skill[4];
        extraSkills = new Skill[2];
        actionIndexC = actionIndexB = actionIndexA = -1;
    }

    /**
     * Runs only once all four slots are filled; until then suitBonus keeps its previous value.
     * Each recipe row holds the weapon, armor, boots and charm ids in columns 0 to 3 and the three
     * Item constructor arguments in columns 4 to 6, and the first matching row wins.
     */
    private void refreshSuitBonus(GameContext ctx) {
        if (weapon == null || armor == null || boots == null || charm == null) return;
        String[][] recipes = Share.assembleConfigs;
        // Cleared before the scan so that a set which no longer matches loses its bonus.
        suitBonus = null;
        for (int i = 0; i < recipes.length; i++) {
            if (weapon.id.equals(recipes[i][0]) && armor.id.equals(recipes[i][1])
                    && boots.id.equals(recipes[i][2]) && charm.id.equals(recipes[i][3])) {
                suitBonus = new Item(recipes[i][4], recipes[i][5], recipes[i][6]);
                suitBonus.prepare(ctx);
                break;
            }
        }
    }

    /**
     * Order matters here: the formula texts are read before setLevel, whose refreshLimits
     * evaluates them, and the stat setters run before the skill tables, so skill formulas see the
     * configured level and stats. A value that is not an integer makes Integer.parseInt throw
     * NumberFormatException.
     */
    public final void load(String resList, GameContext ctx) throws IOException {
        PropertyFile cfg = new PropertyFile(resList);
        heroName = cfg.get("名字");
        moveSpeed = Integer.parseInt(cfg.get("移动速度"));
        attackOffset = Integer.parseInt(cfg.get("攻击偏移"));
        defenseOffset = Integer.parseInt(cfg.get("防御偏移"));
        battleStartOffsetX = Integer.parseInt(cfg.get("战斗数值起点水平偏移"));
        battleStartOffsetY = Integer.parseInt(cfg.get("战斗数值起点垂直偏移"));
        initialStrength = Integer.parseInt(cfg.get("初始力量"));
        initialPhysique = Integer.parseInt(cfg.get("初始体力"));
        initialToughness = Integer.parseInt(cfg.get("初始强韧"));
        initialWill = Integer.parseInt(cfg.get("初始意志"));
        initialParryLevel = Integer.parseInt(cfg.get("初始招架等级"));
        initialDodgeLevel = Integer.parseInt(cfg.get("初始闪避等级"));
        initialValorLevel = Integer.parseInt(cfg.get("初始英勇等级"));
        initialCounterLevel = Integer.parseInt(cfg.get("初始反击等级"));
        initialImpertinenceLevel = Integer.parseInt(cfg.get("初始鲁莽等级"));
        initialWeakenArmorLevel = Integer.parseInt(cfg.get("初始破甲等级"));
        initialTeleportLevel = Integer.parseInt(cfg.get("初始瞬步等级"));
        initialHitAgainLevel = Integer.parseInt(cfg.get("初始连击等级"));
        initialVengeanceLevel = Integer.parseInt(cfg.get("初始复仇等级"));
        attributePoints = Integer.parseInt(cfg.get("初始属性点"));
        talentPoints = Integer.parseInt(cfg.get("初始天赋点"));
        levelUpExpText = cfg.get("升级所需经验");
        maxHpText = cfg.get("最大生命值");
        maxPhysiqueText = cfg.get("最大体力值");
        energyRegenText = cfg.get("体力恢复");
        attackText = cfg.get("攻击");
        defenseText = cfg.get("防御");
        critText = cfg.get("爆击率");
        blockText = cfg.get("格挡率");
        dodgeText = cfg.get("闪避率");
        // The level is set only after the formula texts above are read, because setLevel
        // re-evaluates them at once.
        setLevel(Integer.parseInt(cfg.get("初始等级")));
        experience = Integer.parseInt(cfg.get("初始经验"));
        setGold(Integer.parseInt(cfg.get("初始金钱")));

        // Each setter re-runs refreshLimits, so the limits computed after setWill are the first to
        // see all four configured stats.
        setStrength(initialStrength);
        setEnergy(initialPhysique);
        setConstitution(initialToughness);
        setWill(initialWill);
        setParryLevel(initialParryLevel);
        setDodgeLevel(initialDodgeLevel);
        setValorLevel(initialValorLevel);
        setCounterLevel(initialCounterLevel);
        setImpertinenceLevel(initialImpertinenceLevel);
        setWeakenArmorLevel(initialWeakenArmorLevel);
        setTeleportLevel(initialTeleportLevel);
        setHitAgainLevel(initialHitAgainLevel);
        setVengeanceLevel(initialVengeanceLevel);

        // On a fresh hero the first three equips leave suitBonus untouched because a slot is still
        // empty, and the charm completes the set and triggers the recipe scan. An item whose slot
        // number does not fit is dropped without notice.
        equipWeapon(new Item(cfg.get("初始武器")), ctx);
        equipArmor(new Item(cfg.get("初始护甲")), ctx);
        equipBoots(new Item(cfg.get("初始鞋子")), ctx);
        equipCharm(new Item(cfg.get("初始护符")), ctx);

        // Each skill entry has nine fields split on "|". Fields 2, 3, 7 and 8 are formulas
        // evaluated to ints, field 6 is compared with "true", and the eighth constructor argument
        // is false for regular skills.
        for (int n = 0; n < skills.length; n++) {
            String raw = cfg.get("技能" + (n + 1));
            String[] parts = MathUtil.split(raw, "|");
            skills[n] = new Skill(parts[0], parts[1],
                    (int) evaluator.evaluate(parts[2]), (int) evaluator.evaluate(parts[3]),
                    parts[4], parts[5], parts[6].equals("true"), false,
                    (int) evaluator.evaluate(parts[7]), (int) evaluator.evaluate(parts[8]));
        }
        // Extra skills use the same nine-field layout but pass true for that flag.
        for (int n = 0; n < extraSkills.length; n++) {
            String raw = cfg.get("绝技" + (n + 1));
            String[] parts = MathUtil.split(raw, "|");
            extraSkills[n] = new Skill(parts[0], parts[1],
                    (int) evaluator.evaluate(parts[2]), (int) evaluator.evaluate(parts[3]),
                    parts[4], parts[5], parts[6].equals("true"), true,
                    (int) evaluator.evaluate(parts[7]), (int) evaluator.evaluate(parts[8]));
        }

        // Cleared so that a reload replaces the previous starting items instead of adding to them.
        inventory.clear();
        skillBag.clear();
        String itemList = cfg.get("初始物品");
        // Empty entries, such as one left by a trailing comma, are skipped.
        String[] items = MathUtil.split(itemList, ",");
        for (int n = 0; n < items.length; n++)
            if (items[n].length() > 0)
                inventory.add(new Item(items[n]));

        // Runs last so that HP starts at the maxHp derived from the final level and stats.
        setCurrentHp(maxHp);
    }

    /**
     * An item whose slot number is not 1 is ignored and the current weapon stays. Armor, boots and
     * charm use slots 2, 3 and 4 the same way. The item is prepared with the context before it is
     * stored, and then the set bonus is rechecked.
     */
    public final void equipWeapon(Item weapon, GameContext ctx) {
        if (weapon.slot != 1) return;
        weapon.prepare(ctx);
        this.weapon = weapon;
        refreshSuitBonus(ctx);
    }

    public final void equipArmor(Item armor, GameContext ctx) {
        if (armor.slot != 2) return;
        armor.prepare(ctx);
        this.armor = armor;
        refreshSuitBonus(ctx);
    }

    public final void equipBoots(Item boots, GameContext ctx) {
        if (boots.slot != 3) return;
        boots.prepare(ctx);
        this.boots = boots;
        refreshSuitBonus(ctx);
    }

    public final void equipCharm(Item charm, GameContext ctx) {
        if (charm.slot != 4) return;
        charm.prepare(ctx);
        this.charm = charm;
        refreshSuitBonus(ctx);
    }

    /**
     * The assignment lv=... lets level-dependent formulas, such as the experience threshold, use
     * the new level when refreshLimits runs.
     */
    public final void setLevel(int level) {
        this.level = level;
        evaluator.evaluate("lv=" + level);
        refreshLimits();
    }

    /**
     * Called only from addExperience. It refills HP to the new maxHp and grants 10 attribute
     * points and 1 talent point per level.
     */
    private void levelUp() {
        setLevel(level + 1);
        setCurrentHp(maxHp);
        attributePoints += 10;
        talentPoints += 1;
    }

    /**
     * All four base stats follow the same pattern: store the value, assign the evaluator variable
     * (str, eng, con, wil), then recompute the limits, which also re-clamps currentHp.
     */
    public final void setStrength(int strength) {
        this.strength = strength;
        evaluator.evaluate("str=" + strength);
        refreshLimits();
    }

    public final void setEnergy(int energy) {
        this.energy = energy;
        evaluator.evaluate("eng=" + energy);
        refreshLimits();
    }

    public final void setConstitution(int constitution) {
        this.constitution = constitution;
        evaluator.evaluate("con=" + constitution);
        refreshLimits();
    }

    public final void setWill(int will) {
        this.will = will;
        evaluator.evaluate("wil=" + will);
        refreshLimits();
    }

    /**
     * Returns true only on a level-up, and at most one level is gained per call because surplus
     * experience is dropped. Example: experience 90, maxExperience 100 and amount 30 give 120;
     * below level 50, experience becomes 0 and the level rises by one. At level 50 or above,
     * experience is held at maxExperience instead.
     */
    public final boolean addExperience(int amount) {
        if ((experience += amount) >= maxExperience) {
            if (level < 50) {
                experience = 0;
                levelUp();
                return true;
            }
            experience = maxExperience;
        }
        return false;
    }

    /**
     * Applies an upper bound of 9999; addGold goes through here, so totals above it are cut.
     */
    public final void setGold(int gold) {
        this.gold = Math.min(gold, 9999);
    }

    public final void addGold(int amount) {
        setGold(gold + amount);
    }

    /**
     * Clamps into 0..maxHp. For example, -5 becomes 0, and 500 with a maxHp of 320 becomes 320.
     */
    public final void setCurrentHp(int hp) {
        currentHp = Math.min(Math.max(hp, 0), maxHp);
    }

    /**
     * Refunds attribute points by adding back the amount each stat sits above its initial value,
     * then resets the stats. Example: initial strength 5 and current strength 8, with the rest at
     * their initial values, adds 3 points.
     */
    public final void recalcBaseStats() {
        attributePoints += strength + energy + constitution + will
                - initialStrength - initialPhysique - initialToughness - initialWill;
        setStrength(initialStrength);
        setEnergy(initialPhysique);
        setConstitution(initialToughness);
        setWill(initialWill);
    }

    /**
     * Does the same for talent levels and talent points, and also resets the three action indices
     * to -1.
     */
    public final void recalcDerivedStats() {
        talentPoints += parryLevel + dodgeLevel + valorLevel + counterLevel
                + impertinenceLevel + weakenArmorLevel + teleportLevel + hitAgainLevel + vengeanceLevel
                - initialParryLevel - initialDodgeLevel - initialValorLevel
                - initialCounterLevel - initialImpertinenceLevel - initialWeakenArmorLevel
                - initialTeleportLevel - initialHitAgainLevel - initialVengeanceLevel;
        setParryLevel(initialParryLevel);
        setDodgeLevel(initialDodgeLevel);
        setValorLevel(initialValorLevel);
        setCounterLevel(initialCounterLevel);
        setImpertinenceLevel(initialImpertinenceLevel);
        setWeakenArmorLevel(initialWeakenArmorLevel);
        setTeleportLevel(initialTeleportLevel);
        setHitAgainLevel(initialHitAgainLevel);
        setVengeanceLevel(initialVengeanceLevel);
        actionIndexC = actionIndexB = actionIndexA = -1;
    }

    /**
     * Talent levels are capped at 3 and, unlike the base stats, are not passed to the evaluator.
     */
    public final void setParryLevel(int v) { parryLevel = Math.min(v, 3); }
    public final void setDodgeLevel(int v) { dodgeLevel = Math.min(v, 3); }
    public final void setValorLevel(int v) { valorLevel = Math.min(v, 3); }
    public final void setCounterLevel(int v) { counterLevel = Math.min(v, 3); }
    public final void setImpertinenceLevel(int v) { impertinenceLevel = Math.min(v, 3); }
    public final void setWeakenArmorLevel(int v) { weakenArmorLevel = Math.min(v, 3); }
    public final void setTeleportLevel(int v) { teleportLevel = Math.min(v, 3); }
    public final void setHitAgainLevel(int v) { hitAgainLevel = Math.min(v, 3); }
    public final void setVengeanceLevel(int v) { vengeanceLevel = Math.min(v, 3); }

    /**
     * Each getTotal method sums one adjustment field over the four slots, plus suitBonus when it
     * is present. It dereferences every slot, so all four must be equipped.
     */
    public final int getTotalAttack() {
        return weapon.atkAdj + armor.atkAdj + boots.atkAdj + charm.atkAdj + (suitBonus == null ? 0 : suitBonus.atkAdj);
    }
    public final int getTotalDefense() {
        return weapon.defAdj + armor.defAdj + boots.defAdj + charm.defAdj + (suitBonus == null ? 0 : suitBonus.defAdj);
    }
    public final int getTotalMaxEnergy() {
        return weapon.enAdj + armor.enAdj + boots.enAdj + charm.enAdj + (suitBonus == null ? 0 : suitBonus.enAdj);
    }
    public final int getTotalAccuracy() {
        return weapon.crtAdj + armor.crtAdj + boots.crtAdj + charm.crtAdj + (suitBonus == null ? 0 : suitBonus.crtAdj);
    }
    public final int getTotalDodge() {
        return weapon.ddgAdj + armor.ddgAdj + boots.ddgAdj + charm.ddgAdj + (suitBonus == null ? 0 : suitBonus.ddgAdj);
    }
    public final int getTotalCrit() {
        return weapon.bdrAdj + armor.bdrAdj + boots.bdrAdj + charm.bdrAdj + (suitBonus == null ? 0 : suitBonus.bdrAdj);
    }
    public final int getTotalBlock() {
        return weapon.pryAdj + armor.pryAdj + boots.pryAdj + charm.pryAdj + (suitBonus == null ? 0 : suitBonus.pryAdj);
    }
    public final int getTotalEnergyRegen() {
        return weapon.erAdj + armor.erAdj + boots.erAdj + charm.erAdj + (suitBonus == null ? 0 : suitBonus.erAdj);
    }
    public final int getTotalMaxHp() {
        return weapon.hpAdj + armor.hpAdj + boots.hpAdj + charm.hpAdj + (suitBonus == null ? 0 : suitBonus.hpAdj);
    }
    public final int getTotalParryRate() {
        return weapon.parryRateAdj + armor.parryRateAdj + boots.parryRateAdj + charm.parryRateAdj + (suitBonus == null ? 0 : suitBonus.parryRateAdj);
    }
    public final int getTotalJinkRate() {
        return weapon.jinkRateAdj + armor.jinkRateAdj + boots.jinkRateAdj + charm.jinkRateAdj + (suitBonus == null ? 0 : suitBonus.jinkRateAdj);
    }
    /**
     * Each rate bonus counts only once the matching talent level is above 0; at 0 or below it
     * returns 0 without reading the items.
     */
    public final int getValorRateBonus() {
        if (valorLevel <= 0) return 0;
        return weapon.valorRateAdj + armor.valorRateAdj + boots.valorRateAdj + charm.valorRateAdj + (suitBonus == null ? 0 : suitBonus.valorRateAdj);
    }
    public final int getCounterRateBonus() {
        if (counterLevel <= 0) return 0;
        return weapon.counterattackRateAdj + armor.counterattackRateAdj + boots.counterattackRateAdj + charm.counterattackRateAdj + (suitBonus == null ? 0 : suitBonus.counterattackRateAdj);
    }
    public final int getImpertinenceRateBonus() {
        if (impertinenceLevel <= 0) return 0;
        return weapon.impertinenceRateAdj + armor.impertinenceRateAdj + boots.impertinenceRateAdj + charm.impertinenceRateAdj + (suitBonus == null ? 0 : suitBonus.impertinenceRateAdj);
    }
    public final int getWeakenArmorRateBonus() {
        // This bonus is also 0 while GameState reports suspended.
        if (GameState.isSuspended()) return 0;
        if (weakenArmorLevel <= 0) return 0;
        return weapon.weakenArmorRateAdj + armor.weakenArmorRateAdj + boots.weakenArmorRateAdj + charm.weakenArmorRateAdj + (suitBonus == null ? 0 : suitBonus.weakenArmorRateAdj);
    }
    public final int getTeleportRateBonus() {
        if (teleportLevel <= 0) return 0;
        return weapon.teleportRateAdj + armor.teleportRateAdj + boots.teleportRateAdj + charm.teleportRateAdj + (suitBonus == null ? 0 : suitBonus.teleportRateAdj);
    }
    public final int getHitAgainRateBonus() {
        if (hitAgainLevel <= 0) return 0;
        return weapon.hitAgainRateAdj + armor.hitAgainRateAdj + boots.hitAgainRateAdj + charm.hitAgainRateAdj + (suitBonus == null ? 0 : suitBonus.hitAgainRateAdj);
    }
    public final int getVengeanceRateBonus() {
        if (vengeanceLevel <= 0) return 0;
        return weapon.vengeanceRateAdj + armor.vengeanceRateAdj + boots.vengeanceRateAdj + charm.vengeanceRateAdj + (suitBonus == null ? 0 : suitBonus.vengeanceRateAdj);
    }

    /**
     * Re-evaluates every formula text against the evaluator's current variables, then re-clamps
     * currentHp so that it stays within a possibly lowered maxHp.
     */
    private void refreshLimits() {
        maxExperience = (int) evaluator.evaluate(levelUpExpText);
        maxHp = (int) evaluator.evaluate(maxHpText);
        maxPhysique = (int) evaluator.evaluate(maxPhysiqueText);
        energyRegen = (int) evaluator.evaluate(energyRegenText);
        attackValue = (int) evaluator.evaluate(attackText);
        defenseValue = (int) evaluator.evaluate(defenseText);
        critRate = (int) evaluator.evaluate(critText);
        blockRate = (int) evaluator.evaluate(blockText);
        dodgeRate = (int) evaluator.evaluate(dodgeText);
        setCurrentHp(currentHp);
    }
}
