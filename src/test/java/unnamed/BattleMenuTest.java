/*
 * Battle-menu tests, each run through `Emulator.run` with the class and the name of a static
 * scenario method. They drive a battle by key presses and check energy, hit points, inventory
 * counts and the screen the game moves to. The third argument to `Emulator.battle` decides escape:
 * 0 makes it fail and 100 makes it succeed.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleMenuTest {
	@Test
	public void itemsHealAndUseATurnOrAreRefused() throws Throwable {
		Emulator.run(BattleMenuTest.class, "items");
	}

	/**
	 * Uses a potion, which heals, spends 2500 energy and takes one from the count, then checks
	 * that a non-battle item and an empty inventory are both refused without spending energy.
	 */
	public static void items() {
		BattleCanvas battle = Emulator.battle("-1,8", "", 0);
		Hero2 hero = Emulator.hero(battle);
		Emulator.enemy(battle, 0).baseRegen = 0;
		// With regeneration at 0, the energy and hit-point assertions below are exact.
		hero.baseRegen = 0;
		Emulator.key(Canvas.KEY_NUM5);
		// Energy starts below full, so the first press does not open the menu.
		assertFalse("the menu waits for a full energy bar", battle.fightRenderer.menuOpen);
		hero.setEnergy(hero.getMaxEnergy());
		hero.setHp(100);
		Emulator.key(Canvas.KEY_NUM5);
		assertTrue(battle.fightRenderer.menuOpen);
		Emulator.key(Emulator.FIRE);
		assertTrue(battle.fightRenderer.visible);
		Item potion = new Item("疗伤药");
		assertEquals(2, hero.inventory.countOf(potion));
		Emulator.key(Emulator.FIRE);
		assertFalse(battle.fightRenderer.visible);
		// The potion takes hit points from the 100 set above to 250.
		assertEquals(250, hero.hp);
		assertEquals(1, hero.inventory.countOf(potion));
		assertEquals(hero.getMaxEnergy() - 2500, hero.energy);
		// Waits for the turn to finish before refilling energy for the second part.
		Emulator.waitFor(battle, "inBattle", Boolean.TRUE);

		hero.setEnergy(hero.getMaxEnergy());
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.key(Emulator.FIRE);
		// DOWN moves from the potion to the ore, which cannot be used in battle.
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		assertTrue("an item not for battle is refused", battle.fightRenderer.visible);
		assertEquals(1, hero.inventory.countOf(new Item("铁矿石")));
		assertEquals(hero.getMaxEnergy(), hero.energy);
		Emulator.key(Emulator.SOFT_RIGHT);
		assertTrue("back to the battle menu", battle.fightRenderer.menuOpen);
		// With the inventory empty, the same two presses must leave the item view open and the
		// energy untouched.
		hero.inventory.clear();
		Emulator.key(Emulator.FIRE);
		Emulator.key(Emulator.FIRE);
		assertTrue("nothing to use", battle.fightRenderer.visible);
		assertEquals(hero.getMaxEnergy(), hero.energy);
	}

	@Test
	public void escapeDependsOnTheDifficultyAndTheMenuLeads() throws Throwable {
		Emulator.run(BattleMenuTest.class, "escape");
	}

	/**
	 * Menu order as used here: DOWN twice reaches 取消, DOWN once reaches escape, and UP then FIRE
	 * ends on the main menu. A failed escape empties energy and stays in battle; a successful one
	 * returns to the role-playing screen.
	 */
	public static void escape() {
		BattleCanvas battle = Emulator.battle("-1,8", "", 0);
		Hero2 hero = Emulator.hero(battle);
		Emulator.enemy(battle, 0).baseRegen = 0;
		hero.baseRegen = 0;
		hero.setEnergy(hero.getMaxEnergy());
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		assertFalse("取消 closes the menu", battle.fightRenderer.menuOpen);
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		assertEquals("逃跑失败", Emulator.get(battle, "message"));
		assertEquals(0, hero.energy);
		assertTrue(Emulator.screen() == battle);

		// Same map with 100 in the third argument, so the escape succeeds.
		battle = Emulator.battle("-1,8", "", 100);
		hero = Emulator.hero(battle);
		hero.setEnergy(hero.getMaxEnergy());
		hero.setHp(123);
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.key(Emulator.DOWN);
		Emulator.key(Emulator.FIRE);
		Emulator.waitForScreen(RolePlayingCanvas.class);

		battle = Emulator.battle("-1,8", "", 0);
		Emulator.hero(battle).setEnergy(Emulator.hero(battle).getMaxEnergy());
		Emulator.key(Canvas.KEY_NUM5);
		Emulator.key(Emulator.UP);
		Emulator.key(Emulator.FIRE);
		Emulator.waitForScreen(MenuCanvas.class);
	}

	@Test
	public void pauseWaitsForTheStarKey() throws Throwable {
		Emulator.run(BattleMenuTest.class, "pause");
	}

	/**
	 * After a pause and resume, the battle waits for the star key. Any other key leaves energy
	 * unchanged, and once star is pressed energy rises again within 200 ms.
	 */
	public static void pause() {
		BattleCanvas battle = Emulator.battle("-1,8", "", 0);
		Hero2 hero = Emulator.hero(battle);
		TextRenderer.getInstance().pause();
		TextRenderer.getInstance().resume();
		assertEquals(Boolean.TRUE, Emulator.get(battle, "waitingForKey"));
		int energy = hero.energy;
		Emulator.key(Canvas.KEY_NUM2);
		Emulator.sleep(200);
		assertEquals("the battle stands still", energy, hero.energy);
		Emulator.key(Canvas.KEY_STAR);
		assertEquals(Boolean.FALSE, Emulator.get(battle, "waitingForKey"));
		Emulator.sleep(200);
		assertTrue(hero.energy > energy);
	}

	@Test
	public void victoryAndDefeatWithoutAHostStartANewGame() throws Throwable {
		Emulator.run(BattleMenuTest.class, "endings");
	}

	/**
	 * Winning a duel and losing a battle both return to the role-playing screen; after the loss,
	 * the hero is dying.
	 */
	public static void endings() {
		BattleCanvas battle = Emulator.duel();
		Hero2 hero = Emulator.hero(battle);
		Monster enemy = Emulator.enemy(battle, 0);
		// One hit point lets the first skill end the duel.
		enemy.setHp(1);
		hero.setEnergy(hero.getMaxEnergy());
		Emulator.key(Canvas.KEY_NUM2);
		Emulator.waitForScreen(RolePlayingCanvas.class);

		battle = Emulator.battle("-1,8", "", 0);
		hero = Emulator.hero(battle);
		enemy = Emulator.enemy(battle, 0);
		Emulator.steady(hero);
		Emulator.steady(enemy);
		hero.baseRegen = 0;
		hero.setHp(1);
		// Full enemy energy makes the enemy act against a hero left with 1 hit point.
		enemy.setEnergy(enemy.getMaxEnergy());
		Emulator.waitForScreen(RolePlayingCanvas.class);
		assertTrue(hero.isDying());
	}
}
