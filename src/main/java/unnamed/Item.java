/*
 * An item described by name. The two-argument constructor looks the name up in the rows of
 * Share.itemConfigs, which hold id, name, slot, use type, hp value, description and two scripts.
 * When no row matches, the defaults stay in place. prepare hands the first script to a
 * GameContext, and applyTo runs the use script on a battle unit.
 */
package unnamed;

public final class Item {
	public String id = "";
	public final String name;
	public int count;
	public int slot;
	public int useType;
	public int hpValue;
	public String description = "";
	private String script = "";
	private String useScript = "";

	public int hpAdj;
	public int enAdj;
	public int erAdj;
	public int atkAdj;
	public int defAdj;
	public int pryAdj;
	public int ddgAdj;
	public int crtAdj;
	public int bdrAdj;
	public int parryRateAdj;
	public int jinkRateAdj;
	public int valorRateAdj;
	public int counterattackRateAdj;
	public int impertinenceRateAdj;
	public int weakenArmorRateAdj;
	public int teleportRateAdj;
	public int hitAgainRateAdj;
	public int vengeanceRateAdj;

	public Item(String name) {
		this(name, 1);
	}

	public Item(String name, int count) {
		this.name = name;
		this.count = count;
		String[][] configs = Share.itemConfigs;
		for (int i = 0; i < configs.length; i++) {
			if (configs[i][1].equals(name)) {
				id = configs[i][0];
				// Columns 2 to 4 hold numeric text. A non-number throws NumberFormatException out
				// of the constructor.
				slot = Integer.parseInt(configs[i][2]);
				useType = Integer.parseInt(configs[i][3]);
				hpValue = Integer.parseInt(configs[i][4]);
				description = configs[i][5];
				script = configs[i][6];
				useScript = configs[i][7];
				break;
			}
		}
	}

	/**
	 * Builds an item without the config lookup, so id, slot, use type and use script keep their
	 * defaults.
	 */
	public Item(String name, String description, String script) {
		this.name = name;
		this.count = 1;
		this.description = description;
		this.script = script;
	}

	public final void prepare(GameContext ctx) {
		ctx.runScript(script, this);
	}

	public final void applyTo(BattleUnit unit) {
		unit.runScript(useScript, this);
	}
}
