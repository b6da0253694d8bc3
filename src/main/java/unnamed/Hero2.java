package unnamed;

public final class Hero2 extends BattleUnit {
	private static final int[][] TALENT_RATES = {
		{0, 13, 26, 40}, {0, 17, 34, 50}, {0, 10, 20, 30}, {0, 8, 16, 25}, {0, 7, 14, 40}, {0, 8, 16, 25}, {0, 7, 11, 15}};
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
		maxCharge = getHighThreshold();
		baseMaxHp = hero.maxHp + hero.getTotalMaxHp();
		baseMaxEnergy = hero.maxPhysique + hero.getTotalSpeed();
		baseRegen = hero.hpRegen + hero.getTotalHpRegen();
		baseAttack = hero.attackValue + hero.getTotalAttack();
		baseDefense = hero.defenseValue + hero.getTotalDefense();
		baseAccuracy = hero.critRate + hero.getTotalAccuracy();
		baseCrit = hero.getTotalCrit();
		baseParry = hero.blockRate + hero.getTotalBlock() + GUARD_RATES[hero.summonBonus];
		baseDodge = hero.dodgeRate + hero.getTotalDodge() + GUARD_RATES[hero.bonusDodge];
		tempo = hero.bonusBerserk;
		cooldown = hero.bonusRage;
		priority = hero.bonusArmorBreak;
		guard = hero.bonusStep;
		stance = hero.bonusCombo;
		baseDefenseBreak = hero.bonusRevive;
		baseCounter = hero.bonusHeroic;
		baseKnockback = TALENT_RATES[0][tempo];
		baseResist = TALENT_RATES[1][cooldown];
		baseStun = TALENT_RATES[2][priority];
		baseRage = TALENT_RATES[3][guard];
		baseHpCap = TALENT_RATES[4][stance];
		baseFocus = TALENT_RATES[5][baseDefenseBreak];
		baseRegenBonus = TALENT_RATES[6][baseCounter];
		stats.parryBonus = hero.getTotalCounter();
		stats.dodgeBonus = hero.getTotalLifesteal();
		stats.valorAdj = hero.getSummonBonus();
		stats.counterAdj = hero.getDodgeBonus();
		stats.impertinenceAdj = hero.getBerserkBonus();
		stats.weakenArmorAdj = hero.getRageBonus();
		stats.teleportAdj = hero.getArmorBreakBonus();
		stats.hitAgainAdj = hero.getStepBonus();
		stats.vengeanceAdj = hero.getComboBonus();
		effectOffsetX = hero.battleStartOffsetX;
		effectOffsetY = hero.battleStartOffsetY;
		setHp(hero.currentHp);
	}

	public final void openTab(int index) {
		tryUseSkill(skills[index]);
	}

	public final boolean tryAdvance(int index) {
		return tryUseSkill(extraSkills[index]);
	}

	public final int getLowThreshold() {
		return extraSkills[0].chargeCost;
	}

	public final int getHighThreshold() {
		return extraSkills[1].chargeCost;
	}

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
			battle.runScript("dialogBox.setText(" + tips[tipIndex++] + ");dialogBox.showDialog()", this);
		}
	}
}
