/*
 * Builds an enemy combatant from its own property file plus a shared config table, and evaluates
 * every numeric field through the script engine. It parses skills, drops, carried items, an
 * optional ultimate and talents. The level is rolled and stored in the script engine before the
 * stat formulas run. In battle, isDone and endTurn pick actions by AI type; die pays experience,
 * gold and random drops into the battle.
 */
package unnamed;

import java.io.IOException;

/**
 * 怪物
 */
public final class Monster extends BattleUnit {
	private String[] dropNames;
	private int[] dropRates;
	private int aiType;
	private int exp;
	private int gold;
	private int enemyId;

	/**
	 * Shared by all monsters and loaded once in the static block; it supplies the formulas for hp,
	 * regen, attack, defense, crit rate, exp and gold.
	 */
	private static PropertyFile configTable;
    private Hero hero;

    static {
        try {
            configTable = new PropertyFile("/str/config_enemy.str");
        } catch (IOException e) {
            // On a load failure the trace is printed and configTable is left unassigned.
            e.printStackTrace();
        }
    }

	/**
	 * 怪物
	 */
	public Monster(AnimSet[] animSets, int i, PropertyFile monsterPropertyFile, BattleCanvas battleCanvas, Hero hero) {
		// The AnimSet is picked by index i; the constructor then reuses i as a loop counter, so
		// its first value is kept in enemyId.
		super(animSets[i],
				Integer.parseInt(monsterPropertyFile.get("移动速度")),
				Integer.parseInt(monsterPropertyFile.get("攻击偏移")),
				Integer.parseInt(monsterPropertyFile.get("防御偏移")), battleCanvas);
		this.enemyId = i;
		this.hero = hero;

		inventory = new Inventory();
		stats = new SkillBag();

        int j;

        // Each comma-separated entry is a "|"-separated list of nine fields, read in order 0..8
        // through the pre-incremented j, which relies on Java evaluating arguments left to right.
        // Fields 2, 3, 7 and 8 are script expressions, and field 6 is true only when it is exactly
        // "true". A blank entry leaves null in skills.
        String[] normalSkillProperty = MathUtil.split(monsterPropertyFile.get("普通技能"), ",");
        skills = new Skill[normalSkillProperty.length];
        for (i = 0; i < normalSkillProperty.length; i++) {
            normalSkillProperty[i] = normalSkillProperty[i].trim();
            String[] normalSkillProperties = MathUtil.split(normalSkillProperty[i], "|");
            if (normalSkillProperty[i].length() > 0) {
                skills[i] = new Skill(normalSkillProperties[(j = 0)], normalSkillProperties[++j], (int) scriptEngine.evaluate(normalSkillProperties[++j]), (int) scriptEngine.evaluate(normalSkillProperties[++j]), normalSkillProperties[++j], normalSkillProperties[++j], normalSkillProperties[++j].equals("true"), false, (int) scriptEngine.evaluate(normalSkillProperties[++j]), (int) scriptEngine.evaluate(normalSkillProperties[++j]));
            }
        }

        // Each drop entry gives a name and, as its first argument, a percent chance. Blank entries
        // leave a null name, which die skips.
        String[] dropProperty = MathUtil.split(monsterPropertyFile.get("掉落物品"), ",");
        dropNames = new String[dropProperty.length];
        dropRates = new int[dropProperty.length];
        for (i = 0; i < dropProperty.length; i++) {
            dropProperty[i] = dropProperty[i].trim();
            if (dropProperty[i].length() > 0) {
                dropNames[i] = Share.extractName(dropProperty[i]);
                dropRates[i] = (int) scriptEngine.evaluate(Share.parseArgs(dropProperty[i])[0]);
            }
        }

        // Each non-empty entry adds an Item built from the name and its first argument evaluated
        // as an expression.
        String[] carryProperty = MathUtil.split(monsterPropertyFile.get("携带物品"), ",");
        for (i = 0; i < carryProperty.length; i++) {
            if (carryProperty[i].length() > 0) {
                inventory.add(new Item(Share.extractName(carryProperty[i]),
                        (int) scriptEngine.evaluate(Share.parseArgs(carryProperty[i])[0])));
            }
        }

        String extraSkillSource;
        // The ultimate uses the same nine-field layout but passes true as the eighth argument. Its
        // chargeCost becomes maxCharge, which makes tryNormalSkill switch to charge-based skills
        // once charge reaches it. A blank value leaves extraSkills and maxCharge as the base class
        // holds them.
        if ((extraSkillSource = monsterPropertyFile.get("终极技能").trim()).length() > 0) {
            String[] extraSkillProperties = MathUtil.split(extraSkillSource, "|");
            extraSkills = new Skill[1];
            extraSkills[i = 0] = new Skill(extraSkillProperties[(j = 0)], extraSkillProperties[++j], (int) scriptEngine.evaluate(extraSkillProperties[++j]), (int) scriptEngine.evaluate(extraSkillProperties[++j]), extraSkillProperties[++j], extraSkillProperties[++j], extraSkillProperties[++j].equals("true"), true, (int) scriptEngine.evaluate(extraSkillProperties[++j]), (int) scriptEngine.evaluate(extraSkillProperties[++j]));
            maxCharge = extraSkills[i].chargeCost;
        }

		int lowestLevel = (int) scriptEngine.evaluate(monsterPropertyFile.get("最低等级"));
		int highestLevel = (int) scriptEngine.evaluate(monsterPropertyFile.get("最高等级"));
        label = monsterPropertyFile.get("名字");

        // The rolled level is capped at hero.level - 15 but never drops below the lowest level.
        // Example: range 5..10 and hero level 18 give min(roll, 3) = 3, then max(3, 5) = 5.
        // Because lv is set here, any config formula below that uses lv sees this monster's level.
        scriptEngine.evaluate("lv=" + Math.max(Math.min(MathUtil.randomInt(lowestLevel, highestLevel), (hero.level - 15)), lowestLevel));

		// Max hp is the shared formula plus a random correction between the file's minimum and
		// maximum.
		baseMaxHp = (int) scriptEngine.evaluate(configTable.get("生命值"))
				+ MathUtil.randomInt((int) scriptEngine.evaluate(monsterPropertyFile.get("最小生命修正值")),
				(int) scriptEngine.evaluate(monsterPropertyFile.get("最大生命修正值")));
		baseMaxEnergy = (int) scriptEngine.evaluate(monsterPropertyFile.get("体力值"));
		// The correction can be negative, so regen is floored at 0.
		baseRegen = Math.max((int) scriptEngine.evaluate(configTable.get("体力恢复"))
						+ MathUtil.randomInt((int) scriptEngine.evaluate(monsterPropertyFile.get("最小体力恢复修正值")),
						(int) scriptEngine.evaluate(monsterPropertyFile.get("最大体力恢复修正值"))),
				0);
		baseAttack = (int) scriptEngine.evaluate(configTable.get("攻击"));
		baseDefense = (int) (scriptEngine.evaluate(configTable.get("防御"))
				+ MathUtil.randomInt((int) scriptEngine.evaluate(monsterPropertyFile.get("最小防御修正值")),
				(int) scriptEngine.evaluate(monsterPropertyFile.get("最大防御修正值"))));
		baseParry = (int) scriptEngine.evaluate(monsterPropertyFile.get("格挡率"));
		baseDodge = (int) scriptEngine.evaluate(monsterPropertyFile.get("闪避率"));
		baseAccuracy = (int) scriptEngine.evaluate(configTable.get("爆击率"));
		exp = (int) scriptEngine.evaluate(configTable.get("经验值"))
				+ MathUtil.randomInt((int) scriptEngine.evaluate(monsterPropertyFile.get("最小经验修正值")),
				(int) scriptEngine.evaluate(monsterPropertyFile.get("最大经验修正值")));
		gold = (int) scriptEngine.evaluate(configTable.get("金钱"))
				+ MathUtil.randomInt((int) scriptEngine.evaluate(monsterPropertyFile.get("最小金钱修正值")),
				(int) scriptEngine.evaluate(monsterPropertyFile.get("最大金钱修正值")));
		// Any AI text other than the two known values falls back to type 0.
		aiType = parseAiType(monsterPropertyFile.get("AI类型"));
		effectOffsetX = (int) scriptEngine.evaluate(monsterPropertyFile.get("战斗数值起点水平偏移"));
		effectOffsetY = (int) scriptEngine.evaluate(monsterPropertyFile.get("战斗数值起点垂直偏移"));
		// Hp starts full, once baseMaxHp is known.
		setHp(baseMaxHp);

        // Each talent is written as name(args), and its first argument is capped at 3. Parry and
        // dodge add +3/+6/+10 at once, so repeated entries add up. The other talents only store a
        // level, which a later entry overwrites. Levels below 1 match no case and add nothing.
        String[] talentProperty = MathUtil.split(monsterPropertyFile.get("天赋技能"), ",");
		for (i = 0; i < talentProperty.length; i++) {
			talentProperty[i] = talentProperty[i].trim();
			if (talentProperty[i].length() > 0) {
				if (Share.extractName(talentProperty[i]).equals("招架")) {
					switch (Math.min((int) scriptEngine.evaluate(Share.parseArgs(talentProperty[i])[0]), 3)) {
						case 1:
							baseParry += 3;
							break;
						case 2:
							baseParry += 6;
							break;
						case 3:
							baseParry += 10;
							break;
					}
				} else if (Share.extractName(talentProperty[i]).equals("闪避")) {
					switch (Math.min((int) scriptEngine.evaluate(Share.parseArgs(talentProperty[i])[0]), 3)) {
						case 1:
							baseDodge += 3;
							break;
						case 2:
							baseDodge += 6;
							break;
						case 3:
							baseDodge += 10;
							break;
					}
				} else if (Share.extractName(talentProperty[i]).equals("英勇")) {
					valorLevel = Math.min((int) scriptEngine.evaluate(Share.parseArgs(talentProperty[i])[0]), 3);
				} else if (Share.extractName(talentProperty[i]).equals("反击")) {
					counterLevel = Math.min((int) scriptEngine.evaluate(Share.parseArgs(talentProperty[i])[0]), 3);
				} else if (Share.extractName(talentProperty[i]).equals("鲁莽")) {
					impertinenceLevel = Math.min((int) scriptEngine.evaluate(Share.parseArgs(talentProperty[i])[0]), 3);
				} else if (Share.extractName(talentProperty[i]).equals("破甲")) {
					weakenArmorLevel = Math.min((int) scriptEngine.evaluate(Share.parseArgs(talentProperty[i])[0]), 3);
				} else if (Share.extractName(talentProperty[i]).equals("瞬步")) {
					teleportLevel = Math.min((int) scriptEngine.evaluate(Share.parseArgs(talentProperty[i])[0]), 3);
				} else if (Share.extractName(talentProperty[i]).equals("连技")) {
					hitAgainLevel = Math.min((int) scriptEngine.evaluate(Share.parseArgs(talentProperty[i])[0]), 3);
				} else if (Share.extractName(talentProperty[i]).equals("复仇")) {
					vengeanceLevel = Math.min((int) scriptEngine.evaluate(Share.parseArgs(talentProperty[i])[0]), 3);
				}
			}
		}
		// Each stored level turns into a bonus on the inherited base rate. For example, counter
		// level 2 adds 34.
		switch (valorLevel) {
			case 1:
				baseValorRate += 13;
				break;
			case 2:
				baseValorRate += 26;
				break;
			case 3:
				baseValorRate += 40;
				break;
		}
		switch (counterLevel) {
			case 1:
				baseCounterRate += 17;
				break;
			case 2:
				baseCounterRate += 34;
				break;
			case 3:
				baseCounterRate += 50;
				break;
		}
		switch (impertinenceLevel) {
			case 1:
				baseImpertinenceRate += 10;
				break;
			case 2:
				baseImpertinenceRate += 20;
				break;
			case 3:
				baseImpertinenceRate += 30;
				break;
		}
		switch (weakenArmorLevel) {
			case 1:
				baseWeakenArmorRate += 8;
				break;
			case 2:
				baseWeakenArmorRate += 16;
				break;
			case 3:
				baseWeakenArmorRate += 25;
				break;
		}
		switch (teleportLevel) {
			case 1:
				baseTeleportRate += 7;
				break;
			case 2:
				baseTeleportRate += 14;
				break;
			case 3:
				baseTeleportRate += 40;
				break;
		}
		switch (hitAgainLevel) {
			case 1:
				baseHitAgainRate += 8;
				break;
			case 2:
				baseHitAgainRate += 16;
				break;
			case 3:
				baseHitAgainRate += 25;
				break;
		}
		switch (vengeanceLevel) {
			case 1:
				baseVengeanceRate += 7;
				break;
			case 2:
				baseVengeanceRate += 11;
				break;
			case 3:
				baseVengeanceRate += 15;
				break;
		}
		// The rates are capped at 100, so each stays a usable percentage.
		baseValorRate = Math.min(baseValorRate, 100);
		baseCounterRate = Math.min(baseCounterRate, 100);
		baseImpertinenceRate = Math.min(baseImpertinenceRate, 100);
		baseWeakenArmorRate = Math.min(baseWeakenArmorRate, 100);
		baseTeleportRate = Math.min(baseTeleportRate, 100);
		baseHitAgainRate = Math.min(baseHitAgainRate, 100);
		baseVengeanceRate = Math.min(baseVengeanceRate, 100);
	}

