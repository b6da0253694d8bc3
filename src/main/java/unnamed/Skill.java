/*
 * Immutable description of one battle skill, all set once by the constructor: its name and
 * animation, a damage range with two expression strings, whether it is ranged or spends charge,
 * and its energy and charge costs.
 */
package unnamed;

public final class Skill {
	public final String name;
	public final String animation;
	public final int minDamage;
	public final int maxDamage;
	public final String damageExpr;
	public final String breakExpr;
	public final boolean ranged;
	public final boolean usesCharge;
	public final int energyCost;
	public final int chargeCost;

	public Skill(String name, String animation, int minDamage, int maxDamage, String damageExpr, String breakExpr, boolean ranged, boolean usesCharge, int energyCost, int chargeCost) {
		this.name = name;
		this.animation = animation;
		this.minDamage = minDamage;
		this.maxDamage = maxDamage;
		this.damageExpr = damageExpr;
		this.breakExpr = breakExpr;
		this.ranged = ranged;
		this.usesCharge = usesCharge;
		this.energyCost = energyCost;
		this.chargeCost = chargeCost;
	}
}
