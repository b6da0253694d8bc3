/*
 * Holds a fighter's stat bonuses and passive rates, and the effect of at most one used item at a
 * time. `applyItem` first takes the previous item's adjustments back out, then adds the new item's
 * and starts a countdown. `activeTick` runs that countdown down, and `update` removes the item
 * once it reaches zero. The rate getters report their adjustment only for a positive level.
 */
package unnamed;

public final class SkillBag {
	/**
	 * Number of `activeTick` calls an item's effect lasts before `update` removes it.
	 */
	private static final int ITEM_TICKS = 200;

	public int attackBonus;
	public int defenseBonus;
	public int accuracyBonus;
	public int parryBonus;
	public int parryBuff;
	public int dodgeBonus;
	public int dodgeBuff;
	public int critBonus;
	public int maxHpBonus;
	public int maxEnergyBonus;
	public int regenBonus;

	public int valorAdj;
	public int counterAdj;
	public int impertinenceAdj;
	public int weakenArmorAdj;
	public int teleportAdj;
	public int hitAgainAdj;
	public int vengeanceAdj;

	private Item item;
	private int itemTicks;

	public final void applyItem(Item used) {
		// Subtracting the old item first keeps bonuses from stacking when a second item is used
		// before the first runs out.
		refresh();
		item = used;
		itemTicks = ITEM_TICKS;
		adjust(1);
	}

	public final void update() {
		// The item stays applied at zero ticks until `update` is called, so the removal happens on
		// the caller's schedule.
		if (item != null && itemTicks <= 0) {
			refresh();
		}
	}

	public final void activeTick() {
		if (itemTicks > 0) {
			itemTicks--;
		}
	}

	public final void idleTick() {
	}

	public final void refresh() {
		if (item != null) {
			adjust(-1);
			item = null;
		}
	}

	public final void clear() {
		// Drops the item without calling `adjust(-1)`; this is safe here only because every bonus
		// is zeroed on the following lines anyway.
		item = null;
		itemTicks = 0;
		attackBonus = defenseBonus = accuracyBonus = parryBonus = parryBuff = dodgeBonus = dodgeBuff = critBonus = maxHpBonus = maxEnergyBonus = regenBonus = 0;
		valorAdj = counterAdj = impertinenceAdj = weakenArmorAdj = teleportAdj = hitAgainAdj = vengeanceAdj = 0;
	}

	/**
	 * Adds with sign 1 and subtracts with sign -1 from the same item fields, so apply followed by
	 * `refresh` restores each bonus. For example, `attackBonus` 5 with `atkAdj` 3 goes to 8 and
	 * back to 5.
	 */
	private void adjust(int sign) {
		attackBonus += sign * item.atkAdj;
		defenseBonus += sign * item.defAdj;
		accuracyBonus += sign * item.crtAdj;
		critBonus += sign * item.bdrAdj;
		parryBuff += sign * item.pryAdj;
		dodgeBuff += sign * item.ddgAdj;
		maxHpBonus += sign * item.hpAdj;
		maxEnergyBonus += sign * item.enAdj;
		regenBonus += sign * item.erAdj;
	}

	/**
	 * Level 0 or below yields 0 whatever the adjustment, so a skill the fighter lacks never
	 * triggers.
	 */
	public final int valorRate(int level) {
		return level > 0 ? valorAdj : 0;
	}

	public final int counterRate(int level) {
		return level > 0 ? counterAdj : 0;
	}

	public final int impertinenceRate(int level) {
		return level > 0 ? impertinenceAdj : 0;
	}

	public final int weakenArmorRate(int level) {
		return level > 0 ? weakenArmorAdj : 0;
	}

	public final int teleportRate(int level) {
		return level > 0 ? teleportAdj : 0;
	}

	public final int hitAgainRate(int level) {
		return level > 0 ? hitAgainAdj : 0;
	}

	public final int vengeanceRate(int level) {
		return level > 0 ? vengeanceAdj : 0;
	}
}