	/**
	 * The monster acts only when it is active, the battle is running and its energy is full; the
	 * base class still decides the return value. Type 0 always tries a normal skill. Type 1 first
	 * checks for the inventory item found under id 1.
	 */
	public final boolean isDone() {
		if (isActive() && battle.inBattle && energy == getMaxEnergy()) {
			switch (aiType) {
				case 0:
					tryNormalSkill();
					break;
				case 1:
					Item item1;
					// Integer percent. Example: hp 35 of 200 gives 17, which takes the 20% branch.
					int hpPercent = hp * 100 / getMaxHp();

					if ((item1 = inventory.findItem(1)) != null) {
						if (hpPercent <= 20) {
							// At 20% or below, the item is used 30% of the time and otherwise the
							// monster falls back to a normal skill.
							if (MathUtil.chance(30, 100)) {
								useItem(item1);
								break;
							}
							tryNormalSkill();
							break;
						}

                        // hp <= 40%: 50% chance to use the item
						if (hpPercent <= 40) {
							if (MathUtil.chance(50, 100)) {
								useItem(item1);
								break;
							}
							tryNormalSkill();
							break;
						}
						tryNormalSkill();
						break;
					}
					tryNormalSkill();
					break;
			}
		}
		return super.isDone();
	}

	public final void die() {
		// The monster with index 9 sets the hero's hp to Share.heroRunSpeed and ends the battle
		// before the normal death handling.
		if (enemyId == 9) {
			hero.setCurrentHp(Share.heroRunSpeed);
			battle.exitBattle();
		}
		super.die();
		// Rewards are paid only when battle.host is set. When the first flag is set, exp << 2 pays
		// four times as much, so 30 becomes 120. Gold is paid only by non-zero AI types, and each
		// drop is rolled separately.
		if (battle.host != null) {
			battle.addExp(RolePlayingCanvas.isFirstFlagSet() ? exp << 2 : exp);
			if (aiType != 0) {
				battle.addGold(RolePlayingCanvas.isFirstFlagSet() ? gold << 2 : gold);
			}
			for (int i = 0; i < dropNames.length; i++) {
				if (dropNames[i] != null && MathUtil.chance(dropRates[i], 100)) {
					battle.addDrop(new Item(dropNames[i]));
				}
			}
			return;
		}
	}

