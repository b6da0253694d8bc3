/*
 * Battle tests run scenario methods through `Emulator.run` and read private state by name with
 * `Emulator.get`. They cover several areas. The first battle's scripted dialogs, event flag and
 * music. Skills that need full energy, deal damage within a range and drain a displayed hit-point
 * bar. Ultimates that need the charge bar. Enemy level draws and skill choice. Target and camera
 * movement under the arrow keys. Several checks poll with short sleeps, because the game runs on
 * its own loop thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class BattleTest {
	@Test
	public void firstBattleScriptShowsDialogsAndMarksItsEvent() throws Throwable {
		Emulator.run(BattleTest.class, "firstBattle");
	}

	/**
	 * Starts from the main menu and follows the first battle: the loading tip, two dialogs
	 * switching from left to right, and a skill key ignored while a dialog is open. It then checks
	 * that `event1` becomes 1 and the looping battle music is chosen.
	 */
	public static void firstBattle() {
		MenuCanvas menu = Emulator.mainMenu();
		Emulator.key(Emulator.FIRE);
		BattleCanvas battle = (BattleCanvas) Emulator.waitForScreen(BattleCanvas.class);
		// The hint lines are joined with no separator to compare them with whole tips.
		String tip = join((String[]) Emulator.get(battle, "mapHintLines"));
		boolean known = false;
		for (int i = 0; i < Share.loadingTips.length; i++) {
			known |= Share.loadingTips[i].equals(tip);
		}
		assertTrue("the loading screen shows a tip", known);
		DialogBox dialog = (DialogBox) Emulator.get(battle, "dialogBox");
		Emulator.waitFor(dialog, "open", Boolean.TRUE);
		assertTrue(dialog.showPortrait);
		assertFalse(dialog.rightSide);
		Emulator.key(Canvas.KEY_NUM2);
		assertTrue("skills wait for the dialog", Emulator.hero(battle).skillQueue.isEmpty());
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor(dialog, "rightSide", Boolean.TRUE);
		Emulator.waitFor(dialog, "open", Boolean.TRUE);
		Emulator.key(Emulator.FIRE);
		Emulator.waitFor(dialog, "open", Boolean.FALSE);
		ExpressionEvaluator2 variables = (ExpressionEvaluator2) Emulator.get(battle, "gameVariables");
		// Polls up to 100 times, 20 ms apart, for the script to set the event.
		for (int i = 0; i < 100 && variables.evaluate("event1") == 0L; i++) {
			Emulator.sleep(20);
		}
		assertEquals(1L, variables.evaluate("event1"));
		assertEquals("/mid/cg.mid", Emulator.get(MusicPlayer.class, "path"));
		// A loop count of -1 is asserted for the music.
		assertEquals(-1, ((Integer) Emulator.get(MusicPlayer.class, "loopCount")).intValue());
	}

	private static String join(String[] lines) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.length; i++) {
			text.append(lines[i]);
		}
		return text.toString();
	}

	@Test
	public void skillsMoveHitAndDrainHp() throws Throwable {
		Emulator.run(BattleTest.class, "skills");
	}

	/**
	 * With full energy, NUM2 and NUM4 queue two skills and the hero becomes the active actor. The
	 * first hit must fall within the hero's attack plus 10 to 20, minus the enemy's defense. The
	 * shown bar lags until the turn ends. Both skills together spend 2500 energy, and the hero
	 * ends back at its start position.
	 */
	public static void skills() {
		BattleCanvas battle = Emulator.duel();
		Hero2 hero = Emulator.hero(battle);
		Monster enemy = Emulator.enemy(battle, 0);
		Emulator.key(Canvas.KEY_NUM2);
		assertTrue("no skill before the energy is full", battle.inBattle);
		hero.setEnergy(hero.getMaxEnergy());
		// 200 hit points keeps the enemy alive through both hits so the damage can be measured.
		enemy.baseMaxHp = 200;
		enemy.setHp(200);
		int before = enemy.hp;
		Emulator.key(Canvas.KEY_NUM2);
		Emulator.key(Canvas.KEY_NUM4);
		assertFalse(battle.inBattle);
		assertTrue(battle.activeActor == hero);
		assertEquals(2, hero.skillQueue.size());
		// Waits up to about 2 seconds for the first damage effect to appear on the enemy.
		for (int i = 0; i < 200 && ((Vector) Emulator.get(enemy, "effects")).size() == 0; i++) {
			Emulator.sleep(10);
		}
		assertTrue("the damage number rises", ((Vector) Emulator.get(enemy, "effects")).size() > 0);
		int lost = before - enemy.hp;
		assertTrue(lost >= hero.getAttack() + 10 - enemy.getDefense() && lost <= hero.getAttack() + 20 - enemy.getDefense());
		assertTrue("the ghost drains behind", enemy.getDisplayHp() > enemy.hp);
		Emulator.waitFor(battle, "inBattle", Boolean.TRUE);
		assertTrue("the second skill hit too", before - enemy.hp > lost);
		assertEquals(enemy.hp, enemy.getDisplayHp());
		assertEquals(hero.getMaxEnergy() - 2500, hero.energy);
		assertEquals(hero.posX, hero.getX());
	}

	@Test
	public void ultimatesNeedTheChargeBar() throws Throwable {
		Emulator.run(BattleTest.class, "ultimates");
	}

	/**
	 * Checks four rules for ultimates. NUM1 is refused without charge. At the low threshold, the
	 * NUM3 ultimate still needs more while NUM1 takes the front of the queue and empties the
	 * charge. Its message, slot 0 and banner timer appear. An ultimate refused during the enemy's
	 * turn leaves the charge untouched.
	 */
	public static void ultimates() {
		BattleCanvas battle = Emulator.duel();
		Hero2 hero = Emulator.hero(battle);
		Monster enemy = Emulator.enemy(battle, 0);
		enemy.baseMaxHp = 5000;
		enemy.setHp(5000);
		hero.setEnergy(hero.getMaxEnergy());
		Emulator.key(Canvas.KEY_NUM1);
		assertTrue("refused without charge", battle.inBattle);
		Emulator.key(Canvas.KEY_NUM2);
		Emulator.key(Canvas.KEY_NUM3);
		assertEquals(1, hero.skillQueue.size());
		hero.setCharge(hero.getLowThreshold());
		Emulator.key(Canvas.KEY_NUM3);
		assertEquals("the second needs more", 1, hero.skillQueue.size());
		Emulator.key(Canvas.KEY_NUM1);
		assertTrue(hero.skillQueue.firstElement() == hero.extraSkills[0]);
		assertEquals(0, hero.charge);
		Emulator.waitForMessage(battle, "雷袭斩");
		assertEquals(0, ((Integer) Emulator.get(battle, "attackSlot")).intValue());
		assertTrue("the ultimate's banner shows", ((Timer) Emulator.get(battle, "flashTimer")).remaining() > 0L);
		Emulator.waitFor(battle, "inBattle", Boolean.TRUE);
		// Filling the enemy's energy starts its turn, during which the hero's ultimate is refused.
		enemy.setEnergy(enemy.getMaxEnergy());
		Emulator.waitFor(battle, "inBattle", Boolean.FALSE);
		hero.setCharge(hero.getLowThreshold());
		Emulator.key(Canvas.KEY_NUM1);
		assertEquals("a refused ultimate keeps its charge", hero.getLowThreshold(), hero.charge);
	}

	@Test
	public void enemiesDrawTheirLevelAndPickSkillsTheyCanAfford() throws Throwable {
		Emulator.run(BattleTest.class, "enemies");
	}

	/**
	 * Builds 20 monsters with the player at level 18. Each drawn level must lie between 1 and 3,
	 * and at least one must be above 1. The player's level is restored afterwards.
	 */
	public static void enemies() throws Exception {
		BattleCanvas battle = Emulator.duel();
		Hero player = (Hero) Emulator.get(battle, "player");
		int level = player.level;
		player.level = 18;
		boolean varied = false;
		for (int i = 0; i < 20; i++) {
			long drawn = new Monster((AnimSet[]) Emulator.get(battle, "enemyAnts"), 8, new PropertyFile("/str/fogforest_enemy_8.str"), battle, player).scriptEngine.evaluate("lv");
			assertTrue(drawn >= 1 && drawn <= 3);
			varied |= drawn > 1;
		}
		player.level = level;
		assertTrue("the level is drawn up to 最高等级", varied);

		Monster enemy = Emulator.enemy(battle, 0);
		// Freezing stops the game loop from changing the enemy while its skills and energy are set
		// by hand.
		Emulator.freeze(true);
		try {
			enemy.skills = new Skill[] {enemy.skills[1], enemy.skills[0]};
			enemy.setEnergy(enemy.getMaxEnergy());
			assertTrue(enemy.tryUseSkill(enemy.skills[1]));
			assertTrue(enemy.nextAction());
			// Leaves energy just above the cost of `skills[1]`, so only that skill can be afforded
			// when the private picker is invoked by reflection.
			enemy.setEnergy(enemy.skills[1].energyCost + 1);
			Method pick = Monster.class.getDeclaredMethod("tryNormalSkill");
			pick.setAccessible(true);
			pick.invoke(enemy);
			assertEquals("the combo goes on with the skill it can afford", 1, enemy.skillQueue.size());
			assertTrue(enemy.skillQueue.firstElement() == enemy.skills[1]);
		} finally {
			// Unfreezes even when an assertion fails, so later tests do not run frozen.
			Emulator.freeze(false);
		}
	}

	@Test
	public void targetsAndCameraFollowTheArrows() throws Throwable {
		Emulator.run(BattleTest.class, "targets");
	}

	/**
	 * On a map with two enemies, DOWN targets the second and UP the first. The camera follows the
	 * target, moves to the hero on RIGHT and returns to the first enemy on LEFT.
	 */
	public static void targets() {
		BattleCanvas battle = Emulator.battle("8,8", "", 0);
		Hero2 hero = Emulator.hero(battle);
		Emulator.enemy(battle, 0).baseRegen = 0;
		Emulator.enemy(battle, 1).baseRegen = 0;
		hero.baseRegen = 0;
		Emulator.key(Emulator.DOWN);
		assertTrue(hero.target == Emulator.enemy(battle, 1));
		Emulator.waitFor(battle, "cameraOffset", new Integer(Emulator.enemy(battle, 1).getX()));
		Emulator.key(Emulator.UP);
		assertTrue(hero.target == Emulator.enemy(battle, 0));
		Emulator.key(Emulator.RIGHT);
		Emulator.waitFor(battle, "cameraOffset", new Integer(hero.getX()));
		Emulator.key(Emulator.LEFT);
		Emulator.waitFor(battle, "cameraOffset", new Integer(Emulator.enemy(battle, 0).getX()));
	}
}
