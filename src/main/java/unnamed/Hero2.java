/*
 * A battle unit built from a Hero. The constructor copies the hero's name, inventory, skills and
 * base stats, adding the hero's equipment totals from its getTotal methods. It turns each talent
 * level into a percentage through fixed tables. Ultimate skills live in extraSkills, and the
 * charge costs of the first two act as low and high thresholds. nextAction shakes the battle view
 * when a queued ultimate is consumed, and onStateChanged feeds the tip lines one at a time into
 * the battle's dialog script.
 */
package unnamed;

public final class Hero2 extends BattleUnit {
	/**
	 * Rows follow the order of the seven talents read below: valor, counter, impertinence, weaken
	 * armor, teleport, hit again and vengeance. The column is the talent level, so levels must
	 * stay within 0 to 3. Example: counter level 2 gives 34.
	 */
	private static final int[][] TALENT_RATES = {
		{0, 13, 26, 40}, {0, 17, 34, 50}, {0, 10, 20, 30}, {0, 8, 16, 25}, {0, 7, 14, 40}, {0, 8, 16, 25}, {0, 7, 11, 15}};
	/**
	 * Added to both parry and dodge according to their levels, 0 to 3. Level 3 adds 10.
	 */
	private static final int[] GUARD_RATES = {0, 3, 6, 10};

	private final String[] tips;
	private int tipIndex;

	public Hero2(AnimSet animSet, BattleCanvas battle, Hero hero, String[] tips) {
		super(animSet, hero.moveSpeed, hero.attackOffset, hero.defenseOffset, battle);
		this.tips = tips;
		label = hero.heroName;
		inventory = hero.inventory;
		stats = hero.skillBag;
		skills = hero.skills;
		extraSkills = hero.extraSkills;
		// maxCharge is the charge cost of the second ultimate, so extraSkills must hold at least
		// two entries.
		maxCharge = getHighThreshold();
		baseMaxHp = hero.maxHp + hero.getTotalMaxHp();
		baseMaxEnergy = hero.maxPhysique + hero.getTotalMaxEnergy();
		baseRegen = hero.energyRegen + hero.getTotalEnergyRegen();
		baseAttack = hero.attackValue + hero.getTotalAttack();
		baseDefense = hero.defenseValue + hero.getTotalDefense();
		baseAccuracy = hero.critRate + hero.getTotalAccuracy();
		baseCrit = hero.getTotalCrit();
		baseParry = hero.blockRate + hero.getTotalBlock() + GUARD_RATES[hero.parryLevel];
		baseDodge = hero.dodgeRate + hero.getTotalDodge() + GUARD_RATES[hero.dodgeLevel];
		valorLevel = hero.valorLevel;
		counterLevel = hero.counterLevel;
		impertinenceLevel = hero.impertinenceLevel;
		weakenArmorLevel = hero.weakenArmorLevel;
		teleportLevel = hero.teleportLevel;
		hitAgainLevel = hero.hitAgainLevel;
		vengeanceLevel = hero.vengeanceLevel;
		baseValorRate = TALENT_RATES[0][valorLevel];
		baseCounterRate = TALENT_RATES[1][counterLevel];
		baseImpertinenceRate = TALENT_RATES[2][impertinenceLevel];
		baseWeakenArmorRate = TALENT_RATES[3][weakenArmorLevel];
		baseTeleportRate = TALENT_RATES[4][teleportLevel];
		baseHitAgainRate = TALENT_RATES[5][hitAgainLevel];
		baseVengeanceRate = TALENT_RATES[6][vengeanceLevel];
		stats.parryBonus = hero.getTotalParryRate();
		stats.dodgeBonus = hero.getTotalJinkRate();
		stats.valorAdj = hero.getValorRateBonus();
		stats.counterAdj = hero.getCounterRateBonus();
		stats.impertinenceAdj = hero.getImpertinenceRateBonus();
		stats.weakenArmorAdj = hero.getWeakenArmorRateBonus();
		stats.teleportAdj = hero.getTeleportRateBonus();
		stats.hitAgainAdj = hero.getHitAgainRateBonus();
		stats.vengeanceAdj = hero.getVengeanceRateBonus();
		effectOffsetX = hero.battleStartOffsetX;
		effectOffsetY = hero.battleStartOffsetY;
		setHp(hero.currentHp);
	}

	public final void useSkill(int index) {
		tryUseSkill(skills[index]);
	}

	public final boolean tryUltimate(int index) {
		return tryUseSkill(extraSkills[index]);
	}

	public final int getLowThreshold() {
		return extraSkills[0].chargeCost;
	}

	public final int getHighThreshold() {
		return extraSkills[1].chargeCost;
	}

	/**
	 * Reads the head of the queue before the base call. If the base call acted and that head is
	 * gone from the queue, and the head is one of the extraSkills (compared by identity), the
	 * shake index is that skill's position.
	 */
	public final boolean nextAction() {
		Object next = skillQueue.size() > 0 ? skillQueue.firstElement() : null;
		boolean acted = super.nextAction();
		if (acted && next != null && !skillQueue.contains(next)) {
			for (int i = 0; i < extraSkills.length; i++) {
				if (next == extraSkills[i]) {
					battle.startShake(i);
				}
			}
		}
		return acted;
	}

	public final void die() {
		battle.activeActor = this;
		targetX = getX();
		super.die();
	}

	public final void onStateChanged() {
		if (tips != null && tipIndex < tips.length) {
			// Each call consumes one tip. The tip text is pasted as-is between the setText
			// parentheses of the script.
			battle.runScript("dialogBox.setText(" + tips[tipIndex++] + ");dialogBox.showDialog()", this);
		}
	}
}