	/**
	 * Returns true only when it tried the ultimate, which happens once charge has reached its
	 * cost.
	 */
	private boolean tryUltimate() {
		if (extraSkills != null && charge >= extraSkills[0].chargeCost) {
			tryUseSkill(extraSkills[0]);
			return true;
		}
		return false;
	}

	/**
	 * Chooses at random among the eligible skills in two passes. If there is no maxCharge, or
	 * charge is below it, the eligible skills are non-charge skills the current energy can pay
	 * for; otherwise they are charge skills the current charge covers. The first pass counts them
	 * and the second uses the pick-th one. Example: with 3 eligible and a pick of 2, the second
	 * eligible skill in array order is used.
	 */
	private boolean tryNormalSkill() {
		int count = 0;
		int currentEnergy = energy;
		int currentCharge;
		int threshold;
		if ((threshold = maxCharge) <= 0 || (currentCharge = charge) < threshold) {
			for (int k = 0; k < skills.length; k++) {
				if (skills[k] != null && !skills[k].usesCharge && currentEnergy >= skills[k].energyCost) {
					count++;
				}
			}
		} else {
			for (int k = 0; k < skills.length; k++) {
				if (skills[k] != null && skills[k].usesCharge && currentCharge >= skills[k].chargeCost) {
					count++;
				}
			}
		}
		if (count > 0) {
			int k = 0;
			for (int pick = MathUtil.randomInt(1, count), i1 = 0; i1 < skills.length; i1++) {
				// This repeats the counting condition for each skill, so the pick-th match here is
				// the same skill counted above.
				if (skills[i1] != null && (threshold <= 0 || charge < threshold ? !skills[i1].usesCharge && currentEnergy >= skills[i1].energyCost : skills[i1].usesCharge && charge >= skills[i1].chargeCost) && ++k == pick) {
					tryUseSkill(skills[i1]);
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}

	private static int parseAiType(String str) {
		if (str.equals("动物")) {
			return 0;
		}
		if (str.equals("人类")) {
			return 1;
		}
		return 0;
	}

	/**
	 * Extra actions are tried only while attacking and when flag is false; the base turn end
	 * always runs afterwards.
	 */
	public final void endTurn(boolean flag) {
		if (isAttacking() && !flag) {
			switch (aiType) {
				case 0:
				case 1:
					if (tryUltimate()) {
						break;
					}
					// After a failed ultimate, a normal skill is tried 65% of the time, or every
					// time when Share.birdFlySpeed is non-zero.
					if (MathUtil.chance(65, 100) || Share.birdFlySpeed != 0) {
						tryNormalSkill();
					}
					break;
				default:
			}
		}
		super.endTurn(flag);
	}
}
