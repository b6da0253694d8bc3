/*
 * Battle checks, run in the emulator, for each combat talent. Before each attack the relevant base
 * rate is raised to 100, and the test waits for that talent's battle message. The static fields
 * hold the battle, hero and enemy that the helpers share, so talents() must set them before
 * calling any helper. settle() runs after each attack to close dialogs, wait for the battle to
 * resume and refill both sides' HP, so every case starts from the same state.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TalentTest {
	@Test
	public void talentsShowWhenTheirRollsSucceed() throws Throwable {
		Emulator.run(TalentTest.class, "talents");
	}

	private static BattleCanvas battle;
	private static Hero2 hero;
	private static Monster enemy;

	private static void attack(String message) {
		// Full energy is expected to let key 2 trigger an attack at once.
		hero.setEnergy(hero.getMaxEnergy());
		Emulator.key(Canvas.KEY_NUM2);
		Emulator.waitForMessage(battle, message);
	}

	private static void waitForHit(int hp) {
		// Polls up to 200 times at 10 ms, about two seconds, before asserting that the hero lost
		// HP.
		for (int i = 0; i < 200 && hero.hp == hp; i++) {
			Emulator.sleep(10);
		}
		assertTrue("the hero is hit", hero.hp < hp);
	}

	private static void settle() {
		// Presses FIRE while a dialog shows, up to 400 tries at 25 ms, until the battle is back in
		// progress.
		for (int i = 0; i < 400 && !battle.inBattle; i++) {
			if (((DialogBox) Emulator.get(battle, "dialogBox")).isVisible()) {
				Emulator.key(Emulator.FIRE);
			}
			Emulator.sleep(25);
		}
		Emulator.waitFor(battle, "inBattle", Boolean.TRUE);
		Emulator.steady(hero);
		Emulator.steady(enemy);
		enemy.setHp(enemy.getMaxHp());
		hero.setHp(hero.getMaxHp());
	}

	public static void talents() throws java.io.IOException {
		battle = Emulator.duel();
		hero = Emulator.hero(battle);
		enemy = Emulator.enemy(battle, 0);
		// No regeneration and a very large enemy HP keep the duel going through every case.
		hero.baseRegen = 0;
		enemy.baseMaxHp = 50000;
		settle();

		enemy.baseParry = 100;
		enemy.baseCounterRate = 100;
		int hp = hero.hp;
		attack("格挡");
		Emulator.waitForMessage(battle, "反击");
		waitForHit(hp);
		settle();

		enemy.baseDodge = 100;
		attack("闪避");
		settle();
		hero.baseAccuracy = 100;
		attack("爆击");
		settle();
		hero.baseWeakenArmorRate = 100;
		// A crit rate of -100 rules out crits, so the armour-weakening message is the one that
		// appears.
		hero.baseCrit = -100;
		attack("破甲");
		assertTrue(enemy.armorWeakened);
		Emulator.waitFor(Emulator.get(battle, "dialogBox"), "text", StringTable.readStringAt("/str/tips_in_battle.str", 0));
		settle();
		hero.baseCrit = 100;
		attack("破防");
		assertTrue(enemy.defenseBroken);
		// Polls up to about a second for the charge to rise after the hit on the broken defence.
		for (int i = 0; i < 100 && hero.charge == 0; i++) {
			Emulator.sleep(10);
		}
		assertTrue("hits on a broken defence charge the bar", hero.charge > 0);
		settle();
		enemy.baseParry = 100;
		hero.baseValorRate = 100;
		attack("英勇");
		settle();
		hero.baseHitAgainRate = 100;
		attack("连技");
		settle();
		hero.baseTeleportRate = 100;
		attack("瞬步");
		settle();
		enemy.baseImpertinenceRate = 100;
		attack("鲁莽");
		settle();
		enemy.baseVengeanceRate = 100;
		int strength = enemy.baseAttack;
		attack("复仇");
		assertTrue(enemy.baseAttack > strength);
		settle();

		hp = hero.hp;
		enemy.setEnergy(enemy.getMaxEnergy());
		Emulator.sleep(100);
		// Within 100 ms of its energy being filled, the enemy must become the active actor and
		// then land a hit.
		assertTrue("the enemy acts when its energy is full", battle.activeActor == enemy);
		waitForHit(hp);
		settle();

		Item potion = new Item("疗伤药");
		int potions = enemy.inventory.countOf(potion);
		// Up to 40 rounds with the enemy at a tenth of its HP, until it uses a potion.
		for (int i = 0; i < 40 && enemy.inventory.countOf(potion) == potions; i++) {
			enemy.setHp(enemy.getMaxHp() / 10);
			hero.setHp(hero.getMaxHp());
			enemy.setEnergy(enemy.getMaxEnergy());
			Emulator.sleep(60);
			settle();
		}
		assertTrue("a hurt human enemy drinks its potion", enemy.inventory.countOf(potion) < potions);
	}
}
